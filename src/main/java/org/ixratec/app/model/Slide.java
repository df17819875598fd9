/*
 * Models one slide. Gson reads the acf key into Acf, which carries singer and song names, a main
 * image, a post type and a list of related posts, each reduced to an ID and a post type. The
 * m-prefixed fields are separate display state set through setters. None of them is derived from
 * acf here, so they stay null until assigned.
 */
package org.ixratec.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Slide {
    @Expose
    @SerializedName("acf")
    private Acf acf;

    private String mSlideName;
    private String mSlideSinger;
    private String mSlideImageUrl;
    private String mSlideIconType;
    /**
     * Holds a single related-post entry. SlidePost is an inner class of the inner Acf, so creating
     * one with new needs an Acf, which in turn needs an enclosing Slide.
     */
    private Acf.SlidePost mSlidePost;

    public String getmSlideName() {return mSlideName;}

    public void setmSlideName(String mSlideName) {this.mSlideName = mSlideName;}

    public String getmSlideSinger() {
        return mSlideSinger;
    }

    public void setmSlideSinger(String mSlideSinger) {
        this.mSlideSinger = mSlideSinger;
    }

    public String getmSlideImageUrl() {
        return mSlideImageUrl;
    }

    public void setmSlideImageUrl(String mSlideImageUrl) {
        this.mSlideImageUrl = mSlideImageUrl;
    }

    public String getmSlideIconType() {
        return mSlideIconType;
    }

    public void setmSlideIconType(String mSlideIconType) {
        this.mSlideIconType = mSlideIconType;
    }

    public Acf getAcf() {
        return acf;
    }

    public Acf.SlidePost getmSlidePost() {
        return mSlidePost;
    }

    public void setmSlidePost(Acf.SlidePost mSlidePost) {
        this.mSlidePost = mSlidePost;
    }
    public class Acf {

        @Expose
        @SerializedName("singer_name")
        private String singerName;
        @Expose
        @SerializedName("song_name")
        private String songName;
        @Expose
        @SerializedName("main_image")
        private String mainImage;
        @Expose
        @SerializedName("post_type")
        private String postType;
        /**
         * Stays null when slider_related_post is absent from the JSON, so callers must null-check
         * before iterating; the explicit null initializer adds nothing beyond the default.
         */
        @Expose
        @SerializedName("slider_related_post")
        private List<SlidePost> slidePost = null;

        public String getSingerName() {
            return singerName;
        }

        public String getSongName() {
            return songName;
        }

        public String getMainImage() {
            return mainImage;
        }

        public String getPostType() {
            return postType;
        }

        public List<SlidePost> getSlidePost() {
            return slidePost;
        }

        public class SlidePost {

            /**
             * The JSON key is the capitalised ID. An Integer is used so a missing key reads as
             * null rather than 0.
             */
            @Expose
            @SerializedName("ID")
            private Integer iD;
            @Expose
            @SerializedName("post_type")
            private String postType;

            public Integer getID() {
                return iD;
            }

            public String getPostType() {
                return postType;
            }
        }
    }
}
