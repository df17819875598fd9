/*
 * A wrapper over one private SharedPreferences file that holds a user state, a current user id, a
 * main-activity-running flag, a background image URL and four lists of ids. Each list is saved as
 * one comma-joined string. storeSingersId leaves a trailing comma, and loadSingersId gives the
 * items back as strings. The top singers, full singers and top playlists pairs put commas only
 * between items and parse the items back to Integer. Every write uses apply(), so a value is
 * readable through this file at once, while the disk write finishes in the background.
 */
package org.ixratec.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AppSettingsPref {

    private static final String KEY_MUSIC_SINGERS_ID = "music_singers_id";
    private static final String KEY_MAIN_ACTIVITY_STATE = "main_activity_state";
    private static final String KEY_TOP_SINGERS = "top_singers";
    private static final String KEY_FULL_SINGERS = "full_singers";
    private static final String KEY_TOP_PLAYLISTS = "top_playlists";
    private static final String KEY_BACKGROUND = "background_image";
    private static final String KEY_USER_STATE = "user_state";
    private static final String KEY_CURRENT_USER_ID = "current_user_id";
    private static final String APP_SETTINGS_PREF_NAME = "org.ixratec.APP_SETTINGS_PREF";


    /**
     * Every method of this object reads and writes this single preferences file.
     */
    private SharedPreferences sharedPreferences;

    public AppSettingsPref(Context context) {
        sharedPreferences = context.getSharedPreferences(APP_SETTINGS_PREF_NAME,
                Context.MODE_PRIVATE);
    }

    public void updateUserState(int state) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_USER_STATE, state);
        editor.apply();
    }

    public int loadUserState() {
        // Returns 101 until updateUserState has stored a value.
        return sharedPreferences.getInt(KEY_USER_STATE, 101);
    }


    public void storeCurrentUserId(int userId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_CURRENT_USER_ID, userId);
        editor.apply();
    }

    public int loadCurrentUserId() {
        // Returns 9999 until storeCurrentUserId has stored a value.
        return sharedPreferences.getInt(KEY_CURRENT_USER_ID, 9999);
    }


    /**
     * Every id is followed by a comma, for example [3, 7] is stored as "3,7,", and an empty list
     * is stored as "".
     */
    public void storeSingersId(List<Integer> list) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            ids.append(list.get(i)).append(",");
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_MUSIC_SINGERS_ID, ids.toString());
        editor.apply();
    }

    public List<String> loadSingersId() {
        String string = sharedPreferences.getString(KEY_MUSIC_SINGERS_ID, "");
        // split drops trailing empty strings, so "3,7," gives ["3", "7"], but the default "" gives
        // [""], a one-item list holding an empty string. Wrapping in ArrayList makes the result
        // modifiable.
        return new ArrayList<>(Arrays.asList(string.split(",")));
    }

    public void storeMainActivityState(boolean state) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_MAIN_ACTIVITY_STATE, state);
        editor.apply();
    }

    public boolean isMainActivityRunning() {
        // Defaults to false when nothing has been stored.
        return sharedPreferences.getBoolean(KEY_MAIN_ACTIVITY_STATE, false);
    }


    public void storeTopSingers(List<Integer> list) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        StringBuilder builder = new StringBuilder();
        // The hasNext check puts a comma only between items, so [3, 7] becomes "3,7" and an empty
        // list becomes "".
        for (Iterator<Integer> iterator = list.iterator(); iterator.hasNext(); ) {
            Integer id = iterator.next();
            builder.append(id);
            if (iterator.hasNext()) {
                builder.append(",");
            }
        }
        editor.putString(KEY_TOP_SINGERS, builder.toString());
        editor.apply();
    }

    /**
     * Returns an empty list when nothing, or an empty list, was stored. Every comma-separated item
     * goes through Integer.valueOf, so the stored string must hold only integers.
     */
    public List<Integer> loadTopSingers() {
        List<Integer> list = new ArrayList<>();

        String string = sharedPreferences.getString(KEY_TOP_SINGERS, null);
        if (string != null && !string.isEmpty()) {
            List<String> items = Arrays.asList(string.split(","));
            for (int i = 0; i < items.size(); i++) {
                list.add(Integer.valueOf(items.get(i)));
            }
        }

        return list;
    }

    /**
     * Uses the same comma-between-items format as storeTopSingers, under its own key.
     */
    public void storeFullSingers(List<Integer> list) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        StringBuilder builder = new StringBuilder();
        for (Iterator<Integer> iterator = list.iterator(); iterator.hasNext(); ) {
            Integer id = iterator.next();
            builder.append(id);
            if (iterator.hasNext()) {
                builder.append(",");
            }
        }
        editor.putString(KEY_FULL_SINGERS, builder.toString());
        editor.apply();
    }

    public List<Integer> loadFullSingers() {
        List<Integer> list = new ArrayList<>();

        String string = sharedPreferences.getString(KEY_FULL_SINGERS, null);
        // An absent key and the "" written for an empty list both give an empty list, and "3,7"
        // gives [3, 7]. An item that is not an integer makes Integer.valueOf throw
        // NumberFormatException.
        if (string != null && !string.isEmpty()) {
            List<String> items = Arrays.asList(string.split(","));
            for (int i = 0; i < items.size(); i++) {
                list.add(Integer.valueOf(items.get(i)));
            }
        }

        return list;
    }

    /**
     * Uses the same format as storeTopSingers, so loadTopPlaylists can parse it back.
     */
    public void storeTopPlaylists(List<Integer> list) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        StringBuilder builder = new StringBuilder();
        for (Iterator<Integer> iterator = list.iterator(); iterator.hasNext(); ) {
            Integer id = iterator.next();
            builder.append(id);
            if (iterator.hasNext()) {
                builder.append(",");
            }
        }
        editor.putString(KEY_TOP_PLAYLISTS, builder.toString());
        editor.apply();
    }

    public List<Integer> loadTopPlaylists() {
        List<Integer> list = new ArrayList<>();

        String string = sharedPreferences.getString(KEY_TOP_PLAYLISTS, null);
        // Parses exactly as loadFullSingers does, for example "5,9" gives [5, 9].
        if (string != null && !string.isEmpty()) {
            List<String> items = Arrays.asList(string.split(","));
            for (int i = 0; i < items.size(); i++) {
                list.add(Integer.valueOf(items.get(i)));
            }
        }

        return list;
    }

    public void storeBackground(String url) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Passing null to putString removes the key, so loadBackground then returns null again.
        editor.putString(KEY_BACKGROUND, url);
        editor.apply();
    }

    public String loadBackground() {
        // Returns null when no URL has been stored.
        return sharedPreferences.getString(KEY_BACKGROUND, null);
    }


}
