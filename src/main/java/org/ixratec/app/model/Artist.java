/*
 * Holds one artist in two forms: fields Gson fills from a JSON record (id, count, description,
 * name, link and a nested acf object with names, images, followers and styles) and m-prefixed
 * fields with getters and setters that callers fill. The class has no method that copies values
 * between the two sets.
 */
package org.ixratec.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Artist {

    private String mArtistNameFa;
    private String mArtistImageUrl;
    /**
     * Both counters start at 0 and, being primitive, can never be null, unlike the boxed id and
     * count.
     */
    private int mArtistId = 0;
    private int mArtistPostsCount = 0;
    private String mArtistNameEn;
    private String mArtistNameKu;
    private List<String> mArtistStyles = null;
    private String mArtistCoverUrl;
    /**
     * A list of strings, while the JSON followers value is a single string (Acf.getFollowers), so
     * filling this needs a conversion outside this class.
     */
    private List<String> mArtistFollowers;
    private String mArtistLink;

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("acf")
    @Expose
    private Acf acf;
    /**
     * Null when the "count" key is absent; unboxing it into an int would then throw
     * NullPointerException.
     */
    @SerializedName("count")
    @Expose
    private Integer count;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("link")
    @Expose
    private String link;

    public String getmArtistNameFa() {
        return mArtistNameFa;
    }

    public void setmArtistNameFa(String mArtistNameFa) {
        this.mArtistNameFa = mArtistNameFa;
    }

    public String getmArtistImageUrl() {
        return mArtistImageUrl;
    }

    public void setmArtistImageUrl(String mArtistImageUrl) {
        this.mArtistImageUrl = mArtistImageUrl;
    }

    public int getmArtistId() {
        return mArtistId;
    }

    public void setmArtistId(int mArtistId) {
        this.mArtistId = mArtistId;
    }

    public int getmArtistPostsCount() {
        return mArtistPostsCount;
    }

    public void setmArtistPostsCount(int mArtistPostsCount) {
        this.mArtistPostsCount = mArtistPostsCount;
    }

    public String getmArtistNameEn() {
        return mArtistNameEn;
    }

    public void setmArtistNameEn(String mArtistNameEn) {
        this.mArtistNameEn = mArtistNameEn;
    }

    public String getmArtistNameKu() {
        return mArtistNameKu;
    }

    public void setmArtistNameKu(String mArtistNameKu) {
        this.mArtistNameKu = mArtistNameKu;
    }

    public List<String> getmArtistStyles() {
        return mArtistStyles;
    }

    public void setmArtistStyles(List<String> mArtistStyles) {
        this.mArtistStyles = mArtistStyles;
    }

    public String getmArtistCoverUrl() {
        return mArtistCoverUrl;
    }

    public void setmArtistCoverUrl(String mArtistCoverUrl) {
        this.mArtistCoverUrl = mArtistCoverUrl;
    }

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

    public String getmArtistLink() {
        return mArtistLink;
    }

    public void setmArtistLink(String mArtistLink) {
        this.mArtistLink = mArtistLink;
    }

    public String getLink() {
        return link;
    }

    public List<String> getmArtistFollowers() {
        return mArtistFollowers;
    }

    public void setmArtistFollowers(List<String> mArtistFollowers) {
        this.mArtistFollowers = mArtistFollowers;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing Artist.
     */
    public class Acf {

        /**
         * Both image fields are typed Object, so Gson yields a String, number, Boolean, list or
         * map depending on the JSON value, and callers must check the runtime type.
         */
        @SerializedName("tax-image")
        @Expose
        private Object taxImage;
        @SerializedName("cover")
        @Expose
        private Object cover;
        @SerializedName("english-name")
        @Expose
        private String englishName;
        /**
         * This key uses an underscore while "english-name" uses a hyphen; each annotation must
         * match its key exactly or the field stays null.
         */
        @SerializedName("kurdish_name")
        @Expose
        private String kurdishName;
        /**
         * The JSON key is spelled "fallowers"; the annotation must keep that spelling, since
         * changing it would leave this field null on every record using that key.
         */
        @SerializedName("fallowers")
        @Expose
        private String followers;
        @SerializedName("style")
        @Expose
        private List<String> style = null;

        public String getEnglishName() {
            return englishName;
        }

        public Object getTaxImage() {
            return taxImage;
        }

        public Object getCover() {
            return cover;
        }

        public List<String> getStyle() {
            return style;
        }

        /**
         * The only setter on a mapped field in this class, letting callers replace the style list
         * after deserialization.
         */
        public void setStyle(List<String> style) {
            this.style = style;
        }

        public String getKurdishName() {
            return kurdishName;
        }

        public String getFollowers() {
            return followers;
        }
    }

}
