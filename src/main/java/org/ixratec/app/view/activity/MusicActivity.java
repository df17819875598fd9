/*
 * Shows one track from the playlist stored in the local database and drives its playback through a
 * bound MusicPlayerService. onCreate reads the current track from DataBase, fills the views and
 * binds to the service. When the service connects, its MediaPlayer is adopted: if the service
 * already plays this post, setupPlayer wires the controls and a one-second progress timer;
 * otherwise changeMusic restarts the service. Related tracks come from the stored playlist or from
 * the API, and an API result is written back as the new current playlist, which next and previous
 * then step through by updating the stored index. Likes raise the server-side count and append the
 * post to the user's liked list.
 */
package org.ixratec.app.view.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.picasso.transformations.BlurTransformation;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.Service.MusicPlayerService;
import org.ixratec.app.adapter.MusicActivityAdapter;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Download;
import org.ixratec.app.model.Music;
import org.ixratec.app.model.User;
import org.ixratec.app.network.ApiService;
import org.ixratec.app.view.activity.user.UserPlaylistsActivity;
import org.ixratec.app.view.custom.ArtistsBottomSheet;
import org.ixratec.app.view.custom.CustomToast;
import org.ixratec.app.view.custom.DialogLogin;
import org.ixratec.app.view.custom.DialogMusicDownload;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own listener for popup items, view clicks, MediaPlayer info events and adapter icon
 * clicks, so initViews, the adapters and setupPlayer all register this activity.
 */
public class MusicActivity extends AppCompatActivity implements Serializable, PopupMenu.OnMenuItemClickListener, View.OnClickListener, MediaPlayer.OnInfoListener, MusicActivityAdapter.OnRecyclerViewItemClickListener {

    private final static String TAG = "MusicActivity";
    /**
     * Shared by every callback below for user-facing messages.
     */
    private CustomToast customToast = new CustomToast(this);
    /**
     * Two HelperMethods instances are in use: this one formats durations and builds auth headers,
     * while helper, created in onCreate, supplies the API service, sharing, links, popups and
     * response conversion.
     */
    private HelperMethods helperMethods = new HelperMethods();
    private HelperMethods helper;
    private ApiService apiService;
    /**
     * Starts as a fresh local player and is replaced by the service's player in
     * onServiceConnected, so the controls only act on real playback after binding.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Holds the related list for the "music" playlist type; whether it is empty decides in
     * displayRelatedMusics between building a new adapter and only refreshing the existing one.
     */
    private ArrayList<Music> musics = new ArrayList<>();
    private MusicActivityAdapter musicActivityAdapter;

    /**
     * Set true in onServiceConnected and false on disconnect; onDestroy unbinds only when it is
     * true, and it is carried across instance state under "ServiceState".
     */
    private boolean serviceBound = false;
    /**
     * Action of the receiver registered with registerReceiver; any broadcast with it makes this
     * screen reload the current track from the database.
     */
    public static final String BROADCAST_ACTION_CHANGE_MUSIC = "ir.sanandajweb.ixratec.ACTION_CHANGE_MUSIC";
    private ChangeMusicBroadCastReceiver changeMusicBroadCastReceiver;


    /**
     * The order matters: perf and dataBase must exist before resetMusicInfo reads the current
     * track, initViews must run before setupViews touches the views, and resetMusicInfo must set
     * postId and singerId before playMusic's connection callback compares post ids and before
     * displayRelatedMusics queries by singer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);

        perf = new AppSettingsPref(this);
        dataBase = new DataBase(this);
        helper = new HelperMethods();
        apiService = helper.getApiService(App.BASE_URL);

        initViews();
        resetMusicInfo();
        setupViews();
        playMusic();
        displayRelatedMusics();
        registerDownloadReceiver();
        registerNotificationCloseReceiver();
        registerChangeMusicReceiver();
    }


    /**
     * Unbinds only when bound, cancels the timer so MainTimer stops posting UI updates, and
     * unregisters the three receivers registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        if (serviceBound) {
            unbindService(serviceConnection);
        }
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
        unregisterReceiver(changeMusicBroadCastReceiver);
        localBroadcastManager.unregisterReceiver(closeActivityBroadcastReceiver);
        localBroadcastManager.unregisterReceiver(downloadBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved so onRestoreInstanceState can restore the bound flag that onDestroy checks.
        savedInstanceState.putBoolean("ServiceState", serviceBound);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        serviceBound = savedInstanceState.getBoolean("ServiceState");
    }

    /**
     * popup menu item click listener and actions related to this
     * methods
     **/
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Share and open-link act on the current mMusic; the profile item opens the same artist
        // sheet as the artist button. Any item, matched or not, is reported as handled.
        switch (item.getItemId()) {
            case R.id.popup_item_share:
                helper.sharePostUrl(MusicActivity.this, mMusic.getmMusicId(), mMusic.getmMusicTitle());
                break;
            case R.id.popup_item_link:
                helper.openWeblink(MusicActivity.this, mMusic.getmMusicLink());
                break;
            case R.id.p_post_profile:
                showArtistsBottomSheet();
                break;
        }
        return true;
    }

    /**
     * Chooses the sheet's mode from the track type: "music" opens it with "singer", "mix" opens it
     * with "hashtag".
     */
    private void showArtistsBottomSheet() {
        ArtistsBottomSheet artistsBottomSheet = null;
        if (mMusic.getmMusicType().equals("music")) {
            artistsBottomSheet = new ArtistsBottomSheet("singer");
        } else if (mMusic.getmMusicType().equals("mix")) {
            artistsBottomSheet = new ArtistsBottomSheet("hashtag");
        }
        artistsBottomSheet.show(getSupportFragmentManager(), "ArtistsBottomSheet");
    }

    /**
     * PERMISSION_STORAGE_CODE permission result handler
     **/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only PERMISSION_STORAGE_CODE is requested, from the download button in onClick; a grant
        // of the first requested permission continues to the download dialog, any other outcome
        // shows a long toast.
        switch (requestCode) {
            case PERMISSION_STORAGE_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownloading();
                } else {
                    customToast.makeDefaultToast("مجوز دسترسی صادر نشد!", R.drawable.ic_action_close, R.color.colorAccent, Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Checking for external storage write permission on runtime
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Request code passed with WRITE_EXTERNAL_STORAGE in onClick and matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_STORAGE_CODE = 1000;

    /**
     * music recycler click listener and actions related to this
     * methods
     **/
    @Override
    public void onRecyclerItemIconClickListener(Music music) {
        // A row's icon adds that row's track to a playlist through the same path as the add
        // button.
        addMusicToPlaylist(music.getmMusicId());
    }

    /**
     * perf.loadUserState() equal to 1 means a logged-in user, who is sent to UserPlaylistsActivity
     * with the track id and addMusic=true; anyone else gets the login dialog.
     */
    private void addMusicToPlaylist(int id) {
        if (perf.loadUserState() == 1) {
            Intent intent = new Intent(this, UserPlaylistsActivity.class);
            intent.putExtra("music_id", id);
            intent.putExtra("addMusic", true);
            startActivity(intent);

        } else {
            new DialogLogin(this).show();
        }
    }

    /**
     * displays the related musics depending on the current playlist type (music, playlist)
     **/
    private void displayRelatedMusics() {
        Log.d(TAG, "displayRelatedMusics: called");
        // On the first call the layout manager and adapter are created according to the stored
        // playlist type; types other than "music" and "playlist" build nothing. For "music",
        // musics receives the current track, so later calls from changeMusic only refresh the
        // adapter; for "playlist" musics stays empty, so each call rebuilds the adapter from the
        // database.
        if (musics.isEmpty()) {
            relatedMusicRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            switch (dataBase.getCurrentPlaylistType()) {
                case "music":
                    handlePlaylistTypeMusic();
                    break;

                case "playlist":
                    handlePlaylistTypePlaylist();
                    break;
            }


        } else {
            musicActivityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The list comes straight from the stored playlist, so there is no network call and the
     * progress bar is hidden at once.
     */
    private void handlePlaylistTypePlaylist() {
        musicActivityAdapter = new MusicActivityAdapter(dataBase.getCurrentPlaylistMusics(), MusicActivity.this);
        musicActivityAdapter.setListener(this);
        relatedMusicRecycler.setAdapter(musicActivityAdapter);
        relatedProgressBar.setVisibility(View.GONE);
        musicActivityAdapter.notifyDataSetChanged();
    }

    /**
     * Puts the current track at position 0 and stores index 0, so the stored playlist becomes the
     * current track followed by related ones. Related tracks are requested by the first singer id
     * with the current post id, page 1, 15 items; a "mix" track uses getMixByArtistId instead, and
     * the prepared getMusicsBySingerId call is only enqueued otherwise.
     */
    private void handlePlaylistTypeMusic() {
        musicActivityAdapter = new MusicActivityAdapter(musics, this);
        musicActivityAdapter.setListener(this);
        relatedMusicRecycler.setAdapter(musicActivityAdapter);
        musics.add(0, mMusic);
        dataBase.updateCurrentPlaylistIndex(0);

        //start call api for get related musics
        Call<List<Music>> musicCall = apiService.getMusicsBySingerId(singerId.get(0), postId, 1, 15);
        (mMusic.getmMusicType().equals("mix") ? apiService.getMixByArtistId(singerId.get(0), postId, 1, 15) : musicCall).enqueue(new Callback<List<Music>>() {
            @Override
            public void onResponse(Call<List<Music>> call, Response<List<Music>> response) {
                Log.i("MusicActivity", "onResponse RelatedMusic: " + response.body());
                if (response.body() != null) {
                    // Each result is converted by helper.addResponseToMusic and appended, then the
                    // whole list is stored as the current playlist so next and previous walk it;
                    // with 15 results the list holds 16 entries and index 0 is still the playing
                    // track.
                    if (response.body().size() > 0) {
                        relatedProgressBar.setVisibility(View.GONE);
                        for (int i = 0; i < response.body().size(); i++) {
                            Music music = helper.addResponseToMusic(response.body().get(i));
                            musics.add(music);
                        }
                        musicActivityAdapter.notifyDataSetChanged();
                        dataBase.updateCurrentPlaylistMusics(musics);

                    } else {
                        // An empty result falls back to the newest musics (offset 0, page 1, 15
                        // items), converted and stored the same way.
                        apiService.getNewMusicsWithOffset(postId, 0, 1, 15).enqueue(new Callback<List<Music>>() {
                            @Override
                            public void onResponse(Call<List<Music>> call, Response<List<Music>> response) {
                                relatedProgressBar.setVisibility(View.GONE);
                                Log.i("MusicActivity", "onResponse NewRelatedMusic: " + response.body());
                                if (response.body() != null) {
                                    for (int i = 0; i < response.body().size(); i++) {
                                        Music music = helper.addResponseToMusic(response.body().get(i));
                                        musics.add(music);
                                    }
                                    musicActivityAdapter.notifyDataSetChanged();
                                    dataBase.updateCurrentPlaylistMusics(musics);
                                } else {
                                    customToast.makeDefaultToast(getResources().getString(R.string.null_response_message),
                                            R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_LONG);
                                }
                            }

                            @Override
                            public void onFailure(Call<List<Music>> call, Throwable t) {
                                Log.d("NewRelatedMusic", "onFailure: " + t.getMessage());
                                relatedProgressBar.setVisibility(View.GONE);
                            }
                        });

                    }
                } else {
                    // A null body from the first request stops loading and leaves the list with
                    // only the current track.
                    relatedProgressBar.setVisibility(View.GONE);
                    customToast.makeDefaultToast(getResources().getString(R.string.null_response_message),
                            R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Call<List<Music>> call, Throwable t) {
                // On a network failure the list keeps only the current track and a failure toast
                // is shown.
                Log.e("RelatedMusicError", "onFailure: " + t.getMessage());
                relatedProgressBar.setVisibility(View.GONE);
                customToast.makeDefaultToast(getResources().getString(R.string.failure_response_message),
                        R.drawable.ic_action_warning_empty, R.color.colorAccent, Toast.LENGTH_LONG);
            }
        });
    }


    /**
     * Copies the track at the stored playlist index into the activity's fields; the index must be
     * within the stored list. Runs before setupViews and before each bind, because
     * onServiceConnected compares postId with the service's post id.
     */
    private void resetMusicInfo() {
        // This local list shadows the musics field, which is not changed here.
        ArrayList<Music> musics = dataBase.getCurrentPlaylistMusics();
        mMusic = new Music();
        mMusic = musics.get(dataBase.getCurrentPlaylistIndex());
        musicType = mMusic.getmMusicType();
        postId = mMusic.getmMusicId();
        musicDate = mMusic.getmMusicDate();
        singerId = mMusic.getmSingerId();
        // The singer ids are also saved in preferences for other screens to read.
        perf.storeSingersId(singerId);
        musicName = mMusic.getmMusicName();
        musicNameEn = mMusic.getmMusicNameEn();
        musicSinger = mMusic.getmMusicSinger();
        coverUrl = mMusic.getmMusicCoverUrl();
        musicUrl = mMusic.getmMusicMp3Url();
        // An empty like count becomes 0; otherwise the text is parsed, for example "12" gives 12.
        if (!mMusic.getmMusicLikeCount().equals("")) {
            likeCount = Integer.parseInt(mMusic.getmMusicLikeCount());
        } else {
            likeCount = 0;
        }
        viewCount = mMusic.getmMusicViewCount();
        hasLyric = mMusic.getmMusicHasLyric();
        musicLyric = mMusic.getmMusicLyric();
        musicSize = mMusic.getmMusicSize();
        musicLang = mMusic.getmMusicLang();
        musicYear = mMusic.getmMusicYear();

    }

    /**
     * Fills the text views from the fields set by resetMusicInfo, falls back to
     * App.DEFAULT_MUSIC_COVER_URL when the cover is null or empty, then loads the cover twice and
     * refreshes the heart icon.
     */
    public void setupViews() {
        tvDate.setText(musicDate);
        tvMusicName.setText(musicName);
        tvMusicSinger.setText(musicSinger);
        tvViewCount.setText(viewCount);

        if (coverUrl == null || coverUrl.equals("")) {
            coverUrl = App.DEFAULT_MUSIC_COVER_URL;
        }

        // Foreground cover with corner radius 10 and margin 0, showing the music icon while it
        // loads.
        Picasso.get()
                .load(coverUrl)
                .placeholder(getResources().getDrawable(R.drawable.icon_music))
                .transform(new RoundedCornersTransformation(10, 0))
                .into(ivCover);
        // The same image blurred with App.BACKGROUND_BLUR_RADIUS and sampling 1 fills the
        // background.
        Picasso.get().load(coverUrl)
                .transform(new BlurTransformation(this, App.BACKGROUND_BLUR_RADIUS, 1))
                .into(ivBackground);

        if (Integer.toString(likeCount) != null) {
            tvLikeCount.setText(Integer.toString(likeCount));
        } else {
            tvLikeCount.setText("0");
        }
        checkLikeState();
    }

    /**
     * For a logged-in user the stored liked list is converted by helper.convertStringToArray and
     * searched for postId as a string, giving a red heart when found; guests always see the empty
     * heart.
     */
    private void checkLikeState() {
        if (perf.loadUserState() == 1) {
            User user = dataBase.getUser(perf.loadCurrentUserId());
            if (helper.convertStringToArray(user.getmUser_liked_musics()).contains(Integer.valueOf(postId).toString())) {
                btnLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_fill_red));
            } else {
                btnLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_empty));
            }
        } else {
            btnLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_empty));
        }
    }

    /**
     * Binds in both cases but starts the service only when it is not running, so a running service
     * keeps its player and onServiceConnected can tell from servicePostId whether it already plays
     * this track. startService keeps the service alive after unbinding.
     */
    private void playMusic() {
        if (!isMyServiceRunning(MusicPlayerService.class)) {
            Intent bindIntent = new Intent(this, MusicPlayerService.class);
            bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            startService(new Intent(this, MusicPlayerService.class));
        } else {
            Intent bindIntent = new Intent(this, MusicPlayerService.class);
            bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Stops and unbinds the current service, re-reads the track at the stored index, then binds
     * and starts a new service, which triggers onServiceConnected again. playerService must
     * already be set, so this runs only after a connection. The old timer is cancelled so its task
     * stops updating the seek bar.
     */
    public void changeMusic() {
        stopService(new Intent(getApplicationContext(), MusicPlayerService.class));
        playerService.stopSelf();
        unbindService(serviceConnection);

        resetMusicInfo();
        Intent bindIntent = new Intent(this, MusicPlayerService.class);
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        startService(new Intent(this, MusicPlayerService.class));
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
        displayRelatedMusics();
    }

    /**
     * A one-item playlist is left as is. Otherwise the stored index advances, wrapping at the end:
     * with 5 tracks, index 4 becomes -1 and is stored as 0, and index 2 is stored as 3.
     */
    private void skipToNext() {
        if (dataBase.getCurrentPlaylistMusics().size() != 1) {
            int index = dataBase.getCurrentPlaylistIndex();
            // wrap around to the first music after the last one
            if (index == (dataBase.getCurrentPlaylistMusics().size() - 1))
                index = -1;
            dataBase.updateCurrentPlaylistIndex(index + 1);
            changeMusic();
            setupViews();
        }
    }

    /**
     * Mirrors skipToNext: with 5 tracks index 0 becomes 5 and is stored as 4, and index 3 is
     * stored as 2.
     */
    private void skipToPrevious() {
        if (dataBase.getCurrentPlaylistMusics().size() != 1) {
            int index = dataBase.getCurrentPlaylistIndex();
            if (index == 0) {
                index = dataBase.getCurrentPlaylistMusics().size();
            }
            dataBase.updateCurrentPlaylistIndex(index - 1);
            changeMusic();
            setupViews();
        }
    }


    private ProgressBar progressBar;
    private ProgressBar likeProgress;
    private SeekBar seekBar;
    ImageView playButton;
    /**
     * Drives MainTimer once per second; created in setupPlayer or onPrepared and cancelled when
     * the track changes, the close broadcast arrives or the activity is destroyed.
     */
    private Timer timer;

    /**
     * Called from onServiceConnected when the service already plays the current post. It shows the
     * loading state, cancels any previous timer, then either syncs with a player that has already
     * advanced or waits for preparation, and finally attaches the buffering, play/pause, next,
     * previous and seek listeners.
     */
    public void setupPlayer() {
        if (mediaPlayer != null) {
            progressBar.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.INVISIBLE);
            tvFullDuration.setText(helperMethods.formatDuration(0));
            mediaPlayer.setOnInfoListener(this);
            if (timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
            }
            // A position past 1 ms is taken as an already prepared player, so the duration, seek
            // range, play/pause icon and timer are set at once instead of waiting for onPrepared.
            if (mediaPlayer.getCurrentPosition() > 1) {
                tvFullDuration.setText(helperMethods.formatDuration(mediaPlayer.getDuration()));
                progressBar.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.VISIBLE);
                seekBar.setMax(mediaPlayer.getDuration());
                if (mediaPlayer.isPlaying()) {
                    playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_pause__button_strong, null));
                } else {
                    playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_play_button_arrow, null));
                }
                Log.d(TAG, "setupPlayer: timer");
                timer = new Timer();
                timer.schedule(new MainTimer(), 0, 1000);
            } else {
                // When preparation finishes, playback starts and the seek range is set to the
                // duration in milliseconds, matching the millisecond positions MainTimer writes.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        player.start();
                        playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_pause__button_strong, null));
                        tvFullDuration.setText(helper.formatDuration(mediaPlayer.getDuration()));
                        progressBar.setVisibility(View.INVISIBLE);
                        playButton.setVisibility(View.VISIBLE);
                        seekBar.setMax(mediaPlayer.getDuration());
                        Log.d(TAG, "onPrepared: timer");
                        timer = new Timer();
                        timer.schedule(new MainTimer(), 0, 1000);
                    }
                });
            }

            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    Log.d("setSecondaryProgress", "onBufferingUpdate: " + percent);
                    seekBar.setSecondaryProgress(percent);
                }
            });

            // Toggles the shared player and swaps the icon to match the new state.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_play_button_arrow, null));
                    } else {
                        mediaPlayer.start();
                        playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_pause__button_strong, null));
                    }
                }
            });

            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    skipToNext();
                }
            });

            btnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    skipToPrevious();
                }
            });


            // Only user drags seek the player, so the timer's programmatic setProgress calls do
            // not cause seeks.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        mediaPlayer.seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        } else {

            Log.d("setupPlayer", "Media Player is Null !!");

        }
    }


    /**
     * Buffering start shows the spinner in place of the play button; buffering end and rendering
     * start restore it. Returns true for these three events and false for every other event.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                progressBar.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                return true;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                progressBar.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                return true;

            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                progressBar.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                return true;
            default:
                return false;
        }
    }


    /**
     * Guests get the login dialog. For a logged-in user isLiked must run first, because it loads
     * likedMusics, which updateUserInServerAndDB extends; then the server count and the user's
     * liked list are updated by two separate requests.
     */
    private void likeMusic() {
        if (perf.loadUserState() == 1) {
            if (!isLiked()) {
                btnLike.setVisibility(View.INVISIBLE);
                likeProgress.setVisibility(View.VISIBLE);
                updateLikeInServer();
                updateUserInServerAndDB();
            } else {
                customToast.makeDefaultToast(getResources().getString(R.string.already_liked_message), R.drawable.ic_action_warning_empty, R.color.colorAccent, Toast.LENGTH_SHORT);
            }

        } else {
            showLoginDialog();
        }
    }

    /**
     * Appends ",postId" to the loaded list, for example "3,7" with post 12 gives "3,7,12", copies
     * the other custom fields into a new Acf and sends the user with an auth header built from the
     * stored username and password. The local user row is updated only when the response has a
     * body.
     */
    private void updateUserInServerAndDB() {
        User user = dataBase.getUser(perf.loadCurrentUserId());
        likedMusics = likedMusics + "," + postId;
        user.setmUser_liked_musics(likedMusics);
        User.Acf acf = new User.Acf();
        acf.setLikedMusics(likedMusics);
        acf.setFirstName(user.getmUser_first_name());
        acf.setLastName(user.getmUser_last_name());
        acf.setLikedVideos(user.getmUser_liked_videos());
        acf.setLikedAlbums(user.getmUser_liked_albums());
        user.setFields(acf);
        String authToken = helperMethods.createAuthHeader(user.getmUser_username(), user.getmUser_password());
        new HelperMethods().getApiService(App.BASE_URL_ACF).updateUserAcf(authToken, perf.loadCurrentUserId(), user).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                Log.d(TAG, "onResponse: " + response.body());
                Log.d(TAG, "onResponse: user is updated!!");
                if (response.body() != null) {
                    dataBase.updateUser(user);
                } else {
                    customToast.makeDefaultToast(getResources().getString(R.string.like_failure_message),
                            R.drawable.ic_action_warning_fill, R.color.colorAccent, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.d(TAG, "onFailure: user was not updated!!");
                customToast.makeDefaultToast(getResources().getString(R.string.like_failure_message),
                        R.drawable.ic_action_warning_fill, R.color.colorAccent, Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * Raises likeCount before the request and sends the new total as text; a null body or a
     * failure subtracts it again. With 40 likes, "41" is sent, the label shows 41 on success and
     * the field returns to 40 otherwise.
     */
    private void updateLikeInServer() {
        String authToken = helperMethods.createAuthHeader(helperMethods.BOSS_USER, helperMethods.BOSS_PASSWORD);
        likeCount += 1;

        apiService.updateMusicLike(mMusic.getmMusicType(), postId, authToken, Integer.toString(likeCount)).enqueue(new Callback<Music>() {
            @Override
            public void onResponse(Call<Music> call, Response<Music> response) {
                Log.i(TAG, "onResponse: " + response.body());
                btnLike.setVisibility(View.VISIBLE);
                likeProgress.setVisibility(View.GONE);
                if (response.body() != null) {
                    customToast.makeDefaultToast(getResources().getString(R.string.like_success_message),
                            R.drawable.ic_action_check_empty, R.color.colorSuccess, Toast.LENGTH_SHORT);
                    tvLikeCount.setText(Integer.toString(likeCount));

                    // Shrinks the heart over 50 ms, then after 50 ms swaps in the red heart and
                    // grows it back over one second.
                    btnLike.animate().scaleX(0.0f).scaleY(0.0f).setDuration(50).start();
                    btnLike.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btnLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_fill_red));
                            btnLike.animate().scaleX(1.0f).scaleY(1.0f).setDuration(1000).start();
                        }
                    }, 50);
                } else {
                    likeCount -= 1;
                    customToast.makeDefaultToast(getResources().getString(R.string.null_response_message),
                            R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Music> call, Throwable t) {
                likeCount -= 1;
                btnLike.setVisibility(View.VISIBLE);
                likeProgress.setVisibility(View.GONE);
                Log.i(TAG, "onFailure: " + t.getMessage());
                customToast.makeDefaultToast(getResources().getString(R.string.like_failure_message),
                        R.drawable.ic_action_warning_fill, R.color.colorAccent, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Also stores the user's liked list in likedMusics as a side effect. A null list is treated as
     * "0"; splitting on commas and comparing whole strings means post 12 does not match "112".
     */
    private boolean isLiked() {
        likedMusics = dataBase.getUser(perf.loadCurrentUserId()).getmUser_liked_musics();
        if (likedMusics == null) likedMusics = "0";
        List<String> userLiked = Arrays.asList(likedMusics.split(","));
        return userLiked.contains(Integer.valueOf(postId).toString());
    }

    private void showLoginDialog() {
        DialogLogin login = new DialogLogin(MusicActivity.this);
        login.show();
    }

    /**
     * Listens on the local broadcast manager for the service's close action.
     */
    private void registerNotificationCloseReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MusicPlayerService.ACTION_CLOSE);
        localBroadcastManager.registerReceiver(closeActivityBroadcastReceiver, intentFilter);
    }

    /**
     * Cancels the progress timer before finishing, so no task keeps writing to this activity's
     * views.
     */
    BroadcastReceiver closeActivityBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(MusicPlayerService.ACTION_CLOSE)) {
                    if (timer != null) {
                        timer.purge();
                        timer.cancel();
                    }
                    finish();
                }
            }
        }
    };


    /**
     * Registered with registerReceiver rather than the local manager, and unregistered in
     * onDestroy.
     */
    private void registerChangeMusicReceiver() {
        changeMusicBroadCastReceiver = new MusicActivity.ChangeMusicBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_CHANGE_MUSIC);
        registerReceiver(changeMusicBroadCastReceiver, filter);
    }

    /**
     * app views for click listener !!
     **/
    @Override
    public void onClick(View view) {
        // Comments opens CommentsActivity with the post id, cover, name and singer. Back starts
        // MainActivity only when preferences say it is not running, then finishes. Close finishes
        // and stops the service both through the system and directly, so playback ends too.
        // Download on API 23 and later first asks for the storage permission and continues in
        // onRequestPermissionsResult.
        switch (view.getId()) {
            case R.id.btn_goto_comments:
                Intent intent = new Intent(this, CommentsActivity.class);
                intent.putExtra("post_id", postId);
                intent.putExtra("post_cover", coverUrl);
                intent.putExtra("post_name", musicName);
                intent.putExtra("post_singer", musicSinger);
                startActivity(intent);
                break;
            case R.id.btn_goto_details:
                gotoDetails();
                break;
            case R.id.icon_toolbar_left:
                if (!perf.isMainActivityRunning()) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
                break;
            case R.id.icon_toolbar_right:
                finish();
                stopService(new Intent(getApplicationContext(), MusicPlayerService.class));
                if (playerService != null) playerService.stopSelf();
                break;

            case R.id.iv_like:
                likeMusic();
                break;

            case R.id.iv_download:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        requestPermissions(permissions, PERMISSION_STORAGE_CODE);
                    } else {
                        startDownloading();
                    }
                } else {
                    startDownloading();
                }
                break;

            case R.id.iv_music_artis:
                showArtistsBottomSheet();
                break;

            case R.id.iv_music_add:
                addMusicToPlaylist(mMusic.getmMusicId());
                break;
            case R.id.iv_music_option:
                helper.showPopup(this, this, R.menu.popup_menu_music_activity, btnOption);
                break;
        }
    }

    /**
     * Shows the download dialog for this activity.
     */
    private void startDownloading() {
        DialogMusicDownload musicDownload = new DialogMusicDownload(MusicActivity.this);
        musicDownload.show();
    }

    /**
     * Passes the current track to MusicDetailsActivity under the "music" extra.
     */
    private void gotoDetails() {
        Intent intent = new Intent(this, MusicDetailsActivity.class);
        intent.putExtra("music", mMusic);
        startActivity(intent);
    }

    /**
     * Runs on the Timer's thread every second and posts to the UI thread, where views may be
     * changed, to copy the player position into the seek bar and the current-time label.
     * Exceptions from the player are printed instead of propagating.
     */
    private class MainTimer extends TimerTask {
        @Override
        public void run() {
            MusicActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        try {
                            seekBar.setProgress(mediaPlayer.getCurrentPosition());
                            tvCurrentDuration.setText(helperMethods.formatDuration(mediaPlayer.getCurrentPosition()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private Music mMusic;
    ImageView ivCover, ivBackground, iconBack, iconClose, btnLike, btnDownload, btnArtist, btnAdd, btnOption;
    Button btnGotoComments, btnGotoDetails;
    TextView tvMusicName, tvMusicSinger, tvLikeCount, tvViewCount, tvDate;
    /**
     * postId is the current track's id; servicePostId is the id the service reported when it last
     * connected.
     */
    int postId, likeCount, servicePostId;
    private MusicPlayerService playerService;
    TextView tvFullDuration, tvCurrentDuration;
    ImageView btnNext, btnPrev;

    private LocalBroadcastManager localBroadcastManager;
    private ProgressBar relatedProgressBar;
    RecyclerView relatedMusicRecycler;
    AppSettingsPref perf;
    String coverUrl, musicName, musicNameEn, musicUrl, musicDate, musicLyric, musicSize, likedMusics, musicType,
            musicLang, musicYear, musicSinger, viewCount, hasLyric;

    List<Integer> singerId;
    private DataBase dataBase;

    /**
     * Binds every view and registers this activity as the click handler of the clickable ones; it
     * must run before any method that touches a view.
     */
    private void initViews() {
        btnGotoComments = findViewById(R.id.btn_goto_comments);
        btnGotoComments.setOnClickListener(this);
        btnGotoDetails = findViewById(R.id.btn_goto_details);
        btnGotoDetails.setOnClickListener(this);
        iconBack = findViewById(R.id.icon_toolbar_left);
        iconBack.setOnClickListener(this);
        iconClose = findViewById(R.id.icon_toolbar_right);
        iconClose.setOnClickListener(this);
        btnLike = findViewById(R.id.iv_like);
        btnLike.setOnClickListener(this);
        btnDownload = findViewById(R.id.iv_download);
        btnDownload.setOnClickListener(this);
        btnArtist = findViewById(R.id.iv_music_artis);
        btnArtist.setOnClickListener(this);
        btnAdd = findViewById(R.id.iv_music_add);
        btnAdd.setOnClickListener(this);
        btnOption = findViewById(R.id.iv_music_option);
        btnOption.setOnClickListener(this);
        ivCover = findViewById(R.id.iv_music_cover_single);
        tvMusicName = findViewById(R.id.tv_music_name_single);
        tvMusicSinger = findViewById(R.id.tv_singer_name);
        tvLikeCount = findViewById(R.id.tv_music_like_count);
        tvViewCount = findViewById(R.id.tv_music_view_count);
        tvDate = findViewById(R.id.tv_music_date);
        ivBackground = findViewById(R.id.iv_background);
        progressBar = findViewById(R.id.progress_player);
        likeProgress = findViewById(R.id.progress_like);
        seekBar = findViewById(R.id.seekBar);
        playButton = findViewById(R.id.iv_play);
        tvFullDuration = findViewById(R.id.tv_full_duration);
        tvCurrentDuration = findViewById(R.id.tv_current_duration);
        btnNext = findViewById(R.id.next_button);
        btnPrev = findViewById(R.id.prev_button);
        relatedMusicRecycler = findViewById(R.id.recycler_related_music);
        relatedProgressBar = findViewById(R.id.progress_related_music);

    }

    /**
     * Adopts the service's MediaPlayer. If the service already plays the current post the controls
     * are wired directly; otherwise changeMusic restarts the service for the track at the stored
     * index.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicPlayerService.MusicPlayerBinder binder = (MusicPlayerService.MusicPlayerBinder) service;
            playerService = binder.getService();
            mediaPlayer = playerService.getMediaPlayer();
            servicePostId = playerService.getServicePostId();
            if (postId == servicePostId) {
                setupPlayer();
            } else {
                changeMusic();
            }
            Log.d(TAG, "onServiceConnected: service bound");
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: celled");
            serviceBound = false;
        }
    };

    /**
     * Compares the class name with every running service the system reports, with
     * Integer.MAX_VALUE as the limit.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Reloads the track at whatever index is stored in the database when the change broadcast
     * arrives, then refreshes the views.
     */
    class ChangeMusicBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            changeMusic();
            setupViews();
        }
    }

    /**
     * Local broadcast action for download progress, listened for by downloadBroadcastReceiver.
     */
    public static final String MESSAGE_PROGRESS = "message_progress";

    private void registerDownloadReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MESSAGE_PROGRESS);
        localBroadcastManager.registerReceiver(downloadBroadcastReceiver, intentFilter);
    }

    private BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(MESSAGE_PROGRESS)) {
                Download download = intent.getParcelableExtra("download");
            }
        }
    };


}
