package org.ixratec.app;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.ixratec.app.database.DataBase;
import org.ixratec.app.model.User;
import org.ixratec.app.model.UserPlaylist;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A user of its own for a test that changes a user's data: registered on the site, given acf
 * fields there, and stored on the device the way the app's log in stores it (AppSettingsPref
 * state 1 and user id, a row in the user table).
 */
public final class TestUser {

    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final Gson GSON = new Gson();

    public final int id;
    public final String name;
    public final String email;
    public final String password = "pass1234";

    private TestUser(int id, String name) {
        this.id = id;
        this.name = name;
        this.email = name + "@test.example";
    }

    /** Registers a new user with a unique name on the site. */
    public static TestUser register() {
        String name = "t" + System.currentTimeMillis() + "x" + COUNT.incrementAndGet();
        JsonObject body = new JsonObject();
        body.addProperty("username", name);
        body.addProperty("password", "pass1234");
        body.addProperty("email", name + "@test.example");
        JsonObject user = request("POST", "/wp-json/wp/v2/users/register", null, body.toString());
        return new TestUser(user.get("id").getAsInt(), name);
    }

    /** Registers a user, sets the given acf fields on the site and logs it in on the device. */
    public static TestUser loggedIn(Context context, Map<String, String> fields) {
        TestUser user = register();
        if (!fields.isEmpty()) {
            JsonObject body = new JsonObject();
            body.add("fields", GSON.toJsonTree(fields));
            request("POST", "/wp-json/acf/v3/users/" + user.id, user.auth(), body.toString());
        }
        user.storeLocally(context);
        return user;
    }

    private void storeLocally(Context context) {
        JsonObject acf = acf();
        User local = new User();
        local.setmUser_id(id);
        local.setmUser_username(name);
        local.setmUser_password(password);
        local.setmUser_email(email);
        local.setmUser_first_name(acf.get("first_name").getAsString());
        local.setmUser_last_name(acf.get("last_name").getAsString());
        local.setmUser_image_url(App.DEFAULT_ARTIST_PROFILE_IMAGE_URL);
        local.setmUser_liked_musics(acf.get("liked_musics").getAsString());
        local.setmUser_liked_videos(acf.get("liked_videos").getAsString());
        local.setmUser_liked_albums(acf.get("liked_albums").getAsString());
        local.setmUser_marked_artist(acf.get("marked_artists").getAsString());
        local.setmUser_playlist(acf.get("playlists").getAsString());
        new DataBase(context).saveUser(local);
        AppSettingsPref pref = new AppSettingsPref(context);
        pref.updateUserState(1);
        pref.storeCurrentUserId(id);
    }

    /** The user's acf fields as the site holds them now. */
    public JsonObject acf() {
        return request("GET", "/wp-json/acf/v3/users/" + id, null, null).getAsJsonObject("acf");
    }

    /** The user's playlists as the site holds them now (the acf "playlists" JSON text). */
    public List<UserPlaylist> sitePlaylists() {
        return GSON.fromJson(acf().get("playlists").getAsString(), new TypeToken<List<UserPlaylist>>() {
        }.getType());
    }

    public String auth() {
        return "Basic " + Base64.getEncoder().encodeToString((name + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    /** A call to the site (path after the site URL) as JSON object; fails on an error status. */
    public static JsonObject request(String method, String path, String auth, String json) {
        return send(method, path, auth, json).getAsJsonObject();
    }

    /** A call to the site, its answer as JSON (object or list); fails on an error status. */
    public static JsonElement send(String method, String path, String auth, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("site.url") + path).openConnection();
            connection.setRequestMethod(method);
            if (auth != null) connection.setRequestProperty("Authorization", auth);
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            }
            String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            if (status >= 400) throw new AssertionError(method + " " + path + ": " + status + " " + text);
            return GSON.fromJson(text, JsonElement.class);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
