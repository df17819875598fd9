/*
 * Holds one playlist as Gson-mapped id, count, name, link and an acf object with an English name
 * and image, plus m-prefixed fields with setters that callers fill; nothing here copies between
 * the two sets.
 */
package org.ixratec.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Playlist {

    @SerializedName("id")
    @Expose
    private Integer id;

    /**
     * Fields are declared between and after methods; their position changes nothing, each is an
     * ordinary instance field.
     */
    private String mPlaylistImage;
    @SerializedName("acf")
    @Expose
    private Acf acf;
    private String mPlaylistName;

    /**
     * Primitive, so 0 until set, where the mapped count is null when its key is absent.
     */
    private int mPlaylistCount;

    public String getmPlaylistImage() {
        return mPlaylistImage;
    }

    public void setmPlaylistImage(String mPlaylistImage) {
        this.mPlaylistImage = mPlaylistImage;
    }

    public String getmPlaylistName() {
        return mPlaylistName;
    }

    public void setmPlaylistName(String mPlaylistName) {
        this.mPlaylistName = mPlaylistName;
    }

    @SerializedName("count")
    @Expose
    private Integer count;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("link")
    @Expose
    private String link;

    public int getmPlaylistCount() {
        return mPlaylistCount;
    }

    public void setmPlaylistCount(int mPlaylistCount) {
        this.mPlaylistCount = mPlaylistCount;
    }

    public int getmPlaylistId() {
        return mPlaylistId;
    }

    public void setmPlaylistId(int mPlaylistId) {
        this.mPlaylistId = mPlaylistId;
    }

    private int mPlaylistId;

    public String getmPlaylistNameEnglish() {
        return mPlaylistNameEnglish;
    }

    public void setmPlaylistNameEnglish(String mPlaylistNameEnglish) {
        this.mPlaylistNameEnglish = mPlaylistNameEnglish;
    }

    private String mPlaylistNameEnglish;

    public String getmPlaylistLink() {
        return mPlaylistLink;
    }

    public void setmPlaylistLink(String mPlaylistLink) {
        this.mPlaylistLink = mPlaylistLink;
    }

    private String mPlaylistLink;


    public Integer getId() {
        return id;
    }

    public Acf getAcf() {
        return acf;
    }

    public Integer getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    /**
     * Non-static inner class tied to its enclosing Playlist.
     */
    public class Acf {

        @SerializedName("english-name")
        @Expose
        private String englishName;
        /**
         * Typed String, so the JSON value must be a string here; an object under this key makes
         * Gson throw JsonSyntaxException, whereas Artist maps tax-image as Object.
         */
        @SerializedName("tax-image")
        @Expose
        private String taxImage;

        public String getEnglishName() {
            return englishName;
        }

        public String getTaxImage() {
            return taxImage;
        }

    }
}
