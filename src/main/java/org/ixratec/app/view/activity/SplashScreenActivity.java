/*
 * Launch screen that either handles a tapped notification or loads the app's settings page before
 * opening the main screen. onCreate prepares the database, helpers and views, then checkIntent
 * reads the launch extras. A "url" target opens a web link and closes. An "activity" target with
 * an id and type shows a notification panel, fetches that album, music or video, fills the panel,
 * and a tap opens the matching screen. Other launches run the connectivity check and the app-page
 * request, which stores settings and starts MainActivity. The notif* fields, album and video are
 * set before or during the fetches and read later by the panel and openActivity.
 */
package org.ixratec.app.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jcminarro.roundkornerlayout.RoundKornerFrameLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Album;
import org.ixratec.app.model.AppPage;
import org.ixratec.app.model.Music;
import org.ixratec.app.model.Video;
import org.ixratec.app.network.ApiService;
import org.ixratec.app.view.custom.CustomToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick serves every clickable view registered in setupViews, dispatched by view id.
 */
public class SplashScreenActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "SplashScreenActivity";
    /**
     * Extra names read from the launching intent. Only the value under KEY_TARGET_TYPE decides
     * whether notification handling runs at all.
     */
    private static final String KEY_TARGET_TYPE = "target";
    private static final String KEY_POST_ID  = "id";
    private static final String KEY_POST_TYPE = "post_type";
    private static final String KEY_BUTTON_TEXT = "btn_text";
    private static final String KEY_URL = "url";

    /**
     * The only two target values routed to handleNotificationTarget. Any other value leads to the
     * normal startup path.
     */
    private static final String VALUE_TARGET_TYPE_URL = "url";
    private static final String VALUE_TARGET_TYPE_ACTIVITY = "activity";
    /**
     * Post types accepted from the notification. VALUE_TYPE_MUSIC is also passed as the playlist
     * type when a fetched track is queued.
     */
    private static final String VALUE_TYPE_MUSIC = "music";
    private static final String VALUE_TYPE_VIDEO = "video";
    private static final String VALUE_TYPE_ALBUM = "album";

    private DataBase dataBase;
    private ApiService apiService;
    private CustomToast customToast;
    private HelperMethods helper;

    private RelativeLayout layoutNotificationContainer, layoutSplashContainer;
    private LinearLayout layoutNotifBody;
    private RoundKornerFrameLayout layoutNotifImage;
    private ProgressBar progressBar, progressNotif;
    private ImageView ivLogo, ivNotifImage, btnNotifReload;
    private Button btnRefresh, btnNotifPlayNow;
    private TextView tvNotifName, tvNotifSinger, tvNoNetwork;
    /**
     * Recomputed on every check, both in checkNetworkConnection and when the refresh button is
     * pressed.
     */
    boolean isConnected;
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;

    /**
     * Milliseconds for the logo scale animation started in checkNetworkConnection.
     */
    long animatioDuration = 1000;
    /**
     * notifPostId, notifPostType and notifBtnText come from the intent. Name, singer and image URL
     * are filled by the fetch callbacks before setNotifValuesToView reads them.
     */
    private String notifPostId, notifPostType, notifBtnText, notifPostName, notifPostSinger,
            notifImageUrl;

    /**
     * Start as empty objects and are replaced by the fetched ones. openActivity hands whichever
     * object is current to the album or video screen.
     */
    private Video video = new Video();
    private Album album = new Album();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        dataBase = new DataBase(this);
        customToast = new CustomToast(this);
        helper = new HelperMethods();
        apiService = helper.getApiService(App.BASE_URL);
        // The database is opened before the default-row check. The check means the
        // current-playlist default row is inserted only when it is not already present, so
        // relaunching does not add duplicates.
        dataBase.getReadableDatabase();
        if (!dataBase.hasCurrentPlaylistDefaultRow())
            dataBase.insertCurrentPlaylistDefaultRow();

        // Views must be bound before checkIntent, because every branch it can take changes view
        // visibility.
        setupViews();
        checkIntent();
    }

    /**
     * Routing example: a bundle holding target "activity" goes to handleNotificationTarget. Target
     * "promo", no target key, or no extras at all goes to checkNetworkConnection instead.
     */
    private void checkIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey(KEY_TARGET_TYPE)) {
                String targetType = bundle.getString(KEY_TARGET_TYPE);
                if (targetType != null) {
                    if (targetType.equals(VALUE_TARGET_TYPE_ACTIVITY)
                            || targetType.equals(VALUE_TARGET_TYPE_URL)) {
                        Log.d(TAG, "handleNotificationTarget called");
                        handleNotificationTarget(intent);
                    } else
                        checkNetworkConnection();
                }
            } else
                checkNetworkConnection();
        } else
            checkNetworkConnection();
    }

    /**
     * The extras are read again from the intent rather than from the bundle checked earlier.
     * targetType is non-null here because checkIntent only calls this after testing it.
     */
    private void handleNotificationTarget(Intent intent) {
        String postId = intent.getStringExtra(KEY_POST_ID);
        String postType = intent.getStringExtra(KEY_POST_TYPE);
        String postBtnText = intent.getStringExtra(KEY_BUTTON_TEXT);
        String targetType = intent.getStringExtra(KEY_TARGET_TYPE);

        switch (targetType) {
            case VALUE_TARGET_TYPE_ACTIVITY:
                // The splash container is swapped for the notification container before any
                // request, so the spinner for the fetch appears in the notification layout.
                layoutNotificationContainer.setVisibility(View.VISIBLE);
                layoutSplashContainer.setVisibility(View.GONE);
                if (postId != null && postType != null) {
                    notifPostId = postId; notifPostType = postType;
                    // The button label falls back to "play now" when the notification carries no
                    // btn_text.
                    notifBtnText = postBtnText != null ? postBtnText : "play now";
                    handleNotifRequestType();
                } else
                    checkNetworkConnection();
                break;
            case VALUE_TARGET_TYPE_URL :
                String url = intent.getStringExtra(KEY_URL);
                if (url != null) {
                    helper.openWeblink(this, url);
                    // finish removes the splash screen once the link is handed off, so going back
                    // does not return here.
                    finish();
                } else
                    checkNetworkConnection();
                break;
        }
    }

    /**
     * Four views register this activity as their click listener. They match the ids handled in
     * onClick: the notification image, the play button, the reload icon and the refresh button.
     */
    private void setupViews(){
        layoutNotificationContainer = findViewById(R.id.layout_notification_container);
        layoutNotifBody = findViewById(R.id.layout_notification_body);
        tvNotifName = findViewById(R.id.tv_notification_name);
        tvNotifSinger = findViewById(R.id.tv_notification_singer);
        ivNotifImage = findViewById(R.id.iv_notification_activity);
        progressNotif = findViewById(R.id.progress_notification_activity);
        layoutNotifImage = findViewById(R.id.layout_notification_image);
        layoutNotifImage.setOnClickListener(this);
        btnNotifPlayNow = findViewById(R.id.btn_notification);
        btnNotifPlayNow.setOnClickListener(this);
        btnNotifReload = findViewById(R.id.iv_notification_reload);
        btnNotifReload.setOnClickListener(this);
        layoutSplashContainer = findViewById(R.id.layout_splash_container);
        progressBar = findViewById(R.id.progress_splash);
        btnRefresh = findViewById(R.id.btn_refresh_network);
        btnRefresh.setOnClickListener(this);
        tvNoNetwork = findViewById(R.id.tv_splash_no_network);
        ivLogo = findViewById(R.id.iv_logo);

    }

    /**
     * The logo scales to full size over animatioDuration while the check runs. A network counts as
     * available when it is connected or still connecting.
     */
    private void checkNetworkConnection() {
        ivLogo.animate().scaleX(1).scaleY(1).setDuration(animatioDuration);
        connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
        isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        if (isConnected)
            getAppDataPage();
        else {
            // Offline: the spinner hides and the no-network text and refresh button appear. The
            // refresh button repeats this test in onClick.
            tvNoNetwork.setVisibility(View.VISIBLE);
            btnRefresh.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The request is asynchronous. Retrofit on Android delivers these callbacks on the main
     * thread, so they can touch views directly.
     */
    private void getAppDataPage() {
        progressBar.setVisibility(View.VISIBLE);
        apiService.getAppPage().enqueue(new Callback<AppPage>() {
            @Override
            public void onResponse(Call<AppPage> call, Response<AppPage> response) {
                Log.d(TAG, "onResponse: " + response.body());
                if (response.body() != null) {
                    // All four settings from the page's acf section are stored before MainActivity
                    // is started. finish then drops the splash screen from the back stack.
                    AppSettingsPref appSettingsPref = new AppSettingsPref(
                            SplashScreenActivity.this);
                    AppPage appPage = response.body();
                    appSettingsPref.
                            storeTopSingers(appPage.getAcf().
                                    getTopSingers());
                    appSettingsPref.
                            storeFullSingers(appPage.getAcf().
                                    getFullSingers());
                    appSettingsPref.
                            storeTopPlaylists(appPage.getAcf().
                                    getTopPlaylists());
                    appSettingsPref.
                            storeBackground(appPage.getAcf().getBackgroundImage());
                    Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // A response without a body, such as a server error, gets the refresh button
                    // as a failure does.
                    progressBar.setVisibility(View.INVISIBLE);
                    btnRefresh.setVisibility(View.VISIBLE);
                    customToast.makeDefaultToast(getResources().
                                    getString(R.string.null_response_message),
                            R.drawable.ic_action_warning_empty, R.color.colorOrange,
                            Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Call<AppPage> call, Throwable t) {
                // A network failure resets the UI like a body-less response: spinner hidden,
                // refresh button shown, warning toast. Pressing refresh re-runs this request.
                Log.d(TAG, "onFailure: " + t.getMessage());
                progressBar.setVisibility(View.INVISIBLE);
                btnRefresh.setVisibility(View.VISIBLE);
                customToast.makeDefaultToast(getResources().
                                getString(R.string.failure_response_message),
                        R.drawable.ic_action_warning_empty, R.color.colorOrange,
                        Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Also called by the reload icon, so a failed fetch can be retried with the same id and type.
     * The spinner shows and the reload icon hides for the duration of each attempt.
     */
    private void handleNotifRequestType() {
        progressNotif.setVisibility(View.VISIBLE); btnNotifReload.setVisibility(View.INVISIBLE);
        switch (notifPostType) {
            case VALUE_TYPE_ALBUM:
                getNotifAlbum();
                break;
            case VALUE_TYPE_MUSIC:
                getNotifMusic();
                break;
            case VALUE_TYPE_VIDEO:
                getNotifVideo();
                break;
            // An unknown post type drops back to the normal startup path, not a fetch.
            default:
                checkNetworkConnection();
                break;
        }
    }

    private void getNotifAlbum() {
        Log.d(TAG, "getNotifAlbum: " + notifPostId);
        // The id string is parsed to an integer for the request, for example "42" becomes 42.
        apiService.getAlbumById(Integer.valueOf(notifPostId)).enqueue(new Callback<Album>() {
            @Override
            public void onResponse(Call<Album> call, Response<Album> response) {
                Log.d(TAG, "onResponse: " + response.body());
                // The spinner is hidden on every response. The reload icon reappears only when the
                // body is null.
                progressNotif.setVisibility(View.GONE);
                btnNotifReload.setVisibility(View.INVISIBLE);
                if (response.body() != null) {
                    // Kept in the album field because openActivity passes this object to the album
                    // screen.
                    album = helper.addResponseToAlbum(response.body());
                    notifPostName = album.getmAlbumNameKu();
                    notifPostSinger = album.getmAlbumSingerNameKu();
                    notifImageUrl = album.getmAlbumCoverUrl();
                    setNotifValuesToView();
                } else {
                    btnNotifReload.setVisibility(View.VISIBLE);
                    customToast.makeDefaultToast(getResources()
                            .getString(R.string.null_response_message),
                            R.drawable.ic_action_warning_empty,
                            R.color.colorOrange, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Album> call, Throwable t) {
                // A failure uses INVISIBLE rather than GONE, so the spinner keeps its layout space
                // while the reload icon is shown.
                progressNotif.setVisibility(View.INVISIBLE);
                btnNotifReload.setVisibility(View.VISIBLE);
                Log.d(TAG, "onFailure: " + t.getMessage());
                customToast.makeDefaultToast(getResources()
                                .getString(R.string.null_response_message),
                        R.drawable.ic_action_warning_empty,
                        R.color.colorOrange, Toast.LENGTH_SHORT);
            }
        });
    }

    private void getNotifVideo() {
        Log.d(TAG, "getNotifVideo: " + notifPostId);
        apiService.getVideoById(Integer.valueOf(notifPostId)).enqueue(new Callback<Video>() {
            @Override
            public void onResponse(Call<Video> call, Response<Video> response) {
                Log.d(TAG, "onResponse: " + response.body());
                progressNotif.setVisibility(View.GONE);
                btnNotifReload.setVisibility(View.INVISIBLE);
                if (response.body() != null) {
                    // Kept in the video field because openActivity puts it into the VideoActivity
                    // intent under "video".
                    video = helper.addResponseToVideo(response.body());
                    notifPostName = video.getmVideoName();
                    notifPostSinger = video.getmVideoSingerName();
                    notifImageUrl = video.getmVideoPosterUrl();
                    setNotifValuesToView();
                } else {
                    btnNotifReload.setVisibility(View.VISIBLE);
                    customToast.makeDefaultToast(getResources()
                                    .getString(R.string.null_response_message),
                            R.drawable.ic_action_warning_empty,
                            R.color.colorOrange, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Video> call, Throwable t) {
                progressNotif.setVisibility(View.INVISIBLE);
                btnNotifReload.setVisibility(View.VISIBLE);
                Log.d(TAG, "onFailure: " + t.getMessage());
                customToast.makeDefaultToast(getResources()
                                .getString(R.string.null_response_message),
                        R.drawable.ic_action_warning_empty,
                        R.color.colorOrange, Toast.LENGTH_SHORT);
            }
        });
    }

    private void getNotifMusic() {
        Log.d(TAG, "getNotifMusic: " + notifPostId);
        apiService.getMusicById(Integer.valueOf(notifPostId)).enqueue(new Callback<Music>() {
            @Override
            public void onResponse(Call<Music> call, Response<Music> response) {
                Log.d(TAG, "onResponse: " + response.body());
                progressNotif.setVisibility(View.GONE);
                btnNotifReload.setVisibility(View.INVISIBLE);
                if (response.body() != null) {
                    // The track is not stored in a field. Instead, a one-item list is pushed into
                    // the player playlist at index 0 with type "music". MusicActivity is later
                    // started with no extras, so this playlist update is how this screen passes
                    // the track on.
                    Music music = helper.addResponseToMusic(response.body());
                    notifPostName = music.getmMusicName();
                    notifPostSinger = music.getmMusicSinger();
                    notifImageUrl = music.getmMusicCoverUrl();
                    ArrayList<Music> musicArrayList = new ArrayList<>();
                    musicArrayList.add(music);
                    helper.updatePlayerPlaylist(SplashScreenActivity.this,
                            musicArrayList, 0, VALUE_TYPE_MUSIC);
                    setNotifValuesToView();
                } else {
                    btnNotifReload.setVisibility(View.VISIBLE);
                    customToast.makeDefaultToast(getResources()
                            .getString(R.string.null_response_message),
                            R.drawable.ic_action_warning_empty,
                            R.color.colorOrange, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Music> call, Throwable t) {
                progressNotif.setVisibility(View.INVISIBLE);
                btnNotifReload.setVisibility(View.VISIBLE);
                Log.d(TAG, "onFailure: " + t.getMessage());
                customToast.makeDefaultToast(getResources()
                                .getString(R.string.null_response_message),
                        R.drawable.ic_action_warning_empty,
                        R.color.colorOrange, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Hides the splash progress bar, shows the panel body and fills it from the notif* fields.
     * Picasso shows a transparent placeholder colour until the image loads into ivNotifImage.
     */
    private void setNotifValuesToView() {
        progressBar.setVisibility(View.GONE);
        layoutNotifBody.setVisibility(View.VISIBLE);
        tvNotifName.setText(notifPostName);
        tvNotifSinger.setText(notifPostSinger);
        btnNotifPlayNow.setText(notifBtnText);
        Picasso.get().load(notifImageUrl)
                .placeholder(R.color.colorWhiteTransparentLight)
                .into(ivNotifImage);
    }

    /**
     * Branches on the same notifPostType used to pick the fetch, so each type opens the screen for
     * the object it fetched. Album and video use the stored fields, while music relies on the
     * playlist queued earlier.
     */
    private void openActivity() {
        switch (notifPostType) {
            case VALUE_TYPE_MUSIC :
                Intent intentMusic = new Intent(this, MusicActivity.class);
                startActivity(intentMusic);
                break;
            case VALUE_TYPE_ALBUM:
                helper.openAlbumActivity(this, album);
                break;
            case VALUE_TYPE_VIDEO:
                Intent intentVideo = new Intent(this, VideoActivity.class);
                intentVideo.putExtra("video", video);
                startActivity(intentVideo);
                break;
        }
        // Runs after whichever case matched, so the splash screen never stays under the opened
        // screen.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh_network :
                // Repeats the connectivity test from checkNetworkConnection, but without the logo
                // animation. The offline text and button are hidden before the app-page request
                // starts again.
                connectivityManager = (ConnectivityManager)
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                networkInfo = connectivityManager.getActiveNetworkInfo();
                isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
                if (isConnected) {
                    tvNoNetwork.setVisibility(View.GONE);
                    btnRefresh.setVisibility(View.GONE);
                    getAppDataPage();
                } else
                    customToast.makeDefaultToast(getResources()
                                    .getString(R.string.no_internet_connection),
                            R.drawable.ic_signal_wifi_off, R.color.colorGray,
                            Toast.LENGTH_SHORT);
                break;
            // Tapping the cover image and tapping the button both lead to openActivity.
            case R.id.layout_notification_image:
            case R.id.btn_notification :
                openActivity();
                break;
            // Retries the fetch for the stored notification id and type.
            case R.id.iv_notification_reload:
                handleNotifRequestType();
                break;
        }
    }
}
