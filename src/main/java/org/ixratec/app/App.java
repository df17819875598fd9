/*
 * An Application subclass that, when the process starts, registers two notification channels and
 * installs a process-wide Picasso instance that downloads images through the OkHttp client from
 * HelperMethods. It also lazily creates one HttpProxyCacheServer per application and hands that
 * same instance to every caller of getProxy. The channel ids and the REST and image URLs are
 * public constants; MyFirebaseMessagingService posts to DEFAULT_CHANNEL_ID. Every URL is built
 * from SITE_URL, which is read from the "site.url" system property, with a fallback when that
 * property is unset.
 */
package org.ixratec.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.danikula.videocache.HttpProxyCacheServer;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;

import org.ixratec.app.helper.HelperMethods;

public class App extends Application {


    public static final int BACKGROUND_BLUR_RADIUS = 25;

    public static final String DEFAULT_CHANNEL_ID = "default_channel";
    public static final String DEFAULT_CHANNEL_NAME = "Notifications";
    public static final String DEFAULT_CHANNEL_DESCRIPTION = "default notiofications channel";

    public static final String PLAYER_CHANNEL_ID = "player_channel";
    public static final String PLAYER_CHANNEL_NAME = "Music Player";
    public static final String PLAYER_CHANNEL_DESCRIPTION = "music player notiofication channel";

    /**
     * Evaluated once at class initialization, so changing the system property afterwards changes
     * neither this value nor the URLs derived from it.
     */
    public static final String SITE_URL = System.getProperty("site.url", "https://musicsite.example");
    /**
     * Both REST roots end with a slash, so relative endpoint paths can be appended directly.
     */
    public static final String BASE_URL = SITE_URL + "/wp-json/wp/v2/";
    public static final String BASE_URL_ACF = SITE_URL + "/wp-json/acf/v3/";

    public static final String DEFAULT_MUSIC_COVER_URL = SITE_URL + "/wp-content/uploads/2019/07/no_cover.jpg";
    public static final String DEFAULT_ARTIST_PROFILE_IMAGE_URL = SITE_URL + "/wp-content/uploads/2019/08/default_profile.jpg";
    public static final String DEFAULT_ARTIST_COVER_URL = SITE_URL + "/wp-content/uploads/2019/08/default_artists_cover.jpg";
    public static final String DEFAULT_POSTER_URL = SITE_URL + "/wp-content/uploads/2019/08/poster.jpg";

    /**
     * Stays null until the first getProxy call.
     */
    private HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        // Channels are created here because Application.onCreate runs before any activity or
        // service of the app, so both channel ids exist before anything posts to them.
        createNotificationChannels();
        setUpTrustPicasso();
    }

    public static HttpProxyCacheServer getProxy(Context context) {
        // The cast only succeeds when the manifest names App as the application class; any other
        // Application type throws ClassCastException.
        App app = (App) context.getApplicationContext();
        // The first call builds the server and stores it in the field, and later calls return that
        // stored instance.
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer(this);
    }

    private void setUpTrustPicasso() {
        OkHttpClient client = new HelperMethods().getClient();
        Picasso picasso = new Picasso.Builder(this)
                .listener(new Picasso.Listener() {
                    @Override
                    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                        // Failures are only logged at debug level.
                        Log.d("TrustPicasso", "onImageLoadFailed: " + e.getMessage());
                    }
                })
                .downloader(new OkHttp3Downloader(client))
                .build();
        // Picasso throws IllegalStateException if a singleton already exists, so this has to run
        // before any code first asks Picasso for its instance.
        Picasso.setSingletonInstance(picasso);


    }

    private void createNotificationChannels() {
        // Channels exist only from Android O, and older versions ignore channel ids, so nothing is
        // needed below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            //Player Channel
            NotificationChannel playerChannel = new NotificationChannel(
                    PLAYER_CHANNEL_ID,
                    PLAYER_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH
            );

            // The player channel has high importance but no lights or vibration.
            playerChannel.enableLights(false);
            playerChannel.enableVibration(false);
            playerChannel.setDescription(PLAYER_CHANNEL_DESCRIPTION);
            playerChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);


            //Default Channel
            NotificationChannel defaultChannel = new NotificationChannel(
                    DEFAULT_CHANNEL_ID,
                    DEFAULT_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            defaultChannel.enableLights(true);
            defaultChannel.enableVibration(false);
            defaultChannel.setDescription(DEFAULT_CHANNEL_DESCRIPTION);
            defaultChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);


            // Creating a channel whose id already exists does not reset the importance the user
            // may have changed.
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(playerChannel);
            manager.createNotificationChannel(defaultChannel);
        }
    }

}
