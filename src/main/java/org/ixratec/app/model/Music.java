/*
 * Holds one track in two forms: fields Gson fills from a JSON record (id, singers, artists,
 * counts, link, date, type, a title object and an acf object with song name, URL, size, year,
 * language, lyric and names) and m-prefixed fields plus a hasLyric flag that callers set through
 * setters. The class and both inner classes implement Serializable, so a whole instance can be
 * written with Java serialization. Nothing here copies values from the mapped fields into the
 * m-fields.
 */
package org.ixratec.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Music implements Serializable {

    /**
     * Primitive counterpart of the boxed id below; reads 0 until set, where id is null when its
     * key is absent.
     */
    private int mMusicId;
    /**
     * Holds a list of IDs, the same shape as the mapped singers and artists lists.
     */
    private List<Integer> mSingerId;
    private String mMusicTitle;
    private String mMusicName;
    private String mMusicSinger;
    private String mMusicCoverUrl;
    private String mMusicMp3Url;
    private String mMusicLikeCount;
    private String mMusicViewCount;
    /**
     * The lyric flag exists in three forms: this string, the boolean hasLyric and the mapped
     * Acf.songLyricQuestion string; none is derived from another in this class.
     */
    private String mMusicHasLyric;
    private String mMusicLyric;
    private String mMusicSize;
    private String mMusicLang;
    private String mMusicYear;
    private String mMusicNameEn;
    private String mMusicLink;
    private String mMusicDate;
    private String mMusicType;


    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("singers")
    @Expose
    private List<Integer> singers = null;
    /**
     * Null when the "acf" key is absent, so calls such as getAcf().getSongUrl() need a null check.
     */
    @SerializedName("acf")
    @Expose
    private Acf acf;
    /**
     * Counts stay strings as received; numeric sorting needs parsing, since as text "12" sorts
     * before "9".
     */
    @SerializedName("view_count")
    @Expose
    private String viewCount;
    @SerializedName("like_count")
    @Expose
    private String likeCount;
    @SerializedName("link")
    @Expose
    private String link;
    @SerializedName("date")
    @Expose
    private String date;
    /**
     * The JSON title is an object, {"rendered": "..."}, read via getTitle().getRendered().
     */
    @SerializedName("title")
    @Expose
    private Title title;
    /**
     * Raw type string from the JSON, kept apart from mMusicType, which only setmMusicType changes.
     */
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("artists")
    @Expose
    private List<Integer> artists = null;

    public int getmMusicId() {
        return mMusicId;
    }

    public void setmMusicId(int mMusicId) {
        this.mMusicId = mMusicId;
    }

    public List<Integer> getmSingerId() {
        return mSingerId;
    }

    public void setmSingerId(List<Integer> mSingerId) {
        this.mSingerId = mSingerId;
    }

    /**
     * Declared among the methods but still an ordinary instance field; starts false and changes
     * only through setHasLyric.
     */
    private boolean hasLyric = false;

    public boolean isHasLyric() {
        return hasLyric;
    }

    public void setHasLyric(boolean hasLyric) {
        this.hasLyric = hasLyric;
    }

    public String getmMusicTitle() {
        return mMusicTitle;
    }

    public void setmMusicTitle(String mMusicTitle) {
        this.mMusicTitle = mMusicTitle;
    }

    public String getmMusicName() {
        return mMusicName;
    }

    public void setmMusicName(String mMusicName) {
        this.mMusicName = mMusicName;
    }

    public String getmMusicNameEn() {
        return mMusicNameEn;
    }

    public void setmMusicNameEn(String mMusicNameEn) {
        this.mMusicNameEn = mMusicNameEn;
    }

    public String getmMusicSinger() {
        return mMusicSinger;
    }

    public void setmMusicSinger(String mMusicSinger) {
        this.mMusicSinger = mMusicSinger;
    }

    public String getmMusicCoverUrl() {
        return mMusicCoverUrl;
    }

    public void setmMusicCoverUrl(String mMusicCoverUrl) {
        this.mMusicCoverUrl = mMusicCoverUrl;
    }

    public String getmMusicMp3Url() {
        return mMusicMp3Url;
    }

    public void setmMusicMp3Url(String mMusicMp3Url) {
        this.mMusicMp3Url = mMusicMp3Url;
    }

    public String getmMusicLikeCount() {
        return mMusicLikeCount;
    }

    public void setmMusicLikeCount(String mMusicLikeCount) {
        this.mMusicLikeCount = mMusicLikeCount;
    }

    public String getmMusicViewCount() {
        return mMusicViewCount;
    }

    public void setmMusicViewCount(String mMusicViewCount) {
        this.mMusicViewCount = mMusicViewCount;
    }

    public String getmMusicHasLyric() {
        return mMusicHasLyric;
    }

    public void setmMusicHasLyric(String mMusicHasLyric) {
        this.mMusicHasLyric = mMusicHasLyric;
    }

    public String getmMusicLyric() {
        return mMusicLyric;
    }

    public void setmMusicLyric(String mMusicLyric) {
        this.mMusicLyric = mMusicLyric;
    }

    public String getmMusicSize() {
        return mMusicSize;
    }

    public void setmMusicSize(String mMusicSize) {
        this.mMusicSize = mMusicSize;
    }

    public String getmMusicLang() {
        return mMusicLang;
    }

    public void setmMusicLang(String mMusicLang) {
        this.mMusicLang = mMusicLang;
    }

    public String getmMusicYear() {
        return mMusicYear;
    }

    public void setmMusicYear(String mMusicYear) {
        this.mMusicYear = mMusicYear;
    }

    public String getmMusicLink() {
        return mMusicLink;
    }

    public void setmMusicLink(String mMusicLink) {
        this.mMusicLink = mMusicLink;
    }

    public String getmMusicDate() {
        return mMusicDate;
    }

    public void setmMusicDate(String mMusicDate) {
        this.mMusicDate = mMusicDate;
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

    public String getLink() {
        return link;
    }

    public String getDate() {
        return date;
    }

    public Title getTitle() {
        return title;
    }

    public String getmMusicType() {
        return mMusicType;
    }

    public void setmMusicType(String mMusicType) {
        this.mMusicType = mMusicType;
    }

    public String getType() {
        return type;
    }

    public List<Integer> getArtists() {
        return artists;
    }

    /**
     * Serializable so that writing a Music with a non-null acf does not throw
     * NotSerializableException; as a non-static inner class it also carries a reference to its
     * enclosing Music, which is Serializable too.
     */
    public class Acf implements Serializable {

        @SerializedName("singer-name-kurdish")
        @Expose
        private String singerNameKurdish;
        /**
         * Typed Object, so Gson yields a String, number, Boolean, list or map depending on the
         * JSON value; callers check the runtime type before use.
         */
        @SerializedName("cover")
        @Expose
        private Object cover;
        /**
         * Three name-like keys are mapped separately, "artist", "name" and "song-name", each with
         * its own getter.
         */
        @SerializedName("artist")
        @Expose
        private String artistName;
        @SerializedName("name")
        @Expose
        private String mixName;
        @SerializedName("song-name")
        @Expose
        private String songName;
        @SerializedName("song-url")
        @Expose
        private String songUrl;
        /**
         * Size arrives as a string and is stored unparsed.
         */
        @SerializedName("song-size")
        @Expose
        private String songSize;
        @SerializedName("song-year")
        @Expose
        private String songYear;
        @SerializedName("song-lang")
        @Expose
        private String songLang;
        @SerializedName("song-lyric-question")
        @Expose
        private String songLyricQuestion;
        @SerializedName("song-name-english")
        @Expose
        private String songNameEnglish;
        @SerializedName("song-lyric")
        @Expose
        private String songLyric;

        public String getSongName() {
            return songName;
        }

        public String getSongUrl() {
            return songUrl;
        }

        public String getSongSize() {
            return songSize;
        }

        public String getSongYear() {
            return songYear;
        }

        public String getSongLang() {
            return songLang;
        }

        public String getSongLyricQuestion() {
            return songLyricQuestion;
        }

        public String getSongNameEnglish() {
            return songNameEnglish;
        }

        public String getSongLyric() {
            return songLyric;
        }

        public String getSingerNameKurdish() {
            return singerNameKurdish;
        }

        public Object getCover() {
            return cover;
        }

        public String getArtistName() {
            return artistName;
        }

        public String getMixName() {
            return mixName;
        }
    }

    /**
     * Serializable for the same reason as Acf, since Music holds a Title in its title field.
     */
    public class Title implements Serializable {

        @SerializedName("rendered")
        @Expose
        private String rendered;

        public String getRendered() {
            return rendered;
        }
    }
}
