package org.ixratec.app;

import android.app.Activity;
import android.content.Context;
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.ixratec.app.database.DataBase;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Hashtag;
import org.ixratec.app.model.User;
import org.ixratec.app.view.activity.ArtistHashtagActivity;
import org.ixratec.app.view.activity.MainActivity;
import org.ixratec.app.view.activity.SplashScreenActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Small steps the browse tests share: list items, images, toasts, the site, a logged-in user. */
public final class Screens {

    private static final AtomicInteger USERS = new AtomicInteger();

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

    /** Text of the latest CustomToast.makeDefaultToast toast. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        assertTrue("no toast", toast != null);
        return ((TextView) toast.getView().findViewById(R.id.tv_default_toast_text)).getText().toString();
    }

    /** A GET on the site (path after the site URL), as JSON. */
    public static JsonElement get(String path) {
        return new JsonParser().parse(request("GET", path, null, null));
    }

    /**
     * Registers a new user on the site and stores it as the app's own login does (user state 1,
     * current user id, the user row), so the app starts logged in.
     */
    public static User logIn(Context context) {
        String name = "browse" + System.nanoTime() + USERS.incrementAndGet();
        String password = "secret1";
        String body = "{\"username\":\"" + name + "\",\"password\":\"" + password + "\",\"email\":\"" + name + "@example.org\"}";
        JsonObject site = new JsonParser().parse(request("POST", "/wp-json/wp/v2/users/register", body, null)).getAsJsonObject();
        JsonObject acf = site.getAsJsonObject("acf");
        User user = new User();
        user.setmUser_id(site.get("id").getAsInt());
        user.setmUser_username(site.get("name").getAsString());
        user.setmUser_password(password);
        user.setmUser_email(site.get("user_email").getAsString());
        user.setmUser_first_name(acf.get("first_name").getAsString());
        user.setmUser_last_name(acf.get("last_name").getAsString());
        user.setmUser_liked_musics(acf.get("liked_musics").getAsString());
        user.setmUser_liked_videos(acf.get("liked_videos").getAsString());
        user.setmUser_liked_albums(acf.get("liked_albums").getAsString());
        user.setmUser_marked_artist(acf.get("marked_artists").getAsString());
        user.setmUser_playlist(acf.get("playlists").getAsString());
        AppSettingsPref pref = new AppSettingsPref(context);
        pref.updateUserState(1);
        pref.storeCurrentUserId(user.getmUser_id());
        new DataBase(context).saveUser(user);
        return user;
    }

    private static String request(String method, String path, String body, String auth) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("site.url") + path).openConnection();
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
