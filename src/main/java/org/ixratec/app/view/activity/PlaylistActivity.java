/*
 * Shows one playlist and pages its tracks from the API, 10 per request, into a list where each
 * track has an options icon. The name, English name, track count and image come from intent
 * extras. Tapping a track's icon records that track and its position and opens a popup, and the
 * track actions (comments, artist sheet, add to a user playlist, play alone, play with the loaded
 * list) read that recorded track. The toolbar options icon opens a second popup, and both popups
 * report to the same onMenuItemClick, which also opens or shares the playlist link. The first and
 * later page requests share pageIndex.
 */
package org.ixratec.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.adapter.MusicAdapterWithOption;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Music;
import org.ixratec.app.network.ApiService;
import org.ixratec.app.view.activity.user.UserPlaylistsActivity;
import org.ixratec.app.view.custom.ArtistsBottomSheet;
import org.ixratec.app.view.custom.CustomToast;
import org.ixratec.app.view.custom.DialogLogin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaylistActivity extends AppCompatActivity implements Serializable, View.OnClickListener, PopupMenu.OnMenuItemClickListener, MusicAdapterWithOption.OnRecyclerViewItemClickListener {
    private MusicAdapterWithOption adapter;
    private ArrayList<Music> musics;
    private HelperMethods helper;
    private CustomToast customToast;
    private ApiService apiService;
    private static final String TAG = "PlaylistActivity";
    TextView tvPlaylistName, tvPlaylistCount, tvPlaylistNameEnglish;
    ImageView iconBack, iconOptions, ivPlaylistImage, ivPlaylistBackground, btnLoadMore;
    /**
     * playlistId and playlistCount default to 0 when their extras are missing. pageIndex is the
     * next page to request and starts at 1.
     */
    int playlistId, pageIndex = 1, playlistCount;
    String playlistName, playlistImageUrl, playlistNameEnglish, playlistLink;
    private ProgressBar progressBar;
    private DataBase dataBase;
    private AppSettingsPref appSettingsPref;
    /**
     * Position and track from the last tapped options icon. The track actions read these, so
     * before any tap they hold 0 and an empty Music.
     */
    private int position = 0;
    private Music music = new Music();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        dataBase = new DataBase(PlaylistActivity.this);
        appSettingsPref = new AppSettingsPref(PlaylistActivity.this);
        helper = new HelperMethods();
        customToast = new CustomToast(PlaylistActivity.this);
        apiService = helper.getApiService(App.BASE_URL);
        // setupViews also triggers the first fetch, so apiService must be built before it runs.
        setupViews();
    }

    private void setupViews() {
        Intent intent = getIntent();
        playlistId = intent.getIntExtra("playlist_id", 0);
        playlistName = intent.getStringExtra("playlist_name");
        playlistNameEnglish = intent.getStringExtra("playlist_name_english");
        playlistCount = intent.getIntExtra("playlist_count", 0);
        playlistImageUrl = intent.getStringExtra("playlist_image");
        playlistLink = intent.getStringExtra("playlist_link");
        Toolbar toolbar = findViewById(R.id.playlist_toolbar);
        setSupportActionBar(toolbar);
        // The action bar's own title is turned off, so only tv_toolbar_title shows the playlist
        // name.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        tvPlaylistName = findViewById(R.id.tv_toolbar_title);
        iconBack = findViewById(R.id.icon_toolbar_left);
        iconOptions = findViewById(R.id.icon_toolbar_right);
        btnLoadMore = findViewById(R.id.iv_load_more);
        tvPlaylistNameEnglish = findViewById(R.id.tv_playlist_name_english);
        tvPlaylistCount = findViewById(R.id.tv_playlist_count);
        ivPlaylistImage = findViewById(R.id.iv_playlist_image);
        ivPlaylistBackground = findViewById(R.id.iv_playlist_image_background);
        progressBar = findViewById(R.id.progress_load_more);

        iconBack.setOnClickListener(this);
        iconOptions.setOnClickListener(this);
        btnLoadMore.setOnClickListener(this);
        tvPlaylistName.setText(playlistName);
        tvPlaylistNameEnglish.setText(playlistNameEnglish);
        // The count is shown followed by a space and a fixed label.
        tvPlaylistCount.setText(playlistCount + " ترانه");
        // The same image is loaded twice. The cover gets a placeholder and a 25-pixel corner
        // radius with no margin, and the background gets the image unchanged.
        Picasso.get().load(playlistImageUrl)
                .placeholder(getResources().getDrawable(R.drawable.icon_playlist))
                .transform(new RoundedCornersTransformation(25, 0))
                .into(ivPlaylistImage);
        Picasso.get().load(playlistImageUrl)
                .into(ivPlaylistBackground);
        loadFirstPage();
    }

    /**
     * The adapter is built over musics and this activity is registered for icon taps before page 1
     * is requested, because the callback appends to musics.
     */
    private void loadFirstPage() {
        musics = new ArrayList<>();
        RecyclerView recyclerView = findViewById(R.id.recyclerView_playlist_activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new MusicAdapterWithOption(this, musics);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // load first:
        apiService.getMusicsByPlaylistId(playlistId, pageIndex, 10)
                .enqueue(new Callback<List<Music>>() {
                    @Override
                    public void onResponse(Call<List<Music>> call, Response<List<Music>> response) {
                        Log.d(TAG, "onResponse: " + response.body());
                        progressBar.setVisibility(View.INVISIBLE);
                        btnLoadMore.setVisibility(View.VISIBLE);
                        if (response.body() != null) {
                            // pageIndex advances only when a body arrives. Example: page 1 returns
                            // 10 tracks, so pageIndex becomes 2 and the button stays. Page 2 then
                            // returns 4, so pageIndex becomes 3 and the button is hidden.
                            pageIndex += 1;
                            for (int i = 0; i < response.body().size(); i++) {
                                Music item = helper.addResponseToMusic(response.body().get(i));
                                musics.add(item);
                            }
                            adapter.notifyDataSetChanged();
                            if (response.body().size() < 10) {
                                progressBar.setVisibility(View.GONE);
                                btnLoadMore.setVisibility(View.GONE);
                            }
                        } else {
                            // A null body, as on an error status, ends paging by hiding both the
                            // spinner and the button.
                            progressBar.setVisibility(View.GONE);
                            btnLoadMore.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Music>> call, Throwable t) {
                        // On failure the button comes back and pageIndex is unchanged, so a tap
                        // retries the same page.
                        progressBar.setVisibility(View.INVISIBLE);
                        btnLoadMore.setVisibility(View.VISIBLE);
                        Log.d(TAG, "onFailure: " + t.getMessage());
                        customToast.makeDefaultToast(getResources().getString(R.string.failure_response_message),
                                R.drawable.ic_action_warning_empty, R.color.colorAccent, Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Uses the same request and callback logic as the first page, after swapping the button for
     * the spinner. INVISIBLE keeps the button's layout space.
     */
    private void loadNextPage() {
        progressBar.setVisibility(View.VISIBLE);
        btnLoadMore.setVisibility(View.INVISIBLE);
        apiService.getMusicsByPlaylistId(playlistId, pageIndex, 10)
                .enqueue(new Callback<List<Music>>() {
                    @Override
                    public void onResponse(Call<List<Music>> call, Response<List<Music>> response) {
                        Log.d(TAG, "onResponse: " + response.body());
                        progressBar.setVisibility(View.INVISIBLE);
                        btnLoadMore.setVisibility(View.VISIBLE);
                        if (response.body() != null) {
                            pageIndex += 1;
                            for (int i = 0; i < response.body().size(); i++) {
                                Music item = helper.addResponseToMusic(response.body().get(i));
                                musics.add(item);
                            }
                            adapter.notifyDataSetChanged();
                            if (response.body().size() < 10) {
                                progressBar.setVisibility(View.GONE);
                                btnLoadMore.setVisibility(View.GONE);
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            btnLoadMore.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Music>> call, Throwable t) {
                        progressBar.setVisibility(View.INVISIBLE);
                        btnLoadMore.setVisibility(View.VISIBLE);
                        Log.d(TAG, "onFailure: " + t.getMessage());
                        customToast.makeDefaultToast(getResources().getString(R.string.failure_response_message),
                                R.drawable.ic_action_warning_empty, R.color.colorAccent, Toast.LENGTH_SHORT);
                    }
                });
    }

    private void gotoComments() {
        Intent intent = new Intent(this, CommentsActivity.class);
        // Passes the last tapped track's id, cover, name and singer to CommentsActivity.
        intent.putExtra("post_id", music.getmMusicId());
        intent.putExtra("post_cover", music.getmMusicCoverUrl());
        intent.putExtra("post_name", music.getmMusicName());
        intent.putExtra("post_singer", music.getmMusicSinger());
        startActivity(intent);

    }

    private void gotoArtistPage() {
        // The singer id is stored in AppSettingsPref, and the sheet itself is built with only the
        // string "singer".
        appSettingsPref.storeSingersId(music.getmSingerId());
        ArtistsBottomSheet bottomSheet = new ArtistsBottomSheet("singer");
        bottomSheet.show(getSupportFragmentManager(), "ArtistsBottomSheet");
    }

    private void addToPlaylist() {
        // Only a user state of 1 opens UserPlaylistsActivity with this track's id and addMusic set
        // to true. Any other value shows the login dialog.
        if (appSettingsPref.loadUserState() == 1) {
            Intent intent = new Intent(this, UserPlaylistsActivity.class);
            intent.putExtra("music_id", music.getmMusicId());
            intent.putExtra("addMusic", true);
            startActivity(intent);
        } else {
            new DialogLogin(this).show();
        }
    }

    private void playSong() {
        // Plays the tapped track alone by storing a one-item list at index 0 with type "music"
        // before MusicActivity starts.
        ArrayList<Music> singleMusic = new ArrayList<>();
        singleMusic.add(music);
        dataBase.updateCurrentPlaylistIndex(0);
        dataBase.updateCurrentPlaylistMusics(singleMusic);
        dataBase.updateCurrentPlaylistType("music");
        Intent intent = new Intent(this, MusicActivity.class);
        startActivity(intent);
    }

    private void playWithList() {
        // Stores the tapped position, type "playlist" and every track loaded so far, so tracks on
        // pages not yet fetched are left out. Example: with 20 tracks loaded and position 13
        // tapped, index 13 of those 20 is stored.
        dataBase.updateCurrentPlaylistIndex(position);
        dataBase.updateCurrentPlaylistType("playlist");
        dataBase.updateCurrentPlaylistMusics(musics);
        Intent intent = new Intent(this, MusicActivity.class);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_toolbar_left:
                finish();
                break;
            case R.id.icon_toolbar_right:
                // The toolbar popup is anchored to the options icon, and its choices arrive in
                // onMenuItemClick.
                helper.showPopup(this, this, R.menu.popup_menu_playlist_activity, iconOptions);
                break;
            case R.id.iv_load_more:
                loadNextPage();
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Handles items from both popups. It returns true for every click, including ids not
        // listed here.
        switch (item.getItemId()) {
            case R.id.p_add_to_playlist:
                addToPlaylist();
                break;
            case R.id.p_go_to_artist:
                gotoArtistPage();
                break;
            case R.id.p_go_to_comments:
                gotoComments();
                break;
            case R.id.p_play_song:
                playSong();
                break;
            case R.id.p_play_with_list:
                playWithList();
                break;
            case R.id.popup_item_link:
                // Link and share use the playlist_link extra, and share also passes the English
                // name.
                helper.openWeblink(this, playlistLink);
                break;
            case R.id.popup_item_share:
                helper.shareLink(this, playlistLink, playlistNameEnglish);
                break;
        }
        return true;
    }

    @Override
    public void onItemIconClickListener(View v, int position, Music music) {
        // These are recorded before the popup appears, because its actions run later and read
        // these fields.
        this.music = music;
        this.position = position;
        // The track popup is anchored to the tapped icon view.
        helper.showPopup(this, this, R.menu.popup_menu_plsylist_music_list, v);
    }
}
