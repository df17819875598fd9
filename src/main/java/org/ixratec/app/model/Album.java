/*
 * Holds one album in two forms: annotated fields that Gson fills from a JSON record (id, singers,
 * acf, view and like counts, title, date, link) and plain m-prefixed fields with getters and
 * setters that other code fills and reads. The nested Acf object carries names, year, description,
 * track count and the track list, each track an Acf.AlbumList with an id and post type. Annotated
 * fields have getters only, so only deserialization sets them; nothing in the class copies them
 * into the m-fields.
 */
package org.ixratec.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Album {

    /**
     * Primitive, so it reads 0 until setmAlbumId is called and, unlike id, can never be null.
     */
    private int mAlbumId;
    private List<Integer> mAlbumSingersId;
    private String mAlbumTitle;
    private String mAlbumNameKu;
    private String mAlbumNameEn;
    private String mAlbumSingerNameKu;
    private String mAlbumDescription;
    private String mAlbumYear;
    private String mAlbumMusicCount;
    private String mAlbumLikeCount;
    private String mAlbumViewCount;
    /**
     * Element type is the inner class Acf.AlbumList, so entries are either created through an Acf
     * instance (acf.new AlbumList()) or taken from an existing Acf's list.
     */
    private List<Acf.AlbumList> mAlbumMusicList = null;
    private String mAlbumCoverUrl;
    private String mAlbumDate;
    private String mAlbumLink;


    /**
     * Boxed Integer that stays null when the JSON has no "id" key, so unboxing getId() into an int
     * would throw NullPointerException.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("singers")
    @Expose
    private List<Integer> singers = null;
    /**
     * Null when the "acf" key is absent, so chained calls such as getAcf().getAlbumName() need a
     * null check first.
     */
    @SerializedName("acf")
    @Expose
    private Acf acf;
    /**
     * Counts arrive as JSON strings and stay strings; numeric use needs parsing, since as text
     * "12" sorts before "9".
     */
    @SerializedName("view_count")
    @Expose
    private String viewCount;
    @SerializedName("like_count")
    @Expose
    private String likeCount;
    /**
     * The JSON title is an object, {"rendered": "..."}, not a plain string, so the text is read
     * through getTitle().getRendered().
     */
    @SerializedName("title")
    @Expose
    private Title title;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("link")
    @Expose
    private String link;

    public int getmAlbumId() {
        return mAlbumId;
    }

    public void setmAlbumId(int mAlbumId) {
        this.mAlbumId = mAlbumId;
    }

    public List<Integer> getmAlbumSingersId() {
        return mAlbumSingersId;
    }

    public void setmAlbumSingersId(List<Integer> mAlbumSingersId) {
        this.mAlbumSingersId = mAlbumSingersId;
    }

    public String getmAlbumTitle() {
        return mAlbumTitle;
    }

    public void setmAlbumTitle(String mAlbumTitle) {
        this.mAlbumTitle = mAlbumTitle;
    }

    public String getmAlbumNameKu() {
        return mAlbumNameKu;
    }

    public void setmAlbumNameKu(String mAlbumNameKu) {
        this.mAlbumNameKu = mAlbumNameKu;
    }

    public String getmAlbumNameEn() {
        return mAlbumNameEn;
    }

    public void setmAlbumNameEn(String mAlbumNameEn) {
        this.mAlbumNameEn = mAlbumNameEn;
    }

    public String getmAlbumSingerNameKu() {
        return mAlbumSingerNameKu;
    }

    public void setmAlbumSingerNameKu(String mAlbumSingerNameKu) {
        this.mAlbumSingerNameKu = mAlbumSingerNameKu;
    }

    public String getmAlbumDescription() {
        return mAlbumDescription;
    }

    public void setmAlbumDescription(String mAlbumDescription) {
        this.mAlbumDescription = mAlbumDescription;
    }

    public String getmAlbumYear() {
        return mAlbumYear;
    }

    public void setmAlbumYear(String mAlbumYear) {
        this.mAlbumYear = mAlbumYear;
    }

    public String getmAlbumMusicCount() {
        return mAlbumMusicCount;
    }

    public void setmAlbumMusicCount(String mAlbumMusicCount) {
        this.mAlbumMusicCount = mAlbumMusicCount;
    }

    public String getmAlbumLikeCount() {
        return mAlbumLikeCount;
    }

    public void setmAlbumLikeCount(String mAlbumLikeCount) {
        this.mAlbumLikeCount = mAlbumLikeCount;
    }

    public String getmAlbumViewCount() {
        return mAlbumViewCount;
    }

    public void setmAlbumViewCount(String mAlbumViewCount) {
        this.mAlbumViewCount = mAlbumViewCount;
    }

    public List<Acf.AlbumList> getmAlbumMusicList() {
        return mAlbumMusicList;
    }

    public void setmAlbumMusicList(List<Acf.AlbumList> mAlbumMusicList) {
        this.mAlbumMusicList = mAlbumMusicList;
    }

    public String getmAlbumCoverUrl() {
        return mAlbumCoverUrl;
    }

    public void setmAlbumCoverUrl(String mAlbumCoverUrl) {
        this.mAlbumCoverUrl = mAlbumCoverUrl;
    }

    public String getmAlbumLink() {
        return mAlbumLink;
    }

    public void setmAlbumLink(String mAlbumLink) {
        this.mAlbumLink = mAlbumLink;
    }

    public Integer getId() {
        return id;
    }

    public List<Integer> getSingers() {
        return singers;
    }

    public Acf getAcf() {
        return acf;
    }

    public String getViewCount() {
        return viewCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public Title getTitle() {
        return title;
    }

    public String getmAlbumDate() {
        return mAlbumDate;
    }

    public void setmAlbumDate(String mAlbumDate) {
        this.mAlbumDate = mAlbumDate;
    }

    public String getDate() {
        return date;
    }

    public String getLink() {
        return link;
    }

    /**
     * Non-static inner class: each Acf holds a hidden reference to its enclosing Album and can
     * only be created through an Album instance.
     */
    public class Acf {
        @SerializedName("singer-name-kurdish")
        @Expose
        private String singerNameKurdish;
        @SerializedName("album-name")
        @Expose
        private String albumName;
        @SerializedName("album-name-english")
        @Expose
        private String albumNameEnglish;
        @SerializedName("album-description")
        @Expose
        private String albumDescription;
        @SerializedName("album-year")
        @Expose
        private String albumYear;
        /**
         * Track count kept as the string from "album-count"; nothing here checks it against the
         * size of albumList.
         */
        @SerializedName("album-count")
        @Expose
        private String albumCount;
        /**
         * Track entries under "album-list"; null when the key is absent, since the initializer
         * sets null and nothing replaces it.
         */
        @SerializedName("album-list")
        @Expose
        private List<AlbumList> albumList = null;
        /**
         * Typed Object, so Gson yields a String, Double, Boolean, list or map depending on the
         * JSON value, and readers must check its runtime type before use.
         */
        @SerializedName("cover")
        @Expose
        private Object cover;

        public String getAlbumName() {
            return albumName;
        }

        public String getAlbumNameEnglish() {
            return albumNameEnglish;
        }

        public String getSingerNameKurdish() {
            return singerNameKurdish;
        }

        public String getAlbumCount() {
            return albumCount;
        }

        public String getAlbumYear() {
            return albumYear;
        }

        public String getAlbumDescription() {
            return albumDescription;
        }

        public List<AlbumList> getAlbumList() {
            return albumList;
        }

        public Object getCover() {
            return cover;
        }

        /**
         * Inner class of Acf, so every instance is tied to an Acf, which is in turn tied to an
         * Album.
         */
        public class AlbumList {
            @SerializedName("ID")
            @Expose
            private Integer iD;
            @SerializedName("post_type")
            @Expose
            private String postType;

            /**
             * Unannotated counterparts of postType and iD, changed only through their setters; the
             * int id defaults to 0 where iD would be null.
             */
            private String mAlbumListPostType;
            private int mAlbumListMusicId;

            public Integer getID() {
                return iD;
            }

            public String getPostType() {
                return postType;
            }

            public String getmAlbumListPostType() {
                return mAlbumListPostType;
            }

            public void setmAlbumListPostType(String mAlbumListPostType) {
                this.mAlbumListPostType = mAlbumListPostType;
            }

            public int getmAlbumListMusicId() {
                return mAlbumListMusicId;
            }

            public void setmAlbumListMusicId(int mAlbumListMusicId) {
                this.mAlbumListMusicId = mAlbumListMusicId;
            }
        }
    }

    /**
     * Wrapper for the JSON "title" object; only its "rendered" member is mapped.
     */
    public class Title {

        @SerializedName("rendered")
        @Expose
        private String rendered;

        public String getRendered() {
            return rendered;
        }
    }
}
