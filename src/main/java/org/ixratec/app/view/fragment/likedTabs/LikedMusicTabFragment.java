/*
 * Lists the music tracks whose ids come in the host activity's intent, loading them from the API
 * ten per page with a load-more button, and gives each row a popup menu. setupViews reads the ids,
 * loadFirstPage sets up the list and asks for page 1, and each reply adds to musics and moves
 * pageIndex on. Tapping a row's icon stores that track and its row in the music and position
 * fields. Each popup action then reads those fields to open comments, the artist sheet or the
 * user's playlists, or to start the player. Playback writes the track list, start index and type
 * to the DataBase before MusicActivity is started.
 */
package org.ixratec.app.view.fragment.likedTabs;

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
import org.ixratec.app.view.custom.ArtistsBottomSheet;
import org.ixratec.app.view.custom.CustomToast;
import org.ixratec.app.view.custom.DialogLogin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LikedMusicTabFragment extends Fragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, MusicAdapterWithOption.OnRecyclerViewItemClickListener {

    private static final String TAG = "LikedMusicTabFragment";

    private ImageView btnLoadMore;
    private List<Integer> ids = new ArrayList<>();
    /**
     * Page number for the next request. It starts at 1, each reply moves it on and a failure
     * leaves it as it is.
     */
    private int pageIndex = 1;
    private MusicAdapterWithOption adapter;
    private ArrayList<Music> musics;
    private ProgressBar progressBar;
    private TextView tvNoMusic;
    private ApiService apiService;
    private HelperMethods helper;
    private CustomToast customToast;

    private View view;

    // This is For Popup Menu
    private int position;
    /**
     * Starts as an empty Music and is replaced by onItemIconClickListener; every popup action
     * reads this field.
     */
    private Music music = new Music();
    private DataBase dataBase;
    private AppSettingsPref pref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_liked_music, container, false);

        pref = new AppSettingsPref(getActivity());
        helper = new HelperMethods();
        customToast = new CustomToast(getActivity());
        apiService = helper.getApiService(App.BASE_URL);
        dataBase = new DataBase(getActivity());

        // setupViews has to come first: getMusics sends ids, and its callback uses progressBar and
        // btnLoadMore, which are all bound there.
        setupViews();
        loadFirstPage();

        return view;
    }

    private void setupViews() {

        tvNoMusic = view.findViewById(R.id.tv_no_liked_music);
        btnLoadMore = view.findViewById(R.id.iv_load_more);
        progressBar = view.findViewById(R.id.progress_load_more);

        btnLoadMore.setOnClickListener(this);

        // get ids List
        ids = getActivity().getIntent().getIntegerArrayListExtra("music_ids");
    }

    private void loadFirstPage() {

        musics = new ArrayList<>();
        // The adapter gets this same list object, so the callback only adds to musics and then
        // calls notifyDataSetChanged.
        adapter = new MusicAdapterWithOption(getActivity(), musics);
        // Sends row icon taps back to onItemIconClickListener, which opens the popup.
        adapter.setListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_liked_music);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(adapter);

        // run getMusics Method
        getMusics();
    }

    private void getMusics() {

        // Asks for page pageIndex with 10 items per page; the reply comes later on the callback.
        apiService.getMusicListByIds(ids,pageIndex, 10).enqueue(new Callback<List<Music>>() {
            @Override
            public void onResponse(Call<List<Music>> call, Response<List<Music>> response) {
                // A reply after the user left the screen has nothing to show on.
                if (!isAdded()) {
                    return;
                }

                Log.d(TAG, "onResponse: " + response.body());

                progressBar.setVisibility(View.INVISIBLE);
                btnLoadMore.setVisibility(View.VISIBLE);
                // Moved on before the body is checked, so a null body still moves the request to
                // the next page number.
                pageIndex++;

                if (response.body() != null) {

                    for (int i = 0; i < response.body().size(); i++) {

                        Music item = helper.addResponseToMusic(response.body().get(i));
                        musics.add(item);
                    }
                    adapter.notifyDataSetChanged();

                    // musics only grows, so it is empty only when no page has brought a track yet.
                    if (musics.isEmpty()) {
                        tvNoMusic.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        btnLoadMore.setVisibility(View.GONE);
                    }

                    // A page smaller than 10 is taken as the last one. For example, a reply of 4
                    // tracks removes the button, while exactly 10 keeps it.
                    if (response.body().size() < 10) {
                        progressBar.setVisibility(View.GONE);
                        btnLoadMore.setVisibility(View.GONE);
                    }

                } else {
                    progressBar.setVisibility(View.GONE);
                    btnLoadMore.setVisibility(View.GONE);
                    customToast.makeDefaultToast(getResources().getString(R.string.null_response_message),
                            R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_SHORT);
                }

            }

            @Override
            public void onFailure(Call<List<Music>> call, Throwable t) {
                // getResources needs an attached fragment, so the same guard as in onResponse is
                // used here.
                if (!isAdded()) {
                    return;
                }

                // pageIndex is not moved on, so the next tap asks for the same page again.
                progressBar.setVisibility(View.INVISIBLE);
                btnLoadMore.setVisibility(View.VISIBLE);
                customToast.makeDefaultToast(getResources().getString(R.string.failure_response_message),
                        R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_SHORT);
            }
        });
    }

    private void loadNextPage() {
        // Hiding the button while the request runs stops a second tap until the callback shows it
        // again.
        progressBar.setVisibility(View.VISIBLE);
        btnLoadMore.setVisibility(View.INVISIBLE);
        getMusics();
    }


    // methods for popup menu

    private void gotoComments() {

        // Go to Comments ==> id post , cover , name
        Intent goToComments = new Intent(getActivity(), CommentsActivity.class);
        // The extras come from the track last chosen in the popup.
        goToComments.putExtra("post_id", music.getmMusicId());
        goToComments.putExtra("post_cover", music.getmMusicCoverUrl());
        goToComments.putExtra("post_name", music.getmMusicName());
        goToComments.putExtra("post_singer", music.getmMusicSinger());
        startActivity(goToComments);
    }

    private void gotoArtistPage() {

        // save singers id list in shared preference
        // for get it later
        pref.storeSingersId(music.getmSingerId());

        // The sheet gets only the "singer" label; the singer ids are saved to preferences just
        // before it is shown.
        ArtistsBottomSheet bottomSheet = new ArtistsBottomSheet("singer");
        bottomSheet.show(getFragmentManager(), "ArtistsBottomSheet");
    }

    private void addToPlaylist() {

        // The playlist screen opens only when the stored user state is 1; any other value shows
        // the login dialog.
        if (pref.loadUserState() == 1) {

            Intent goToUserPlaylists = new Intent(getActivity(), UserPlaylistsActivity.class);
            // put music id for add it later
            goToUserPlaylists.putExtra("music_id", music.getmMusicId());
            // put boolean for show add to playlists Alert
            goToUserPlaylists.putExtra("addMusic", true);
            startActivity(goToUserPlaylists);

        } else {
            // open Alert for Login
            DialogLogin dialogLogin = new DialogLogin(getActivity());
            dialogLogin.show();
        }
    }

    private void playSong() {

        // Builds a list with just the chosen track, so index 0 points to it, and the type is saved
        // as "music".
        ArrayList<Music> musicList = new ArrayList<>();
        musicList.add(music);

        dataBase.updateCurrentPlaylistIndex(0);
        dataBase.updateCurrentPlaylistMusics(musicList);
        dataBase.updateCurrentPlaylistType("music");

        // All three DataBase writes are done before MusicActivity is started.
        Intent intent = new Intent(getActivity(), MusicActivity.class);
        startActivity(intent);
    }

    /**
     * Sends every track loaded so far, with the tapped row's position as the start index. For
     * example, after two pages (up to 20 tracks), tapping the fourth row's icon saves index 3 and
     * all loaded tracks with type "playlist". Tracks on pages not yet loaded are left out.
     */
    private void playWithList() {

        // add this list to current play list
        dataBase.updateCurrentPlaylistIndex(position);
        dataBase.updateCurrentPlaylistType("playlist");

        // pass this list to online player
        dataBase.updateCurrentPlaylistMusics(musics);

        Intent intent = new Intent(getActivity(), MusicActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_load_more:
                loadNextPage();
                break;
        }
    }

    @Override
    public void onItemIconClickListener(View view, int pos, Music item) {

        // show popup menu
        this.music = item;
        // This is the adapter row index, which playWithList later uses as the start index into
        // musics.
        this.position = pos;
        // The chosen menu item is passed back to onMenuItemClick on this fragment.
        helper.showPopup(getActivity(), this, R.menu.popup_menu_plsylist_music_list, view);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // select which item from popup menu is selected
        switch (item.getItemId()) {

            case R.id.p_go_to_comments:
                gotoComments();
                break;

            case R.id.p_go_to_artist:
                gotoArtistPage();
                break;

            case R.id.p_add_to_playlist:
                addToPlaylist();
                break;

            case R.id.p_play_song:
                playSong();
                break;

            case R.id.p_play_with_list:
                playWithList();
                break;
        }

        // Every selection, whether it matched a case or not, is reported as handled.
        return true;
    }
}
