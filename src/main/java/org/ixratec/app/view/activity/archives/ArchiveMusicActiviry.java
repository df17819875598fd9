/*
 * Shows a music archive in two parts: a two-column grid of the four newest tracks, and below it a
 * vertical list that grows page by page. onCreate starts both requests at once. Each callback sets
 * its own loaded flag and calls checkLoded, which reveals the archive layout only after both
 * requests have answered, whether they succeeded or failed. The list opens with one 16-item
 * request, and each tap of the load-more icon then adds 10 more. Tapping a row's icon stores that
 * track and its position and opens a popup menu. The menu's actions read those stored fields to
 * play the track, queue it, open the artist or open the comments.
 */
package org.ixratec.app.view.activity.archives;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.adapter.HomeMusicAdapter;
import org.ixratec.app.adapter.MusicAdapterWithOption;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Music;
import org.ixratec.app.network.ApiService;
import org.ixratec.app.view.activity.CommentsActivity;
import org.ixratec.app.view.activity.MusicActivity;
import org.ixratec.app.view.activity.user.UserPlaylistsActivity;
import org.ixratec.app.view.custom.ArtistsBottomSheet;
import org.ixratec.app.view.custom.DialogLogin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArchiveMusicActiviry extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener,
        MusicAdapterWithOption.OnRecyclerViewItemClickListener {


    private static final String TAG = "ArchiveMusicActiviry";
    /**
     * This is the size of the top grid. The same value is also passed to the first list request,
     * next to 0.
     */
    private final int TOP_MUSIC_COUNT = 4;
    /**
     * Paging starts at 3 because the opening requests ask for 4 and 16 items, 20 in all, which is
     * the same count as pages 1 and 2 at 10 per page.
     */
    private int pageIndex = 3;
    private ArrayList<Music> musics;
    private ApiService apiService;
    private DataBase dataBase;
    private HelperMethods helper;
    private AppSettingsPref pref;
    private MusicAdapterWithOption adapter;
    private TextView tvToolbarTitle;
    private ImageView iconBack, ivBackground, btnLoadMore;
    private ProgressBar progressTop, progressLoadMore;
    private LinearLayout linearLayout;
    /**
     * This flag becomes true once the top-grid request answers, on success or on failure. Together
     * with isLoadedSmallItems it gates showing linearLayout.
     */
    private boolean isLoadedLageItems = false;
    private boolean isLoadedSmallItems = false;

    /**
     * This field and music are filled by onItemIconClickListener just before the popup opens. The
     * menu actions read them, so they refer to the last row whose icon was tapped.
     */
    private int position = 0;

    private Music music = new Music();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_music);


        helper = new HelperMethods();
        apiService = helper.getApiService(App.BASE_URL);
        pref = new AppSettingsPref(this);
        dataBase = new DataBase(this);

        setupViews();
        getLargeMusics();
        getAllMusics();
    }

    private void setupViews() {
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.music_archive_activity_title));
        iconBack = findViewById(R.id.icon_toolbar_left);
        iconBack.setOnClickListener(this);
        progressTop = findViewById(R.id.progress_archive_music);
        progressLoadMore = findViewById(R.id.progress_load_more);
        btnLoadMore = findViewById(R.id.iv_load_more);
        btnLoadMore.setOnClickListener(this);
        linearLayout = findViewById(R.id.layout_music_archive);
    }


    private void getLargeMusics() {
        // The list is final so that the callback can append to it, and the grid adapter holds this
        // same list.
        final ArrayList<Music> largeMusicsList = new ArrayList<>();
        RecyclerView recyclerTopMusics = findViewById(R.id.recycler_archive_music_top);
        HomeMusicAdapter newMusicsAdapter = new HomeMusicAdapter(largeMusicsList, this);
        recyclerTopMusics.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerTopMusics.setAdapter(newMusicsAdapter);
        Call<List<Music>> listCall = apiService.getNewMusics(1, TOP_MUSIC_COUNT);
        listCall.enqueue(new Callback<List<Music>>() {
            @Override
            public void onResponse(Call<List<Music>> call, Response<List<Music>> response) {
                Log.d(TAG, "onResponse: " + response.body());
                // The top spinner is hidden on either outcome, and checkLoded runs before the body
                // is read, so the layout can appear even when no tracks arrived.
                progressTop.setVisibility(View.GONE);
                isLoadedLageItems = true;
                checkLoded();
                if (response.body() != null) {
                    for (int i = 0; i < response.body().size(); i++) {
                        Music music = helper.addResponseToMusic(response.body().get(i));
                        largeMusicsList.add(music);
                    }
                    newMusicsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<List<Music>> call, Throwable t) {
                progressTop.setVisibility(View.GONE);
                isLoadedLageItems = true;
                checkLoded();
                Log.d(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    private void getAllMusics() {
        musics = new ArrayList<>();
        RecyclerView recyclerMusics = findViewById(R.id.recycler_archive_music);
        adapter = new MusicAdapterWithOption(this, musics);
        adapter.setListener(this);
        recyclerMusics.setLayoutManager(new LinearLayoutManager(ArchiveMusicActiviry.this, LinearLayoutManager.VERTICAL, false));
        recyclerMusics.setAdapter(adapter);
        getFistPageMusics();
    }


    private void getFistPageMusics() {

        // This first list request asks for 16 tracks. Later pages come from loadNextPage at 10 per
        // call.
        Call<List<Music>> listCall = apiService.getNewMusicsWithOffset(0,TOP_MUSIC_COUNT,1, 16);
        listCall.enqueue(new Callback<List<Music>>() {
            @Override
            public void onResponse(Call<List<Music>> call, Response<List<Music>> response) {
                Log.d(TAG, "onResponse: " + response.body());
                progressLoadMore.setVisibility(View.INVISIBLE);
                btnLoadMore.setVisibility(View.VISIBLE);
                isLoadedSmallItems = true;
                checkLoded();
                if (response.body() != null) {
                    for (int i = 0; i < response.body().size(); i++) {
                        Music music = helper.addResponseToMusic(response.body().get(i));
                        musics.add(music);
                    }
                    adapter.notifyDataSetChanged();
                    // A short first page ends paging. For example, 12 tracks hides the icon, while
                    // a full 16 keeps it so the next tap asks for page pageIndex.
                    if (response.body().size() < 16){
                        progressLoadMore.setVisibility(View.GONE);
                        btnLoadMore.setVisibility(View.GONE);
                    }
                }else {
                    progressLoadMore.setVisibility(View.GONE);
                    btnLoadMore.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<Music>> call, Throwable t) {
                isLoadedSmallItems = true;
                checkLoded();

                Log.d(TAG, "onFailure: " + t.getMessage());
            }
        });
    }


    /**
     * The check runs from every callback, and the layout is shown only when both flags are true,
     * so it stays hidden until the grid and the list have each answered.
     */
    private void checkLoded() {
        if (isLoadedLageItems && isLoadedSmallItems) {
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadNextPage() {
        progressLoadMore.setVisibility(View.VISIBLE);
        btnLoadMore.setVisibility(View.INVISIBLE);
        Call<List<Music>> listCall = apiService.getNewMusics(pageIndex,10);
        listCall.enqueue(new Callback<List<Music>>() {
            @Override
            public void onResponse(Call<List<Music>> call, Response<List<Music>> response) {
                Log.d(TAG, "onResponse: " + response.body());
                progressLoadMore.setVisibility(View.INVISIBLE);
                btnLoadMore.setVisibility(View.VISIBLE);
                // pageIndex advances only here, on a response, so a failed load-more repeats the
                // same page. For example, 3 stays 3 after a failure and becomes 4 after a success.
                pageIndex ++;
                isLoadedSmallItems = true;
                checkLoded();
                if (response.body() != null) {
                    for (int i = 0; i < response.body().size(); i++) {
                        Music music = helper.addResponseToMusic(response.body().get(i));
                        musics.add(music);
                    }
                    adapter.notifyDataSetChanged();
                    // Any page with fewer than 10 tracks, or a null body, removes the load-more
                    // icon for good.
                    if (response.body().size() < 10){
                        progressLoadMore.setVisibility(View.GONE);
                        btnLoadMore.setVisibility(View.GONE);
                    }
                }else {
                    progressLoadMore.setVisibility(View.GONE);
                    btnLoadMore.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<Music>> call, Throwable t) {
                // The icon comes back so the same page can be asked for again.
                progressLoadMore.setVisibility(View.INVISIBLE);
                btnLoadMore.setVisibility(View.VISIBLE);
                isLoadedSmallItems = true;
                checkLoded();

                Log.d(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    private void gotoComments() {
        Intent intent = new Intent(this, CommentsActivity.class);
        intent.putExtra("post_id", music.getmMusicId());
        intent.putExtra("post_cover", music.getmMusicCoverUrl());
        intent.putExtra("post_name", music.getmMusicName());
        intent.putExtra("post_singer", music.getmMusicSinger());
        startActivity(intent);
    }

    private void gotoArtistPage() {
        // The selected track's singer id is saved to preferences before the bottom sheet opens,
        // because the sheet itself is given only the string "singer".
        pref.storeSingersId(music.getmSingerId());
        ArtistsBottomSheet artistsBottomSheet = new ArtistsBottomSheet("singer");
        artistsBottomSheet.show(getSupportFragmentManager(), "ArtistsBottomSheet");
    }

    private void addToPlaylist() {
        // Only a user state of 1 reaches the playlist picker. Any other value shows the login
        // dialog instead.
        if (pref.loadUserState() == 1) {
            Intent intent = new Intent(this, UserPlaylistsActivity.class);
            intent.putExtra("music_id", music.getmMusicId());
            intent.putExtra("addMusic", true);
            startActivity(intent);
        } else {
            new DialogLogin(this).show();
        }
    }

    private void playSong() {
        // The current playlist in the database is replaced with just this track, at index 0 and
        // with type "music", before the player opens.
        ArrayList<Music> singleMusicList = new ArrayList<>();
        singleMusicList.add(music);
        dataBase.updateCurrentPlaylistIndex(0);
        dataBase.updateCurrentPlaylistMusics(singleMusicList);
        dataBase.updateCurrentPlaylistType("music");
        Intent oneSong = new Intent(this, MusicActivity.class);
        startActivity(oneSong);
    }

    private void playWithList() {
        // The player receives every track loaded so far, with the tapped row's position as the
        // start index. For example, tapping the third row starts at index 2, and the remaining
        // loaded tracks follow it.
        dataBase.updateCurrentPlaylistIndex(position);
        dataBase.updateCurrentPlaylistType("playlist");
        dataBase.updateCurrentPlaylistMusics(musics);

        Intent playlistIntent = new Intent(this, MusicActivity.class);
        startActivity(playlistIntent);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        switch (id) {
            case R.id.icon_toolbar_left:
                finish();
                break;
            case R.id.iv_load_more:
                loadNextPage();
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.p_play_with_list:
                playWithList();
                break;
            case R.id.p_play_song:
                playSong();
                break;
            case R.id.p_add_to_playlist:
                addToPlaylist();
                break;
            case R.id.p_go_to_artist:
                gotoArtistPage();
                break;
            case R.id.p_go_to_comments:
                gotoComments();
                break;
        }
        // This returns true for every item, including ids that match no case, so each menu click
        // counts as handled.
        return true;
    }

    @Override
    public void onItemIconClickListener(View view, int position, Music music) {
        // The track and position are stored before the popup is shown, because the menu callback
        // receives only the MenuItem and must read them from these fields.
        this.music = music;
        this.position = position;
        helper.showPopup(this, this, R.menu.popup_menu_plsylist_music_list, view);
    }
}
