/*
 * Describes one video item. Gson fills the exposed fields from JSON: top-level date, singer IDs,
 * like and view counts, id, link, and a title object. It also fills an acf block whose hyphenated
 * keys give the name, year, poster, qualities, a list of mp3 entries carrying only an ID, and a
 * URL and size for each of 480p, 720p and 1080p. A parallel set of mVideo fields holds values that
 * other code assigns through setters; nothing here fills them from the parsed fields. Video and
 * each nested type implement Serializable, so Java serialization can walk from a Video into its
 * Acf, Title and VideoMp3 parts.
 */
package org.ixratec.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Video implements Serializable {

    @Expose
    @SerializedName("date")
    private String date;
    /**
     * A list of numeric singer IDs, not names. It is null when the key is missing, so check it
     * before iterating.
     */
    @Expose
    @SerializedName("singers")
    private List<Integer> singers = null;
    /**
     * Counts are held as text. Gson's String adapter also accepts a JSON number here, and any
     * arithmetic needs parsing first; the same applies to viewCount.
     */
    @Expose
    @SerializedName("like_count")
    private String likeCount;
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("link")
    private String link;
    @Expose
    @SerializedName("view_count")
    private String viewCount;
    @Expose
    @SerializedName("acf")
    private Acf acf;
    /**
     * The title arrives as an object whose text sits under rendered, so the display string is
     * getTitle().getRendered(). The outer Title is null when the title key is absent.
     */
    @Expose
    @SerializedName("title")
    private Title title;


    private Integer mVideoId;
    private List<Integer> mVideoSingersId;
    private String mVideoName;
    private String mVideoTitle;
    private String mVideoSingerName;
    private String mVideoPosterUrl;
    /**
     * These URL and size pairs mirror the three Acf pairs. A resolution whose setters were never
     * called has a null URL and size.
     */
    private String mVideoUrl480;
    private String mVideoSize480;
    private String mVideoUrl720;
    private String mVideoSize720;
    private String mVideoUrl1080;
    private String mVideoSize1080;
    private String mVideoViewCount;
    private String mVideoLikeCount;
    private String mVideoYear;
    private List<String> mVideoQualities;
    /**
     * A String, while VideoMp3.getID returns an Integer, so filling this from the parsed list
     * needs a conversion. For example, String.valueOf on a null ID yields the text "null".
     */
    private String mVideoMp3Id;
    private String mVideoLink;
    private String mVideoDate;
    private String mVideoNameEn;

    public Integer getmVideoId() {
        return mVideoId;
    }

    public void setmVideoId(Integer mVideoId) {
        this.mVideoId = mVideoId;
    }

    public List<Integer> getmVideoSingersId() {
        return mVideoSingersId;
    }

    public void setmVideoSingersId(List<Integer> mVideoSingersId) {
        this.mVideoSingersId = mVideoSingersId;
    }

    public String getmVideoTitle() {
        return mVideoTitle;
    }

    public void setmVideoTitle(String mVideoTitle) {
        this.mVideoTitle = mVideoTitle;
    }

    public String getmVideoName() {
        return mVideoName;
    }

    public void setmVideoName(String mVideoName) {
        this.mVideoName = mVideoName;
    }

    public String getmVideoSingerName() {
        return mVideoSingerName;
    }

    public void setmVideoSingerName(String mVideoSingerName) {
        this.mVideoSingerName = mVideoSingerName;
    }

    public String getmVideoPosterUrl() {
        return mVideoPosterUrl;
    }

    public void setmVideoPosterUrl(String mVideoPosterUrl) {
        this.mVideoPosterUrl = mVideoPosterUrl;
    }

    public String getmVideoViewCount() {
        return mVideoViewCount;
    }

    public void setmVideoViewCount(String mVideoViewCount) {
        this.mVideoViewCount = mVideoViewCount;
    }

    public String getmVideoLikeCount() {
        return mVideoLikeCount;
    }

    public void setmVideoLikeCount(String mVideoLikeCount) {
        this.mVideoLikeCount = mVideoLikeCount;
    }

    public String getmVideoYear() {
        return mVideoYear;
    }

    public void setmVideoYear(String mVideoYear) {
        this.mVideoYear = mVideoYear;
    }

    public List<String> getmVideoQualities() {
        return mVideoQualities;
    }

    public void setmVideoQualities(List<String> mVideoQualities) {
        this.mVideoQualities = mVideoQualities;
    }

    public String getmVideoMp3Id() {
        return mVideoMp3Id;
    }

    public void setmVideoMp3Id(String mVideoMp3Id) {
        this.mVideoMp3Id = mVideoMp3Id;
    }

    public String getmVideoUrl480() {
        return mVideoUrl480;
    }

    public void setmVideoUrl480(String mVideoUrl480) {
        this.mVideoUrl480 = mVideoUrl480;
    }

    public String getmVideoSize480() {
        return mVideoSize480;
    }

    public void setmVideoSize480(String mVideoSize480) {
        this.mVideoSize480 = mVideoSize480;
    }

    public String getmVideoUrl720() {
        return mVideoUrl720;
    }

    public void setmVideoUrl720(String mVideoUrl720) {
        this.mVideoUrl720 = mVideoUrl720;
    }

    public String getmVideoSize720() {
        return mVideoSize720;
    }

    public void setmVideoSize720(String mVideoSize720) {
        this.mVideoSize720 = mVideoSize720;
    }

    public String getmVideoUrl1080() {
        return mVideoUrl1080;
    }

    public void setmVideoUrl1080(String mVideoUrl1080) {
        this.mVideoUrl1080 = mVideoUrl1080;
    }

    public String getmVideoSize1080() {
        return mVideoSize1080;
    }

    public void setmVideoSize1080(String mVideoSize1080) {
        this.mVideoSize1080 = mVideoSize1080;
    }

    public Integer getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getLink() {
        return link;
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

    public String getmVideoLink() {
        return mVideoLink;
    }

    public void setmVideoLink(String mVideoLink) {
        this.mVideoLink = mVideoLink;
    }

    public String getmVideoNameEn() {
        return mVideoNameEn;
    }

    public void setmVideoNameEn(String mVideoNameEn) {
        this.mVideoNameEn = mVideoNameEn;
    }

    public String getmVideoDate() {
        return mVideoDate;
    }

    public void setmVideoDate(String mVideoDate) {
        this.mVideoDate = mVideoDate;
    }


    /**
     * An inner class, so each instance keeps a reference to its enclosing Video, and Java
     * serialization writes that Video along with it.
     */
    public class Acf implements Serializable {
        @Expose
        @SerializedName("video-url-480p")
        private String videoUrl480p;
        @Expose
        @SerializedName("video-size-480p")
        private String videoSize480p;
        @Expose
        @SerializedName("video-name")
        private String videoName;
        @Expose
        @SerializedName("video-year")
        private String videoYear;
        @Expose
        @SerializedName("video-quality")
        private List<String> videoQuality = null;
        @Expose
        @SerializedName("video-url-720p")
        private String videoUrl720p;
        @Expose
        @SerializedName("video-size-720p")
        private String videoSize720p;
        @Expose
        @SerializedName("video-url-1080p")
        private String videoUrl1080p;
        @Expose
        @SerializedName("video-size-1080p")
        private String videoSize1080p;
        /**
         * Each entry keeps only the ID key of the linked item. Gson ignores any other keys in
         * those JSON objects.
         */
        @Expose
        @SerializedName("video-mp3")
        private List<VideoMp3> videoMp3 = null;
        @Expose
        @SerializedName("singer-name-kurdish")
        private String singerNameKurdish;
        /**
         * Typed Object, so Gson stores whatever the poster key holds, whether a string, number,
         * boolean, list or map. Callers must check the runtime type before casting.
         */
        @Expose
        @SerializedName("poster")
        private Object poster;
        @Expose
        @SerializedName("video-name-english")
        private String videoNameEnglish;

        public String getVideoName() {
            return videoName;
        }

        public String getVideoNameEnglish() {
            return videoNameEnglish;
        }

        public String getSingerNameKurdish() {
            return singerNameKurdish;
        }

        public Object getPoster() {
            return poster;
        }

        public String getVideoYear() {
            return videoYear;
        }

        public List<String> getVideoQuality() {
            return videoQuality;
        }

        public List<VideoMp3> getVideoMp3() {
            return videoMp3;
        }

        public String getVideoUrl480p() {
            return videoUrl480p;
        }

        public String getVideoSize480p() {
            return videoSize480p;
        }

        public String getVideoUrl720p() {
            return videoUrl720p;
        }

        public String getVideoSize720p() {
            return videoSize720p;
        }

        public String getVideoUrl1080p() {
            return videoUrl1080p;
        }

        public String getVideoSize1080p() {
            return videoSize1080p;
        }

        /**
         * Nested inside the inner Acf, so creating one directly needs an Acf and therefore a
         * Video.
         */
        public class VideoMp3 implements Serializable {

            @Expose
            @SerializedName("ID")
            private Integer iD;

            public Integer getID() {
                return iD;
            }
        }
    }

    public class Title implements Serializable {

        @Expose
        @SerializedName("rendered")
        private String rendered;

        public String getRendered() {
            return rendered;
        }

    }
}
