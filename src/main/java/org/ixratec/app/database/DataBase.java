/*
 * Wraps the app's SQLite file with typed read and write methods for three tables: the user record,
 * the user's playlists, and a current-playlist row that tells the player what to play. onCreate
 * builds all three tables in one transaction when the file is first created. Reads copy cursor
 * columns into model objects, and writes fill ContentValues from model getters. Every
 * current-playlist method targets the row whose id is 0, so insertCurrentPlaylistDefaultRow must
 * run, for example after hasCurrentPlaylistDefaultRow returns false, before those methods have a
 * row to read or change.
 */
package org.ixratec.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.ixratec.app.model.Music;
import org.ixratec.app.model.User;
import org.ixratec.app.model.UserPlaylist;

public class DataBase extends SQLiteOpenHelper {

    private static final String TAG = "DataBase";

    // Database Info
    private static final String DATABASE_NAME = "kb_db";
    /**
     * SQLiteOpenHelper compares this number with the version recorded in the file and calls
     * onUpgrade when this one is higher. onCreate runs only when the file is first created.
     */
    private static final int DATABASE_VERSION = 1;

    // Singleton pattern
    private static DataBase sInstance;

    /**
     * Because this constructor is public, callers such as the adapters can create separate helpers
     * beside the shared one from getsInstance. Each helper opens its own connection to the same
     * file.
     */
    public DataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads cannot both see null and build two instances. Only the
     * application context is kept, so the shared instance does not hold on to an Activity.
     */
    public static synchronized DataBase getsInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataBase(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The three CREATE statements commit together or not at all. endTransaction in the finally
     * block rolls everything back unless setTransactionSuccessful was reached.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.beginTransaction();
            sqLiteDatabase.execSQL(DBC.UserContract.SQL_COMMAND_CREATE_USERS_TABLE);
            sqLiteDatabase.execSQL(DBC.PlaylistContract.SQL_COMMAND_CREATE_PLAYLIST_TABLE);
            sqLiteDatabase.execSQL(DBC.CurrentPlaylistContract.SQL_COMMAND_CREATE_CURRENT_PLAYLIST_TABLE);
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * Expects a matching row. With none, the cursor has no row and the first getInt throws
     * CursorIndexOutOfBoundsException, so isUserExist can be checked first. With several matching
     * rows, only the first one the cursor returns is read.
     */
    public User getUser(int id) {

        User user = new User();

        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + DBC.UserContract.USER_TABLE_NAME + " WHERE " +
                DBC.UserContract.COL_USER_ID + " = " + id;
        Cursor cursor = database.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        user.setmUser_id(cursor.getInt(cursor.getColumnIndex(DBC.UserContract.COL_USER_ID)));
        user.setmUser_username(cursor.getString(cursor.getColumnIndex(DBC.UserContract.COL_USER_USERNAME)));
        user.setmUser_password(cursor.getString(cursor.getColumnIndex(DBC.UserContract.COL_USER_PASSWORD)));
        user.setmUser_email(cursor.getString(cursor.getColumnIndex(DBC.UserContract.COL_USER_EMAIL)));
        user.setmUser_first_name(cursor.getString(cursor.getColumnIndex(DBC.UserContract.COL_USER_FIRST_NAME)));
        user.setmUser_last_name(cursor.getString(cursor.getColumnIndex(DBC.UserContract.COL_USER_LAST_NAME)));
        user.setmUser_image_url(cursor.getString(cursor.getColumnIndex(DBC.UserContract.COL_USER_IMAGE_URL)));
        user.setmUser_liked_musics(cursor.getString(cursor.getColumnIndex(DBC.UserContract.COL_USER_LIKED_MUSICS)));
        user.setmUser_liked_videos(cursor.getString(cursor.getColumnIndex(DBC.UserContract.COL_USER_LIKED_VIDEOS)));
        user.setmUser_liked_albums(cursor.getString(cursor.getColumnIndex(DBC.UserContract.COL_USER_LIKED_ALBUMS)));
        user.setmUser_marked_artist(cursor.getString(cursor.getColumnIndex(DBC.UserContract.COL_USER_MARKED_ARTISTS)));
        user.setmUser_playlist(cursor.getString(cursor.getColumnIndex(DBC.UserContract.COL_USER_PLAYLISTS)));
        cursor.close();

        return user;
    }

    /**
     * Inserts a new row on every call, including the id taken from the model, so saving one id
     * twice stores two rows. updateUser changes an existing row instead.
     */
    public void saveUser(User user) {
        ContentValues values = new ContentValues();
        values.put(DBC.UserContract.COL_USER_ID, user.getmUser_id());
        values.put(DBC.UserContract.COL_USER_USERNAME, user.getmUser_username());
        values.put(DBC.UserContract.COL_USER_PASSWORD, user.getmUser_password());
        values.put(DBC.UserContract.COL_USER_EMAIL, user.getmUser_email());
        values.put(DBC.UserContract.COL_USER_FIRST_NAME, user.getmUser_first_name());
        values.put(DBC.UserContract.COL_USER_LAST_NAME, user.getmUser_last_name());
        values.put(DBC.UserContract.COL_USER_IMAGE_URL, user.getmUser_image_url());
        values.put(DBC.UserContract.COL_USER_LIKED_MUSICS, user.getmUser_liked_musics());
        values.put(DBC.UserContract.COL_USER_LIKED_VIDEOS, user.getmUser_liked_videos());
        values.put(DBC.UserContract.COL_USER_LIKED_ALBUMS, user.getmUser_liked_albums());
        values.put(DBC.UserContract.COL_USER_MARKED_ARTISTS, user.getmUser_marked_artist());
        values.put(DBC.UserContract.COL_USER_PLAYLISTS, user.getmUser_playlist());

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(DBC.UserContract.USER_TABLE_NAME, null, values);
    }

    /**
     * Matches the row by the model's user id and overwrites every other column. The id is used
     * only in the WHERE clause, and nothing changes when no row matches.
     */
    public void updateUser(User user) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(DBC.UserContract.COL_USER_USERNAME, user.getmUser_username());
        values.put(DBC.UserContract.COL_USER_PASSWORD, user.getmUser_password());
        values.put(DBC.UserContract.COL_USER_EMAIL, user.getmUser_email());
        values.put(DBC.UserContract.COL_USER_FIRST_NAME, user.getmUser_first_name());
        values.put(DBC.UserContract.COL_USER_LAST_NAME, user.getmUser_last_name());
        values.put(DBC.UserContract.COL_USER_IMAGE_URL, user.getmUser_image_url());
        values.put(DBC.UserContract.COL_USER_LIKED_MUSICS, user.getmUser_liked_musics());
        values.put(DBC.UserContract.COL_USER_LIKED_VIDEOS, user.getmUser_liked_videos());
        values.put(DBC.UserContract.COL_USER_LIKED_ALBUMS, user.getmUser_liked_albums());
        values.put(DBC.UserContract.COL_USER_MARKED_ARTISTS, user.getmUser_marked_artist());
        values.put(DBC.UserContract.COL_USER_PLAYLISTS, user.getmUser_playlist());

        db.update(DBC.UserContract.USER_TABLE_NAME, values, DBC.UserContract.COL_USER_ID + " = ?", new String[]{String.valueOf(user.getmUser_id())});
    }

    /**
     * Starts as true and turns false only when the query counts zero matching rows.
     */
    public boolean isUserExist(int userId) {
        boolean isUserExistInDb = true;
        SQLiteDatabase db = getWritableDatabase();
        String selectString = "Select * from " + DBC.UserContract.USER_TABLE_NAME + " where " +
                DBC.UserContract.COL_USER_ID + " = " + userId;
        Cursor cursor = db.rawQuery(selectString, null);
        cursor.moveToFirst();
        if (cursor.getCount() <= 0) {
            isUserExistInDb = false;
        }
        cursor.close();
        return isUserExistInDb;
    }

    /**
     * The id is left for SQLite to assign. The image URL starts as an empty string, which the
     * playlists adapter treats as having no picture.
     */
    public void createPlaylist(String name, String musicsId, int userId) {
        ContentValues values = new ContentValues();
        values.put(DBC.PlaylistContract.COL_PLAYLIST_USER_ID, userId);
        values.put(DBC.PlaylistContract.COL_PLAYLIST_NAME, name);
        values.put(DBC.PlaylistContract.COL_PLAYLIST_MUSICS_ID, musicsId);
        values.put(DBC.PlaylistContract.COL_PLAYLIST_IMAGE_URL, "");
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.insert(DBC.PlaylistContract.PLAYLIST_TABLE_NAME, null, values);
        } catch (SQLException e) {
            Log.d(TAG, "createPlaylist: " + e.getMessage());
        }
    }

    /**
     * Returns an empty list when the user has no playlists, because moveToFirst returns false and
     * the loop is skipped. Rows come back in whatever order SQLite returns them, since the query
     * has no ORDER BY.
     */
    public List<UserPlaylist> getPlaylistsByUserId(int userId) {
        SQLiteDatabase db = getReadableDatabase();
        List<UserPlaylist> playlists = new ArrayList<>();
        String selectionString = "SELECT * FROM " + DBC.PlaylistContract.PLAYLIST_TABLE_NAME +
                " WHERE " + DBC.PlaylistContract.COL_PLAYLIST_USER_ID + " = " + userId;
        Cursor cursor = db.rawQuery(selectionString, null);
        if (cursor.moveToFirst()) {
            do {
                UserPlaylist playlist = new UserPlaylist();
                playlist.setId(cursor.getInt(cursor.getColumnIndex(DBC.PlaylistContract.COL_PLAYLIST_ID)));
                playlist.setUserId(cursor.getInt(cursor.getColumnIndex(DBC.PlaylistContract.COL_PLAYLIST_USER_ID)));
                playlist.setName(cursor.getString(cursor.getColumnIndex(DBC.PlaylistContract.COL_PLAYLIST_NAME)));
                playlist.setMusicsId(cursor.getString(cursor.getColumnIndex(DBC.PlaylistContract.COL_PLAYLIST_MUSICS_ID)));
                playlist.setImageUrl(cursor.getString(cursor.getColumnIndex(DBC.PlaylistContract.COL_PLAYLIST_IMAGE_URL)));
                playlists.add(playlist);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return playlists;
    }

    /**
     * With no matching row, the first read throws CursorIndexOutOfBoundsException, which is caught
     * and logged. The UserPlaylist is then returned just as it was constructed. The
     * try-with-resources block closes the cursor on both paths.
     */
    public UserPlaylist getPlaylistById(int playlistId) {
        UserPlaylist playlist = new UserPlaylist();
        SQLiteDatabase db = getReadableDatabase();
        String selectionString = "SELECT * FROM " + DBC.PlaylistContract.PLAYLIST_TABLE_NAME +
                " WHERE " + DBC.PlaylistContract.COL_PLAYLIST_ID + " = " + playlistId;
        try (Cursor cursor = db.rawQuery(selectionString, null)) {
            cursor.moveToFirst();
            playlist.setId(cursor.getInt(cursor.getColumnIndex(DBC.PlaylistContract.COL_PLAYLIST_ID)));
            playlist.setUserId(cursor.getInt(cursor.getColumnIndex(DBC.PlaylistContract.COL_PLAYLIST_USER_ID)));
            playlist.setName(cursor.getString(cursor.getColumnIndex(DBC.PlaylistContract.COL_PLAYLIST_NAME)));
            playlist.setMusicsId(cursor.getString(cursor.getColumnIndex(DBC.PlaylistContract.COL_PLAYLIST_MUSICS_ID)));
            playlist.setImageUrl(cursor.getString(cursor.getColumnIndex(DBC.PlaylistContract.COL_PLAYLIST_IMAGE_URL)));
        } catch (SQLException | CursorIndexOutOfBoundsException e) {
            Log.d(TAG, "getPlaylistById: " + e.getMessage());
        }
        return playlist;
    }

    /**
     * Matches on the playlist id and writes every column, including the id with its own value. An
     * unknown id changes no row.
     */
    public void updatePlaylist(UserPlaylist playlist) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(DBC.PlaylistContract.COL_PLAYLIST_ID, playlist.getId());
        values.put(DBC.PlaylistContract.COL_PLAYLIST_USER_ID, playlist.getUserId());
        values.put(DBC.PlaylistContract.COL_PLAYLIST_NAME, playlist.getName());
        values.put(DBC.PlaylistContract.COL_PLAYLIST_MUSICS_ID, playlist.getMusicsId());
        values.put(DBC.PlaylistContract.COL_PLAYLIST_IMAGE_URL, playlist.getImageUrl());

        db.update(DBC.PlaylistContract.PLAYLIST_TABLE_NAME, values, DBC.PlaylistContract.COL_PLAYLIST_ID + " = ?",
                new String[]{String.valueOf(playlist.getId())});
    }

    /**
     * Removes every playlist of the user in one statement. An SQLException is logged and not
     * rethrown, so the caller gets no signal that the delete failed.
     */
    public void deleteAllPlalystsByUserId(int userId) {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM " + DBC.PlaylistContract.PLAYLIST_TABLE_NAME +
                " WHERE " + DBC.PlaylistContract.COL_PLAYLIST_USER_ID + " = " + userId;
        try {
            db.execSQL(deleteQuery);
        } catch (SQLException e) {
            Log.d(TAG, "deleteAllPlalystsByUserId: " + e.getMessage());
        }
    }

    /**
     * Deletes at most one row, since the playlist id is the table's primary key.
     */
    public void deletePlalystById(int playlistId) {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM " + DBC.PlaylistContract.PLAYLIST_TABLE_NAME +
                " WHERE " + DBC.PlaylistContract.COL_PLAYLIST_ID + " = " + playlistId;
        try {
            db.execSQL(deleteQuery);
        } catch (SQLException e) {
            Log.d(TAG, "deletePlalystById: " + e.getMessage());
        }
    }

    /**
     * No id is given, so the column default of 0 applies and this becomes the row that every
     * current-playlist method reads and writes. The row starts with index 0, type "music" and an
     * empty string for the song list. Calling this again adds a second row with id 0.
     */
    public void insertCurrentPlaylistDefaultRow() {
        ContentValues values = new ContentValues();
        values.put(DBC.CurrentPlaylistContract.COL_CURRENT_PLAYLIST_INDEX, 0);
        values.put(DBC.CurrentPlaylistContract.COL_CURRENT_PLAYLIST_TYPE, "music");
        values.put(DBC.CurrentPlaylistContract.COL_CURRENT_PLAYLIST, "");

        SQLiteDatabase db = this.getWritableDatabase();

        db.insert(DBC.CurrentPlaylistContract.CURRENT_PLAYLIST_TABLE_NAME, null, values);
    }

    /**
     * Gson turns the list into a JSON array string, which replaces the stored list. If no row with
     * id 0 exists, the update affects nothing.
     */
    public void updateCurrentPlaylistMusics(ArrayList<Music> newPlalistMusics) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        Gson gson = new Gson();
        String currentPlaylistMusics = gson.toJson(newPlalistMusics);
        values.put(DBC.CurrentPlaylistContract.COL_CURRENT_PLAYLIST, currentPlaylistMusics);
        db.update(DBC.CurrentPlaylistContract.CURRENT_PLAYLIST_TABLE_NAME, values,
                DBC.CurrentPlaylistContract.COL_CURRENT_PLAYLIST_ID + " = 0", null);
    }

    /**
     * The anonymous TypeToken subclass keeps the generic type, so Gson builds an ArrayList of
     * Music objects rather than of generic maps. While the row still holds the empty string from
     * insertCurrentPlaylistDefaultRow, Gson returns null instead of an empty list.
     */
    public ArrayList<Music> getCurrentPlaylistMusics() {
        SQLiteDatabase db = getReadableDatabase();
        String selectionString = "SELECT * FROM " + DBC.CurrentPlaylistContract.CURRENT_PLAYLIST_TABLE_NAME +
                " WHERE " + DBC.CurrentPlaylistContract.COL_CURRENT_PLAYLIST_ID + " = 0";
        Cursor cursor = db.rawQuery(selectionString, null);
        cursor.moveToFirst();
        String currentPlaylistMusics = cursor.getString(cursor.getColumnIndex
                (DBC.CurrentPlaylistContract.COL_CURRENT_PLAYLIST));
        cursor.close();
        Gson gson = new Gson();
        return gson.fromJson(currentPlaylistMusics, new TypeToken<ArrayList<Music>>() {
        }.getType());
    }

    /**
     * The index points into the list stored by updateCurrentPlaylistMusics. The playlist-music
     * adapter stores the tapped row's position, for example 2 for the third song.
     */
    public void updateCurrentPlaylistIndex(int index) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBC.CurrentPlaylistContract.COL_CURRENT_PLAYLIST_INDEX, index);
        db.update(DBC.CurrentPlaylistContract.CURRENT_PLAYLIST_TABLE_NAME, values,
                DBC.CurrentPlaylistContract.COL_CURRENT_PLAYLIST_ID + " = ?", new String[]{"0"});
    }

    /**
     * Reads the first row with id 0, as the other current-playlist getters do. If no such row
     * exists, the read throws CursorIndexOutOfBoundsException.
     */
    public int getCurrentPlaylistIndex() {
        SQLiteDatabase db = getReadableDatabase();
        String selectionString = "SELECT * FROM " + DBC.CurrentPlaylistContract.CURRENT_PLAYLIST_TABLE_NAME +
                " WHERE " + DBC.CurrentPlaylistContract.COL_CURRENT_PLAYLIST_ID + " = 0";
        Cursor cursor = db.rawQuery(selectionString, null);
        cursor.moveToFirst();
        int index = cursor.getInt(cursor.getColumnIndex(DBC.CurrentPlaylistContract.COL_CURRENT_PLAYLIST_INDEX));
        cursor.close();
        return index;
    }

    /**
     * Returns the stored type text: "music" from the default row, or "playlist" after a tap in the
     * playlist-music adapter.
     */
    public String getCurrentPlaylistType() {
        SQLiteDatabase db = getReadableDatabase();
        String selectionString = "SELECT * FROM " + DBC.CurrentPlaylistContract.CURRENT_PLAYLIST_TABLE_NAME +
                " WHERE " + DBC.CurrentPlaylistContract.COL_CURRENT_PLAYLIST_ID + " = 0";
        Cursor cursor = db.rawQuery(selectionString, null);
        cursor.moveToFirst();
        String type = cursor.getString(cursor.getColumnIndex(DBC.CurrentPlaylistContract.COL_CURRENT_PLAYLIST_TYPE));
        cursor.close();
        return type;
    }

    public void updateCurrentPlaylistType(String type) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBC.CurrentPlaylistContract.COL_CURRENT_PLAYLIST_TYPE, type);
        db.update(DBC.CurrentPlaylistContract.CURRENT_PLAYLIST_TABLE_NAME, values,
                DBC.CurrentPlaylistContract.COL_CURRENT_PLAYLIST_ID + " = ?", new String[]{"0"});
    }

    // Returns true when the default row exists (or the query fails), false when it is missing.
    public boolean hasCurrentPlaylistDefaultRow() {
        // getCount counts every row with id 0, so a table holding two such rows still reports the
        // default row as present.
        boolean hasDefaultRow = true;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String selectionString = "Select * from " + DBC.CurrentPlaylistContract.CURRENT_PLAYLIST_TABLE_NAME +
                    " where " + DBC.CurrentPlaylistContract.COL_CURRENT_PLAYLIST_ID + " = 0";
            Cursor cursor = db.rawQuery(selectionString, null);
            cursor.moveToFirst();
            if (cursor.getCount() <= 0) {
                hasDefaultRow = false;
            }
            cursor.close();
        } catch (SQLException e) {
            Log.d(TAG, "hasCurrentPlaylistDefaultRow: " + e.getMessage());
        }
        return hasDefaultRow;
    }

}
