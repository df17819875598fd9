/*
 * Holds the table names, the column names and the CREATE TABLE statements for the three local
 * SQLite tables that DataBase creates and queries. Each nested class groups one table. Each
 * statement uses IF NOT EXISTS, so running it against a file that already has the table leaves
 * that table and its rows as they are. The other code refers to columns only through these
 * constants, so renaming a value here renames the column in new databases.
 */
package org.ixratec.app.database;

public class DBC {

    public static class PlaylistContract {

        public static final String PLAYLIST_TABLE_NAME = "tbl_playlist";

        public static final String
                COL_PLAYLIST_ID = "col_playlist_id",
                COL_PLAYLIST_USER_ID = "col_playlist_user_id",
                COL_PLAYLIST_NAME = "col_playlist_name",
                COL_PLAYLIST_MUSICS_ID = "col_playlist_musics_id",
                COL_PLAYLIST_IMAGE_URL = "col_playlist_image_url";

        /**
         * Only the playlist id is a primary key, and SQLite assigns it on insert. The user id is a
         * plain integer, and the song ids are stored together as one text string.
         */
        public static final String SQL_COMMAND_CREATE_PLAYLIST_TABLE = "CREATE TABLE IF NOT EXISTS " + PLAYLIST_TABLE_NAME + "(" +
                COL_PLAYLIST_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COL_PLAYLIST_USER_ID + " INTEGER," +
                COL_PLAYLIST_NAME + " TEXT," +
                COL_PLAYLIST_MUSICS_ID + " TEXT," +
                COL_PLAYLIST_IMAGE_URL + " TEXT)";

    }

    public static class CurrentPlaylistContract {
        public static final String CURRENT_PLAYLIST_TABLE_NAME = "tbl_current_playlist";

        public static final String
                COL_CURRENT_PLAYLIST_ID = "col_current_playlist_id",
                COL_CURRENT_PLAYLIST = "col_current_playlist",
                COL_CURRENT_PLAYLIST_INDEX = "col_current_playlist_index",
                COL_CURRENT_PLAYLIST_TYPE = "col_current_playlist_type";

        /**
         * The id column has no key and defaults to 0, so a row inserted without an id gets 0.
         * DataBase reads and updates only rows with id 0. COL_CURRENT_PLAYLIST holds the song list
         * as JSON text.
         */
        public static final String SQL_COMMAND_CREATE_CURRENT_PLAYLIST_TABLE = "CREATE TABLE IF NOT EXISTS " + CURRENT_PLAYLIST_TABLE_NAME + "(" +
                COL_CURRENT_PLAYLIST_ID + " INTEGER DEFAULT 0," +
                COL_CURRENT_PLAYLIST_INDEX + " INTEGER," +
                COL_CURRENT_PLAYLIST_TYPE + " TEXT," +
                COL_CURRENT_PLAYLIST + " TEXT)";

    }

    public static class UserContract {

        public static final String USER_TABLE_NAME = "tbl_user";

        public static final String
                COL_USER_ID = "col_user_id",
                COL_USER_USERNAME = "col_user_username",
                COL_USER_PASSWORD = "col_user_password",
                COL_USER_EMAIL = "col_user_email",
                COL_USER_FIRST_NAME = "col_user_first_name",
                COL_USER_LAST_NAME = "col_user_last_name",
                COL_USER_IMAGE_URL = "col_user_image_url",
                COL_USER_LIKED_MUSICS = "col_user_liked_musics",
                COL_USER_LIKED_VIDEOS = "col_user_liked_videos",
                COL_USER_LIKED_ALBUMS = "col_user_liked_albums",
                COL_USER_MARKED_ARTISTS = "col_user_marked_artists",
                COL_USER_PLAYLISTS = "col_user_playlists";

        /**
         * col_user_id carries no primary key or uniqueness constraint, so the table itself allows
         * two rows with the same user id. The liked, marked and playlist columns are plain text.
         */
        public static final String SQL_COMMAND_CREATE_USERS_TABLE = "CREATE TABLE IF NOT EXISTS " + USER_TABLE_NAME + "(" +
                COL_USER_ID + " INTEGER," +
                COL_USER_USERNAME + " TEXT," +
                COL_USER_PASSWORD + " TEXT," +
                COL_USER_EMAIL + " TEXT," +
                COL_USER_FIRST_NAME + " TEXT," +
                COL_USER_LAST_NAME + " TEXT," +
                COL_USER_IMAGE_URL + " TEXT," +
                COL_USER_LIKED_MUSICS + " TEXT," +
                COL_USER_LIKED_VIDEOS + " TEXT," +
                COL_USER_LIKED_ALBUMS + " TEXT," +
                COL_USER_MARKED_ARTISTS + " TEXT," +
                COL_USER_PLAYLISTS + " TEXT)";

    }

}
