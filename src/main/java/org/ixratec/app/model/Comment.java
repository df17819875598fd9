/*
 * Holds one comment from the comments JSON in two parallel sets of fields: four JSON-backed
 * fields, and four display fields that only their setters write. The nested Content and
 * AuthorAvatarUrls classes unwrap the nested JSON objects, so the text is reached as
 * getContent().getRendered() and the avatar as getAuthorAvatarUrls().get48(). The JSON-backed
 * fields have getters but no setters, so only deserialization writes them.
 */
package org.ixratec.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Comment model. The annotated fields come from the comments JSON; the m-prefixed fields have no
 * key mapping and are filled by callers for display.
 */
public class Comment {

    private String mCommentAuthorName;
    private String mCommentDate;
    private String mContentText;
    private String mAvatarUrl;

    @SerializedName("author_name")
    @Expose
    private String authorName;
    /**
     * The raw date string, e.g. "YYYY-MM-DDThh:mm:ss".
     */
    @SerializedName("date")
    @Expose
    private String date;
    /**
     * A JSON object whose text sits under its "rendered" key.
     */
    @SerializedName("content")
    @Expose
    private Content content;
    /**
     * The JSON object is keyed by avatar size, but only its "48" entry is mapped below; any other
     * size in it is dropped on parsing.
     */
    @SerializedName("author_avatar_urls")
    @Expose
    private AuthorAvatarUrls authorAvatarUrls;

    public String getCommentAuthorName() {
        return mCommentAuthorName;
    }

    public void setCommentAuthorName(String mCommentAuthorName) {
        this.mCommentAuthorName = mCommentAuthorName;
    }

    public String getCommentDate() {
        return mCommentDate;
    }

    public void setCommentDate(String mCommentDate) {
        this.mCommentDate = mCommentDate;
    }

    public String getContentText() {
        return mContentText;
    }

    public void setContentText(String mContentText) {
        this.mContentText = mContentText;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setAvatarUrl(String mAvatarUrl) {
        this.mAvatarUrl = mAvatarUrl;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getDate() {
        return date;
    }

    /**
     * Gson leaves a field null when its key is absent, so this and getAuthorAvatarUrls() can
     * return null for a comment without that object.
     */
    public Content getContent() {
        return content;
    }

    public AuthorAvatarUrls getAuthorAvatarUrls() {
        return authorAvatarUrls;
    }

    public static class Content {

        @SerializedName("rendered")
        @Expose
        private String rendered;

        public String getRendered() {
            return rendered;
        }
    }

    public static class AuthorAvatarUrls {

        /**
         * "48" is not a valid Java identifier, so the key is mapped onto a field with a leading
         * underscore.
         */
        @SerializedName("48")
        @Expose
        private String _48;

        public String get48() {
            return _48;
        }
    }
}
