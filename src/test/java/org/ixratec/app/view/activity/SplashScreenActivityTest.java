/*
 * Tests the splash screen's startup paths. A normal start loads the app page into AppSettingsPref
 * and moves on to MainActivity; being offline or getting a server error instead shows a refresh
 * button that retries. A start carrying push extras shows a preview of a song, video or album
 * whose button or image opens the matching screen, and a url target opens the browser at once. The
 * network state is changed through the shadow ConnectivityManager, and a failing site is served by
 * Screens.siteAnswers, after which the normal site must be restored.
 */
package org.ixratec.app.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.R;
import org.ixratec.app.Screens;
import org.ixratec.app.SiteServerListener;
import org.ixratec.app.Wait;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.model.Music;
import org.ixratec.app.model.Video;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void startLoadsTheAppPageAndOpensMain() {
        // Keeps the shadow so the started intent can be read once the splash finishes.
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SplashScreenActivity splash = controller.get();
        ShadowActivity shadow = shadowOf(splash);
        Wait.until(splash::isFinishing);

        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        AppSettingsPref pref = new AppSettingsPref(splash);
        // Each list from the app page must be stored in preferences before main opens.
        assertFalse(pref.loadTopSingers().isEmpty());
        assertFalse(pref.loadFullSingers().isEmpty());
        assertFalse(pref.loadTopPlaylists().isEmpty());
        // The background is stored as a URL on the site under test.
        assertTrue(pref.loadBackground().startsWith(System.getProperty("site.url")));
        // With no push extras the notification preview stays hidden.
        assertEquals(View.GONE, splash.findViewById(R.id.layout_notification_container).getVisibility());
    }

    @Test
    public void emptyListsOfTheAppPageLoadBackEmpty() {
        // Stores empty lists in preferences and reads them back; each must load back empty.
        AppSettingsPref pref = new AppSettingsPref(RuntimeEnvironment.getApplication());
        pref.storeTopSingers(new ArrayList<>());
        pref.storeFullSingers(new ArrayList<>());
        pref.storeTopPlaylists(new ArrayList<>());
        assertTrue(pref.loadTopSingers().isEmpty());
        assertTrue(pref.loadFullSingers().isEmpty());
        assertTrue(pref.loadTopPlaylists().isEmpty());
    }

    @Test
    public void offlineShowsRefreshWhichRetriesOnceTheNetworkIsBack() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the live network info so it can be restored later in the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the splash see itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TextView noNetwork = splash.findViewById(R.id.tv_splash_no_network);
        View refresh = splash.findViewById(R.id.btn_refresh_network);
        assertEquals(View.VISIBLE, noNetwork.getVisibility());
        assertEquals(splash.getString(R.string.no_internet_connection), noNetwork.getText().toString());
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // While refresh shows, the progress bar is invisible rather than gone.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.progress_splash).getVisibility());

        // Still offline: Refresh says so and stays on the splash.
        refresh.performClick();
        assertEquals(splash.getString(R.string.no_internet_connection), Screens.toastText());
        assertFalse(splash.isFinishing());
        assertEquals(View.VISIBLE, refresh.getVisibility());

        // Putting the saved network info back lets the next refresh pass and load the app page.
        shadowOf(cm).setActiveNetworkInfo(online);
        refresh.performClick();
        // The offline message hides as soon as the retry starts.
        assertEquals(View.GONE, noNetwork.getVisibility());
        Wait.until(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(new AppSettingsPref(splash).loadTopSingers().isEmpty());
    }

    @Test
    public void aServerErrorOnTheAppPageShowsRefreshWhichRetries() throws Exception {
        SplashScreenActivity splash;
        // Serves a 500 with an error body for pages/5920, the app page request, while the activity
        // starts.
        HttpServer site = Screens.siteAnswers("pages/5920", 500, "{\"code\":\"internal_server_error\"}");
        try {
            splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            View refresh = splash.findViewById(R.id.btn_refresh_network);
            Wait.until(() -> refresh.getVisibility() == View.VISIBLE);
            assertEquals(View.INVISIBLE, splash.findViewById(R.id.progress_splash).getVisibility());
            assertEquals(splash.getString(R.string.null_response_message), Screens.toastText());
        } finally {
            site.stop(0);
            SiteServerListener.up();
        }
        // With the site back, refresh loads the app page and the splash moves on to main.
        splash.findViewById(R.id.btn_refresh_network).performClick();
        Wait.until(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushPreviewOfASongShowsItAndPlaysIt() {
        // Target "activity" for music post 1001 with no button text, so the button shows its
        // default label.
        SplashScreenActivity splash = startWithPush("activity", "1001", "music", null);
        TextView name = splash.findViewById(R.id.tv_notification_name);
        // The preview fills in asynchronously, and a non-empty name marks it as loaded.
        Wait.until(() -> name.getText().length() > 0);

        assertEquals(View.VISIBLE, splash.findViewById(R.id.layout_notification_container).getVisibility());
        // The preview replaces the normal splash layout rather than sitting on top of it.
        assertEquals(View.GONE, splash.findViewById(R.id.layout_splash_container).getVisibility());
        assertEquals("باران", name.getText().toString());
        assertEquals("آرش نیک‌نام", ((TextView) splash.findViewById(R.id.tv_notification_singer)).getText().toString());
        TextView button = splash.findViewById(R.id.btn_notification);
        assertEquals("play now", button.getText().toString());
        ImageView cover = splash.findViewById(R.id.iv_notification_activity);
        Screens.waitForImage(cover);

        // Play now queues only this song at index 0, opens the player and finishes the splash.
        button.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        DataBase db = new DataBase(splash);
        ArrayList<Music> queue = db.getCurrentPlaylistMusics();
        assertEquals(1, queue.size());
        assertEquals(1001, queue.get(0).getmMusicId());
        assertEquals(0, db.getCurrentPlaylistIndex());
    }

    @Test
    public void pushPreviewOfAVideoOrAnAlbumOpensItsScreenAndALinkOpensTheBrowser() {
        // When btn_text is given, the button shows that text.
        SplashScreenActivity splash = startWithPush("activity", "2003", "video", "watch");
        TextView name = splash.findViewById(R.id.tv_notification_name);
        Wait.until(() -> name.getText().length() > 0);
        TextView button = splash.findViewById(R.id.btn_notification);
        assertEquals("watch", button.getText().toString());
        assertFalse(((TextView) splash.findViewById(R.id.tv_notification_singer)).getText().toString().isEmpty());
        // Tapping the image, not only the button, opens the post; a video goes to VideoActivity
        // with its Video object as an extra.
        splash.findViewById(R.id.layout_notification_image).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Integer.valueOf(2003), ((Video) next.getSerializableExtra("video")).getmVideoId());
        assertTrue(splash.isFinishing());

        // An album opens AlbumActivity with its id and the name shown in the preview.
        splash = startWithPush("activity", "3002", "album", "listen");
        TextView albumName = splash.findViewById(R.id.tv_notification_name);
        Wait.until(() -> albumName.getText().length() > 0);
        assertEquals("listen", ((TextView) splash.findViewById(R.id.btn_notification)).getText().toString());
        splash.findViewById(R.id.btn_notification).performClick();
        next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3002, next.getIntExtra("id", 0));
        assertEquals(albumName.getText().toString(), next.getStringExtra("name"));
        assertTrue(splash.isFinishing());

        // Target "url" skips the preview: the splash opens the url as a VIEW intent and is already
        // finishing after setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        intent.putExtra("target", "url");
        intent.putExtra("url", "https://example.org/news");
        splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse("https://example.org/news"), next.getData());
        assertTrue(splash.isFinishing());
    }

    /**
     * Builds a splash intent whose push extras are all strings, the id included; btn_text is left
     * out when null so the screen uses its own label.
     */
    private static SplashScreenActivity startWithPush(String target, String id, String postType, String buttonText) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        intent.putExtra("target", target);
        intent.putExtra("id", id);
        intent.putExtra("post_type", postType);
        if (buttonText != null) {
            intent.putExtra("btn_text", buttonText);
        }
        return Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
    }
}
