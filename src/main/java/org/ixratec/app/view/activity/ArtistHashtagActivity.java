/*
 * Lists the songs tied to a hashtag passed in the launching Intent, ten per page, and routes
 * per-song popup actions to playback, playlists, comments or artist views. onCreate reads the
 * hashtag, setupViews fills the toolbar and the blurred background, and getFistPage attaches an
 * adapter over the shared musics list before fetching page one. Later pages come from the
 * load-more button through loadNextPage into the same getMusics call, which appends to musics and
 * advances pageIndex only on a non-null reply. Tapping a row's icon records its song and position,
 * and the popup item chosen next acts on that record.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.adapter.MusicAdapterWithOption;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Hashtag;
import org.ixratec.app.model.Music;
import org.ixratec.app.network.ApiService;
import org.ixratec.app.view.activity.user.UserPlaylistsActivity;
import org.ixratec.app.view.custom.ArtistsBottomSheet;
import org.ixratec.app.view.custom.CustomToast;
import org.ixratec.app.view.custom.DialogLogin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for the load-more and back controls, as the adapter's row-icon
 * listener and as the popup's menu listener.
 */
public class ArtistHashtagActivity extends AppCompatActivity implements View.OnClickListener,
        MusicAdapterWithOption.OnRecyclerViewItemClickListener, PopupMenu.OnMenuItemClickListener {

    private static final String TAG = "ArtistHashtagActivity";
    private ImageView iconBack;
    private ImageView ivBackground;
    private TextView tvToolbarTitle;
    private ProgressBar progressTop;
    private ProgressBar progressLoadMore;
    private ImageView btnLoadMore;
    private Hashtag hashtag;
    private HelperMethods helper;
    private ApiService apiService;
    private MusicAdapterWithOption adapter;
    private ArrayList<Music> musics;
    /**
     * Next page to request, starting at 1; it advances only after a non-null response, so a failed
     * request asks for the same page again.
     */
    private int pageIndex = 1;
    private AppSettingsPref pref;
    /**
     * Position and song of the last row whose icon was tapped, which the popup actions read; music
     * starts as an empty Music so it is never null.
     */
    private int position = 0;
    private Music music = new Music();
    private DataBase dataBase;
    private CustomToast customToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_hashtag);
        helper = new HelperMethods();
        apiService = helper.getApiService(App.BASE_URL);
        pref = new AppSettingsPref(this);
        dataBase = new DataBase(this);
        customToast = new CustomToast(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // setupViews reads the hashtag's name right away, so this activity needs the "hashtag"
            // extra to be present.
            hashtag = (Hashtag) bundle.getSerializable("hashtag");
        }
        setupViews();
        getFistPage();
    }

    private void setupViews() {
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(hashtag.getmHashtagName() + " #");
        iconBack = (ImageView) findViewById(R.id.icon_toolbar_left);
        iconBack.setOnClickListener(this);

        progressTop = (ProgressBar) findViewById(R.id.progress_hashtag_artist);
        progressLoadMore = (ProgressBar) findViewById(R.id.progress_load_more);
        btnLoadMore = (ImageView) findViewById(R.id.iv_load_more);
        btnLoadMore.setOnClickListener(this);

        ivBackground = (ImageView) findViewById(R.id.iv_background);

        // The background image comes from the stored preference and is blurred with the app-wide
        // radius.
        Picasso.get().load(pref.loadBackground())
                .transform(new BlurTransformation(this, App.BACKGROUND_BLUR_RADIUS)).into(ivBackground);


    }

    private void getFistPage() {
        musics = new ArrayList<>();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_artist_hashtag);
        // The adapter holds this same list, so appending to musics and then calling
        // notifyDataSetChanged is how new pages appear.
        adapter = new MusicAdapterWithOption(this, musics);
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        getMusics();
    }

    private void loadNextPage() {
        // Swaps the button for a spinner until the callback restores or hides it, so an invisible
        // button cannot start a second request.
        progressLoadMore.setVisibility(View.VISIBLE);
        btnLoadMore.setVisibility(View.INVISIBLE);
        getMusics();
    }

    private void getMusics() {

        // Asks for page pageIndex with a page size of 10 for this hashtag's id.
        apiService.getMixByArtistId(hashtag.getmHashtagId(), 0, pageIndex, 10)
                .enqueue(new Callback<List<Music>>() {
                    @Override
                    public void onResponse(Call<List<Music>> call, Response<List<Music>> response) {
                        Log.d(TAG, "onResponse: " + response.body());
                        progressLoadMore.setVisibility(View.INVISIBLE);
                        btnLoadMore.setVisibility(View.VISIBLE);
                        progressTop.setVisibility(View.GONE);
                        if (response.body() != null) {
                            // Advances even when the page is empty, since only a null body stops
                            // paging on this path.
                            pageIndex++;

                            for (int i = 0; i < response.body().size(); i++) {
                                Music music = helper.addResponseToMusic(response.body().get(i));
                                musics.add(music);
                            }
                            adapter.notifyDataSetChanged();
                            // a short page means there is nothing more to load
                            if (response.body().size() < 10) {
                                progressLoadMore.setVisibility(View.GONE);
                                btnLoadMore.setVisibility(View.GONE);
                            }
                        } else {
                            // A null body ends paging: the button is hidden, so no retry is
                            // offered.
                            progressLoadMore.setVisibility(View.GONE);
                            btnLoadMore.setVisibility(View.GONE);
                            customToast.makeDefaultToast(getResources().getString(R.string.null_response_message),
                                    R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Music>> call, Throwable t) {
                        Log.d(TAG, "onFailure: " + t.getMessage());
                        // The button comes back, so the same page can be requested again.
                        progressLoadMore.setVisibility(View.INVISIBLE);
                        btnLoadMore.setVisibility(View.VISIBLE);
                        progressTop.setVisibility(View.GONE);
                        customToast.makeDefaultToast(getResources().getString(R.string.failure_response_message),
                                R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_SHORT);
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
        // Stores the selected song's singer id through the preferences, then shows the artists
        // bottom sheet tagged "hashtag".
        pref.storeSingersId(music.getmSingerId());
        new ArtistsBottomSheet("hashtag").show(getSupportFragmentManager(), "ArtistsBottomSheet");
    }

    private void addToPlaylist() {
        // Signed-out users get the login dialog; otherwise the playlist screen opens in add mode
        // with this song's id.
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
        // Replaces the current playlist with just the chosen song at index 0, typed "music",
        // before opening the player.
        ArrayList<Music> singleMusic = new ArrayList<>();
        singleMusic.add(music);

        dataBase.updateCurrentPlaylistIndex(0);
        dataBase.updateCurrentPlaylistMusics(singleMusic);
        dataBase.updateCurrentPlaylistType("music");
        Intent intent = new Intent(this, MusicActivity.class);
        startActivity(intent);
    }

    private void playWithList() {
        // Queues every song loaded so far, starting at the tapped row's position; songs on pages
        // not yet loaded are left out.
        dataBase.updateCurrentPlaylistIndex(position);
        dataBase.updateCurrentPlaylistType("playlist");
        dataBase.updateCurrentPlaylistMusics(musics);
        Intent intent = new Intent(this, MusicActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_load_more:
                loadNextPage();
                break;
            case R.id.icon_toolbar_left:
                finish();
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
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
        }
        return true;
    }

    @Override
    public void onItemIconClickListener(View rowView, int position, Music music) {
        // Saved before the popup opens so the menu handler knows which song and row the chosen
        // action applies to.
        this.music = music;
        this.position = position;
        helper.showPopup(this, this, R.menu.popup_menu_plsylist_music_list, rowView);
    }
}
