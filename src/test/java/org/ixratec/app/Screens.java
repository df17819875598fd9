package org.ixratec.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpServer;

import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Hashtag;
import org.ixratec.app.view.activity.ArtistHashtagActivity;
import org.ixratec.app.view.activity.MainActivity;
import org.ixratec.app.view.activity.SplashScreenActivity;
import org.ixratec.app.view.custom.DialogLogin;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Small steps the tests share: screens, list items, popups, images, toasts, a GET on the site. */
public final class Screens {

    private Screens() {
    }

    /**
     * Starts the app from its launcher activity as a new user does and returns MainActivity, opened
     * with the intent the splash started it with (the app page is stored by then).
     */
    public static MainActivity launch() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Wait.until(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Launches the app and taps the home view that opens the given screen; returns that screen. */
    public static <T extends Activity> T openFromHome(int view, Class<T> screen) {
        MainActivity main = launch();
        main.getSupportFragmentManager().findFragmentByTag("home").getView().findViewById(view).performClick();
        return Robolectric.buildActivity(screen, started(main, screen)).setup().get();
    }

    /** A hashtag page as the hashtags sheet opens it: the site's hashtag as the "hashtag" extra. */
    public static ArtistHashtagActivity hashtagPage(int hashtagId) {
        Hashtag hashtag = new HelperMethods().addResponseToHashtag(
                new Gson().fromJson(get("/wp-json/wp/v2/artists/" + hashtagId), Hashtag.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtistHashtagActivity.class);
        intent.putExtra("hashtag", hashtag);
        return Robolectric.buildActivity(ArtistHashtagActivity.class, intent).setup().get();
    }

    /** The next activity the given one started, checked to be of the given class. */
    public static Intent started(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", next != null);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The laid-out row of a list at a position (scrolled to), as the user would tap it. */
    public static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Wait.until(() -> list.findViewHolderForAdapterPosition(position) != null || relayout(list));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder.itemView;
    }

    private static boolean relayout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(Math.max(list.getWidth(), 1080), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(list.getHeight(), 1920), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + list.getMeasuredWidth(),
                list.getTop() + list.getMeasuredHeight());
        return false;
    }

    /** Checks that the login dialog is shown now, and closes it. */
    public static void closeLoginDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no login dialog", dialog instanceof DialogLogin);
        assertTrue(dialog.isShowing());
        dialog.dismiss();
    }

    /** Taps a view that opens a popup menu, then picks the given item of that popup. */
    public static void choose(View button, int item) {
        button.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue("no popup shown", popup != null && shadowOf(popup).isShowing());
        MenuItem menuItem = popup.getMenu().findItem(item);
        assertTrue("no such item in the popup", menuItem != null);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menuItem);
        popup.dismiss();
    }

    public static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the given view in every row of a list, in list order. */
    public static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            texts.add(text(item(list, i), id));
        }
        return texts;
    }

    /** Taps the shown load-more button: the list grows to total and the button goes for good. */
    public static void loadLastPage(View loadMore, RecyclerView list, int total) {
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        Wait.until(() -> count(list) == total);
        assertEquals(View.GONE, loadMore.getVisibility());
    }

    /**
     * Taps the shown load-more button with the site down: the request fails, the spinner stops and
     * the button comes back, to be tapped anew once the site is up again.
     */
    public static void loadMoreFails(View loadMore, View progress) {
        SiteServerListener.down();
        try {
            loadMore.performClick();
            Wait.until(() -> loadMore.getVisibility() == View.VISIBLE);
        } finally {
            SiteServerListener.up();
        }
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }

    /**
     * Picasso hands its results over after a short delay on its own thread, which the paused
     * Robolectric clock would hold back: the clock is moved on until the image is there.
     */
    public static void waitForImage(ImageView image) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (image.getDrawable() != null
                    && image.getDrawable().getClass().getName().equals("com.squareup.picasso.PicassoDrawable")) {
                return;
            }
            sleep();
        }
        throw new AssertionError("image not loaded in time");
    }

    /** Text of the latest CustomToast.makeDefaultToast toast, or null while there is none. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) return null;
        TextView text = toast.getView().findViewById(R.id.tv_default_toast_text);
        return text == null ? null : text.getText().toString();
    }

    /** A GET on the site (path after the site URL), as JSON. */
    public static JsonElement get(String path) {
        return TestUser.send("GET", path, null, null);
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Stops the site and answers on its port instead: a request whose path contains pathPart gets
     * status and body, any other an empty JSON list. Stop the returned server, then call
     * SiteServerListener.up().
     */
    public static HttpServer siteAnswers(String pathPart, int status, String body) throws IOException {
        SiteServerListener.down();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1",
                URI.create(System.getProperty("site.url")).getPort()), 0);
        server.createContext("/", exchange -> {
            boolean match = exchange.getRequestURI().getPath().contains(pathPart);
            byte[] bytes = (match ? body : "[]").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(match ? status : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }
}
