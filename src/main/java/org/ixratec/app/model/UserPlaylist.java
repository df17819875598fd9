package org.ixratec.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A playlist the user made, stored in the local playlist table. A list of these is also sent to
 * the site as JSON (the user's "playlists" field, a String) and read back from it, so the key
 * names below must not change.
 */
public class UserPlaylist {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("userId")
    @Expose
    private int userId;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Comma-separated music ids, e.g. "0,15,23".
     */
    @SerializedName("musicsId")
    @Expose
    private String musicsId;
    @SerializedName("imageUrl")
    @Expose
    private String imageUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMusicsId() {
        return musicsId;
    }

    public void setMusicsId(String musicsId) {
        this.musicsId = musicsId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
