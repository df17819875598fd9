/*
 * Lists a singer's songs page by page, and gives each row a popup menu for comments, adding to a
 * playlist, playing the song alone or playing it within the loaded list. loadFirstPage runs once
 * from onCreateView; loadNextPage runs on each tap of the load-more button, and both request the
 * current pageIndex. Each non-null response advances pageIndex and appends to musics, the list the
 * adapter shows. A page shorter than perPage hides the button and ends paging. Menu actions use
 * the song and position stored by the last icon click, and the play actions write the current
 * playlist into DataBase before starting MusicActivity.
 */
package org.ixratec.app.view.fragment.artistTbs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.adapter.MusicAdapterWithOption;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Music;
import org.ixratec.app.network.ApiService;
import org.ixratec.app.view.activity.CommentsActivity;
import org.ixratec.app.view.activity.MusicActivity;
import org.ixratec.app.view.activity.user.UserPlaylistsActivity;
import org.ixratec.app.view.custom.CustomToast;
import org.ixratec.app.view.custom.DialogLogin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArtistMusicTabFragment extends Fragment implements
        View.OnClickListener,
        PopupMenu.OnMenuItemClickListener,
        MusicAdapterWithOption.OnRecyclerViewItemClickListener {


    private static final String TAG = "ArtistMusicTabFragment";
    private ImageView btnLoadMore;
    private MusicAdapterWithOption adapter;
    private ArrayList<Music> musics;

    /**
     * Next page to request, starting at 1. It only advances after a non-null body, so a failed
     * call leaves it on the same page for a retry.
     */
    private int pageIndex = 1;
    private TextView tvNoMusic;
    /**
     * Page size, and also the end test. For example, with 23 songs, pages 1 and 2 return 10 each
     * and page 3 returns 3, which is fewer than 10, so the button hides and pageIndex ends at 4.
     * With exactly 20 songs, page 3 comes back empty and ends paging the same way.
     */
    private int perPage = 10;
    private ApiService apiService;

    private CustomToast customToast;
    private HelperMethods helper;
    private int singerId;
    /**
     * Position and song of the row whose icon was tapped last; every popup action reads these two
     * fields.
     */
    private int position = 0;
    private Music music = new Music();
    private View view;
    private DataBase dataBase;
    private AppSettingsPref appSettingsPref;
    private ProgressBar progressBar;

    public ArtistMusicTabFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_artist_music_tab, container, false);
        dataBase = new DataBase(getActivity());
        appSettingsPref = new AppSettingsPref(getActivity());
        helper = new HelperMethods();
        // All four objects are created before stupViews, which needs helper to build apiService.
        customToast = new CustomToast(getActivity());

        stupViews();
        // Needs apiService, musics and adapter, all of which stupViews sets up.
        loadFirstPage();

        return view;
    }


    @Override
    public void onClick(View view) {
        // Only the load-more button registers this fragment as its click listener.
        switch (view.getId()) {
            case R.id.iv_load_more: {
                loadNextPage();
                break;
            }
        }
    }


    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.p_go_to_comments: {
                gotoComments();
                break;
            }
            case R.id.p_add_to_playlist: {
                addToPlaylist();
                break;
            }
            case R.id.p_play_song: {
                playSong();
                break;
            }
            case R.id.p_play_with_list: {
                playWithList();
                break;
            }
        }

        // Returns true for every item, unknown ids included, so each click counts as handled.
        return true;
    }

    @Override
    public void onItemIconClickListener(View itemIconView, int itemPosition, Music music) {
        // Stored before the popup opens because the menu handler runs later and has no other way
        // to know the row.
        this.music = music;
        position = itemPosition;
        helper.showPopup(getActivity(), this, R.menu.popup_menu_artist_music_list, itemIconView);
    }

    private void loadFirstPage() {

        Log.d(TAG, "singerId: " + singerId);
        // With pageIndex still 1, this asks for the first perPage songs.
        Call<List<Music>> call = apiService.getMusicsBySingerId(singerId, 0, pageIndex, perPage);

        call.enqueue(new Callback<List<Music>>() {
            @Override
            public void onResponse(Call<List<Music>> call, Response<List<Music>> response) {
                Log.i(TAG, "onResponse: " + response.body());
                // INVISIBLE keeps the bar's layout space; it becomes GONE once paging ends.
                progressBar.setVisibility(View.INVISIBLE);
                if (response.body() != null) {
                    // Advanced even for an empty list; that is harmless because the button is
                    // hidden in that case.
                    pageIndex++;
                    // Shown first, then hidden again just below when the page is empty or short.
                    btnLoadMore.setVisibility(View.VISIBLE);
                    if (response.body().size() == 0) {
                        tvNoMusic.setVisibility(View.VISIBLE);
                        btnLoadMore.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        for (int i = 0; i < response.body().size(); i++) {
                            Music music = helper.addResponseToMusic(response.body().get(i));
                            musics.add(music);
                        }
                        adapter.notifyDataSetChanged();
                        // a short page means there is nothing more to load
                        if (response.body().size() < perPage) {
                            progressBar.setVisibility(View.GONE);
                            btnLoadMore.setVisibility(View.GONE);
                        }

                    }

                } else {
                    // A null first page is treated like no songs: paging stops, and with the
                    // button gone, a retry only happens when the view is created again.
                    btnLoadMore.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    tvNoMusic.setVisibility(View.VISIBLE);
                    // A tab left meanwhile is detached and has no resources for the toast.
                    if (isAdded()) {
                        customToast.makeDefaultToast(getResources().getString(R.string.null_response_message), R.drawable.ic_action_warning_empty,R.color.colorOrange, Toast.LENGTH_SHORT);
                    }

                }
            }

            @Override
            public void onFailure(Call<List<Music>> call, Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
                // Only the progress bar changes here; the button and label keep whatever state
                // they already had.
                progressBar.setVisibility(View.GONE);
                if (isAdded()) {
                    customToast.makeDefaultToast(getResources().getString(R.string.failure_response_message), R.drawable.ic_action_warning_empty,R.color.colorOrange, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void loadNextPage() {
        // The button is made invisible while the call runs, and invisible views take no taps, so
        // the same page cannot be requested twice at once.
        progressBar.setVisibility(View.VISIBLE);
        btnLoadMore.setVisibility(View.INVISIBLE);
            Call<List<Music>> call = apiService.getMusicsBySingerId(singerId, 0, pageIndex, perPage);

            call.enqueue(new Callback<List<Music>>() {
                @Override
                public void onResponse(Call<List<Music>> call, Response<List<Music>> response) {
                    Log.d(TAG, "onResponse: " + response.body());
                    progressBar.setVisibility(View.INVISIBLE);

                    if (response.body() != null) {
                        btnLoadMore.setVisibility(View.VISIBLE);
                        // pageIndex moves on only here, so after a null body or a failure the next
                        // request asks for the same page again.
                        pageIndex++;
                        for (int i = 0; i < response.body().size(); i++) {
                            Music music = helper.addResponseToMusic(response.body().get(i));
                            musics.add(music);
                        }
                        adapter.notifyDataSetChanged();
                        // a short page means there is nothing more to load
                        if (response.body().size() < perPage) {
                            progressBar.setVisibility(View.GONE);
                            btnLoadMore.setVisibility(View.GONE);
                        }

                    } else {
                        btnLoadMore.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        // The label only shows while no song is listed.
                        tvNoMusic.setVisibility(musics.isEmpty() ? View.VISIBLE : View.GONE);
                        if (isAdded()) {
                            customToast.makeDefaultToast(getResources().getString(R.string.null_response_message), R.drawable.ic_action_warning_empty,R.color.colorOrange ,Toast.LENGTH_SHORT);
                        }

                    }
                }

                @Override
                public void onFailure(Call<List<Music>> call, Throwable t) {
                    Log.d(TAG, "onFailure: " + t.getMessage());
                    // The button comes back, so the same page can be requested again.
                    progressBar.setVisibility(View.INVISIBLE);
                    btnLoadMore.setVisibility(View.VISIBLE);
                    if (isAdded()) {
                        customToast.makeDefaultToast(getResources().getString(R.string.failure_response_message), R.drawable.ic_action_warning_empty,R.color.colorOrange ,Toast.LENGTH_SHORT);
                    }
                }
            });

    }

    private void stupViews() {
        progressBar = view.findViewById(R.id.progress_load_more);
        btnLoadMore = view.findViewById(R.id.iv_load_more);
        tvNoMusic = view.findViewById(R.id.tv_artist_no_music);
        btnLoadMore.setOnClickListener(this);

        Intent intent = getActivity().getIntent();
        singerId = intent.getIntExtra("id", 0);

        // The adapter keeps this instance, so appending to musics is what fills the list shown on
        // screen.
        musics = new ArrayList<>();

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_artis_tabs);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new MusicAdapterWithOption(getActivity(), musics);
        recyclerView.setAdapter(adapter);
        // Routes row icon taps to onItemIconClickListener.
        adapter.setListener(this);

        // Must be set before loadFirstPage, which runs right after this method returns.
        apiService = helper.getApiService(App.BASE_URL);


    }

    private void gotoComments() {
        // The selected song's id, cover, name and singer are passed under the "post_" extra keys.
        Intent intent = new Intent(getActivity(), CommentsActivity.class);
        intent.putExtra("post_id", music.getmMusicId());
        intent.putExtra("post_cover", music.getmMusicCoverUrl());
        intent.putExtra("post_name", music.getmMusicName());
        intent.putExtra("post_singer", music.getmMusicSinger());
        startActivity(intent);
    }

    private void addToPlaylist() {
        // Only a user state of 1 opens the playlist picker in add mode; any other value shows the
        // login dialog.
        if (appSettingsPref.loadUserState() == 1) {
            Intent intent = new Intent(getActivity(), UserPlaylistsActivity.class);
            intent.putExtra("music_id", music.getmMusicId());
            intent.putExtra("addMusic", true);
            startActivity(intent);
        } else {
            DialogLogin dialogLogin = new DialogLogin(getActivity());
            dialogLogin.show();
        }

    }

    private void playSong() {
        // This local list hides the musics field, so the loaded list is untouched; the stored
        // playlist holds just this song, at index 0, with type "music".
        ArrayList<Music> musics = new ArrayList<>();
        musics.add(music);
        dataBase.updateCurrentPlaylistIndex(0);
        dataBase.updateCurrentPlaylistMusics(musics);
        dataBase.updateCurrentPlaylistType("music");
        Intent intent = new Intent(getActivity(), MusicActivity.class);
        startActivity(intent);
    }

    private void playWithList() {
        // Stores the whole loaded list and the tapped row's position; for example, tapping the
        // third row stores index 2, which points at that song inside the stored list.
        dataBase.updateCurrentPlaylistIndex(position);
        dataBase.updateCurrentPlaylistType("playlist");
        dataBase.updateCurrentPlaylistMusics(musics);
        Intent intent = new Intent(getActivity(), MusicActivity.class);
        startActivity(intent);
    }
}
