package org.ixratec.app;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.ixratec.app.database.DataBase;
import org.ixratec.app.model.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A user of its own on the stand-in site, registered through users/register with a unique name,
 * and logged in on the device by storing what the app's login (DialogLogin) stores: user state 1,
 * the current user id and the user's row. Also reads the site's state over plain HTTP.
 */
public final class SiteAccount {

    private static int serial;

    public final int id;
    public final String username;
    public final String password = "pass1234";

    private SiteAccount(int id, String username) {
        this.id = id;
        this.username = username;
    }

    public static SiteAccount registerAndLogIn(Context context) {
        String name = "player" + System.nanoTime() + (serial++);
        JsonObject body = new JsonObject();
        body.addProperty("username", name);
        body.addProperty("password", "pass1234");
        body.addProperty("email", name + "@example.com");
        JsonObject answer = request("POST", "/wp-json/wp/v2/users/register", body.toString()).getAsJsonObject();
        SiteAccount account = new SiteAccount(answer.get("id").getAsInt(), name);

        JsonObject acf = answer.getAsJsonObject("acf");
        AppSettingsPref pref = new AppSettingsPref(context);
        pref.updateUserState(1);
        pref.storeCurrentUserId(account.id);
        User user = new User();
        user.setmUser_id(account.id);
        user.setmUser_username(answer.get("name").getAsString());
        user.setmUser_password(account.password);
        user.setmUser_email(answer.get("user_email").getAsString());
        user.setmUser_first_name(acf.get("first_name").getAsString());
        user.setmUser_last_name(acf.get("last_name").getAsString());
        user.setmUser_image_url(answer.getAsJsonObject("avatar_urls").get("96").getAsString());
        user.setmUser_liked_musics(acf.get("liked_musics").getAsString());
        user.setmUser_liked_videos(acf.get("liked_videos").getAsString());
        user.setmUser_liked_albums(acf.get("liked_albums").getAsString());
        user.setmUser_marked_artist(acf.get("marked_artists").getAsString());
        user.setmUser_playlist(acf.get("playlists").getAsString());
        new DataBase(context).saveUser(user);
        return account;
    }

    /** The user's acf fields as the site holds them now. */
    public JsonObject siteFields() {
        return get("/wp-json/acf/v3/users/" + id).getAsJsonObject("acf");
    }

    /** A GET on the site, path from the site root. */
    public static JsonObject get(String path) {
        return request("GET", path, null).getAsJsonObject();
    }

    /** A GET on the site that answers a list. */
    public static JsonArray list(String path) {
        return request("GET", path, null).getAsJsonArray();
    }

    private static JsonElement request(String method, String path, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("site.url") + path).openConnection();
            connection.setRequestMethod(method);
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            in.close();
            String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            if (code >= 400) throw new AssertionError(method + " " + path + " -> " + code + " " + text);
            return new Gson().fromJson(text, JsonElement.class);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
