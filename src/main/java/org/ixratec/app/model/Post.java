/*
 * Holds one post in two independent forms. Gson fills acf, id and link from the JSON keys named in
 * @SerializedName, while the m-prefixed fields are plain state that other code sets and reads
 * through their setters and getters. No method copies between the two sets, so each m field stays
 * null until its setter is called.
 */
package org.ixratec.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Post {
    @Expose
    @SerializedName("acf")
    private Acf acf;
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("link")
    private String link;

    private Integer mPostId;
    private String mPostName;
    private String mPostSinger;
    private String mPostImageUrl;
    private String mPostLink;

    public Integer getmPostId() {
        return mPostId;
    }

    public void setmPostId(Integer mPostId) {
        this.mPostId = mPostId;
    }

    public String getmPostName() {
        return mPostName;
    }

    public void setmPostName(String mPostName) {
        this.mPostName = mPostName;
    }

    public String getmPostSinger() {
        return mPostSinger;
    }

    public void setmPostSinger(String mPostSinger) {
        this.mPostSinger = mPostSinger;
    }

    public String getmPostImageUrl() {
        return mPostImageUrl;
    }

    public void setmPostImageUrl(String mPostImageUrl) {
        this.mPostImageUrl = mPostImageUrl;
    }

    public Integer getId() {
        return id;
    }

    public Acf getAcf() {
        return acf;
    }

    public String getLink() {
        return link;
    }

    public String getmPostLink() {
        return mPostLink;
    }

    public void setmPostLink(String mPostLink) {
        this.mPostLink = mPostLink;
    }

    public class Acf {

        /**
         * Typed Object, so Gson stores whatever the image key holds, whether a string, number,
         * list or map, and readers must check the runtime type before casting.
         */
        @Expose
        @SerializedName("image")
        private Object image;
        @Expose
        @SerializedName("singer_name")
        private String singerName;
        @Expose
        @SerializedName("post_name")
        private String postName;

        public Object getImage() {
            return image;
        }

        public String getSingerName() {
            return singerName;
        }

        public String getPostName() {
            return postName;
        }

    }
}
