/*
 * Holds one hashtag as Gson-mapped id, count and name plus m-prefixed copies with setters for
 * callers. It implements Serializable, and every field is a primitive, Integer or String, so
 * instances can be written with Java serialization.
 */
package org.ixratec.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Hashtag implements Serializable {

    /**
     * Primitive fields default to 0, where the mapped Integer fields are null when their key is
     * missing.
     */
    private int mHashtagId;
    private String mHashtagName;
    private int mHashtagCount;

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("count")
    @Expose
    private Integer count;
    @SerializedName("name")
    @Expose
    private String name;

    public int getmHashtagId() {
        return mHashtagId;
    }

    public void setmHashtagId(int mHashtagId) {
        this.mHashtagId = mHashtagId;
    }

    public String getmHashtagName() {
        return mHashtagName;
    }

    public void setmHashtagName(String mHashtagName) {
        this.mHashtagName = mHashtagName;
    }

    public int getmHashtagCount() {
        return mHashtagCount;
    }

    public void setmHashtagCount(int mHashtagCount) {
        this.mHashtagCount = mHashtagCount;
    }

    public Integer getId() {
        return id;
    }

    public Integer getCount() {
        return count;
    }

    public String getName() {
        return name;
    }
}
