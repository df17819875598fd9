/*
 * Carries a user account in two layouts. Gson maps the id, name, username, password, email,
 * user_email and avatar_urls keys, plus two custom-field blocks, acf and fields, that share the
 * static Acf type. The mUser_ fields are separate state managed only through their setters. Acf
 * stores liked items, playlists and marked artists each as one String, and AvatarUrls exposes only
 * the 96 key. No method here copies values between the parsed fields and the mUser_ fields.
 */
package org.ixratec.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {
    /**
     * Shares the Acf type with acf below but binds a different key. It has a setter and no getter,
     * so its value leaves the object only when Gson serializes it.
     */
    @Expose
    @SerializedName("fields")
    private Acf fields;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("password")
    private String password;
    @Expose
    @SerializedName("username")
    private String username;
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("avatar_urls")
    private AvatarUrls avatarUrls;
    @Expose
    @SerializedName("email")
    private String email;
    /**
     * A key distinct from email. getEmail and getUserEmail each return only their own field, so
     * one may be set while the other is null.
     */
    @Expose
    @SerializedName("user_email")
    private String userEmail;
    @Expose
    @SerializedName("acf")
    private Acf acf;



    /**
     * A primitive int, so an unassigned id reads as 0 rather than null, unlike the Integer id
     * parsed from JSON.
     */
    private int mUser_id;
    private String mUser_email;
    private String mUser_first_name;
    private String mUser_last_name;
    /**
     * Held as single Strings, the same type as the matching Acf fields, so values can pass between
     * them without conversion.
     */
    private String mUser_liked_musics;
    private String mUser_liked_videos;
    private String mUser_liked_albums;
    private String mUser_playlist;
    private String mUser_username;
    private String mUser_password;
    private String mUser_image_url;
    private String mUser_marked_artist;

    public int getmUser_id() {
        return mUser_id;
    }

    public void setmUser_id(int mUser_id) {
        this.mUser_id = mUser_id;
    }

    public String getmUser_email() {
        return mUser_email;
    }

    public void setmUser_email(String mUser_email) {
        this.mUser_email = mUser_email;
    }

    public String getmUser_first_name() {
        return mUser_first_name;
    }

    public void setmUser_first_name(String mUser_first_name) {
        this.mUser_first_name = mUser_first_name;
    }

    public String getmUser_last_name() {
        return mUser_last_name;
    }

    public void setmUser_last_name(String mUser_last_name) {
        this.mUser_last_name = mUser_last_name;
    }

    public String getmUser_liked_musics() {
        return mUser_liked_musics;
    }

    public void setmUser_liked_musics(String mUser_liked_musics) {
        this.mUser_liked_musics = mUser_liked_musics;
    }

    public String getmUser_liked_videos() {
        return mUser_liked_videos;
    }

    public void setmUser_liked_videos(String mUser_liked_videos) {
        this.mUser_liked_videos = mUser_liked_videos;
    }

    public String getmUser_liked_albums() {
        return mUser_liked_albums;
    }

    public void setmUser_liked_albums(String mUser_liked_albums) {
        this.mUser_liked_albums = mUser_liked_albums;
    }

    public String getmUser_playlist() {
        return mUser_playlist;
    }

    public void setmUser_playlist(String mUser_playlist) {
        this.mUser_playlist = mUser_playlist;
    }

    public String getmUser_username() {
        return mUser_username;
    }

    public void setmUser_username(String mUser_username) {
        this.mUser_username = mUser_username;
    }

    public String getmUser_password() {
        return mUser_password;
    }

    public void setmUser_password(String mUser_password) {
        this.mUser_password = mUser_password;
    }

    public String getmUser_image_url() {
        return mUser_image_url;
    }

    public void setmUser_image_url(String mUser_image_url) {
        this.mUser_image_url = mUser_image_url;
    }

    /**
     * id, name and userEmail have getters but no setters, so within this class only Gson
     * deserialization gives them values.
     */
    public Integer getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }


    public String getUserEmail() {
        return userEmail;
    }


    public AvatarUrls getAvatarUrls() {
        return avatarUrls;
    }

    public void setAvatarUrls(AvatarUrls avatarUrls) {
        this.avatarUrls = avatarUrls;
    }

    public Acf getAcf() {
        return acf;
    }

    public void setAcf(Acf acf) {
        this.acf = acf;
    }

    public void setFields(Acf fields) {
        this.fields = fields;
    }

    public String getmUser_marked_artist() {
        return mUser_marked_artist;
    }

    public void setmUser_marked_artist(String mUser_marked_artist) {
        this.mUser_marked_artist = mUser_marked_artist;
    }

    /**
     * Unlike the other nested types, this one is static. It can be created as new User.Acf()
     * without a User and then handed to setAcf or setFields. Every field has a setter, so a caller
     * can fill the whole block by hand.
     */
    public static class Acf {

        @Expose
        @SerializedName("first_name")
        private String firstName;
        @Expose
        @SerializedName("last_name")
        private String lastName;
        @Expose
        @SerializedName("liked_musics")
        private String likedMusics;
        @Expose
        @SerializedName("liked_videos")
        private String likedVideos;
        @Expose
        @SerializedName("liked_albums")
        private String likedAlbums;
        @Expose
        @SerializedName("playlists")
        private String playlists;
        @Expose
        @SerializedName("marked_artists")
        private String markedArtists;

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getLikedMusics() {
            return likedMusics;
        }

        public void setLikedMusics(String likedMusics) {
            this.likedMusics = likedMusics;
        }

        public String getLikedVideos() {
            return likedVideos;
        }

        public void setLikedVideos(String likedVideos) {
            this.likedVideos = likedVideos;
        }

        public String getLikedAlbums() {
            return likedAlbums;
        }

        public void setLikedAlbums(String likedAlbums) {
            this.likedAlbums = likedAlbums;
        }

        public String getPlaylists() {
            return playlists;
        }

        public void setPlaylists(String playlists) {
            this.playlists = playlists;
        }

        public String getMarkedArtists() {
            return markedArtists;
        }

        public void setMarkedArtists(String markedArtists) {
            this.markedArtists = markedArtists;
        }

    }

    /**
     * Non-static, so creating an instance with new needs an enclosing User. The JSON key 96 maps
     * to _96 because a Java identifier cannot begin with a digit.
     */
    public class AvatarUrls {

        @Expose
        @SerializedName("96")
        private String _96;

        public String get96() {
            return _96;
        }

        public void set96(String _96) {
            this._96 = _96;
        }

    }
}
