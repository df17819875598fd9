/*
 * Maps a page record whose only mapped member is the "acf" object, holding integer ID lists for
 * top singers, full singers and top playlists plus a background image string; setAcf lets callers
 * replace that object.
 */
package org.ixratec.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppPage {

    @SerializedName("acf")
    @Expose
    private Acf acf;

    public Acf getAcf() {
        return acf;
    }

    public void setAcf(Acf acf) {
        this.acf = acf;
    }

    public class Acf {

        /**
         * Each list holds IDs only, not the referenced records, and is null when its key is
         * missing from the JSON.
         */
        @SerializedName("top_singers")
        @Expose
        private List<Integer> topSingers = null;
        @SerializedName("background_image")
        @Expose
        private String backgroundImage;
        @SerializedName("full_singers")
        @Expose
        private List<Integer> fullSingers = null;
        @SerializedName("top_playlists")
        @Expose
        private List<Integer> topPlaylists = null;

        public List<Integer> getTopSingers() {
            return topSingers;
        }

        public String getBackgroundImage() {
            return backgroundImage;
        }

        public List<Integer> getFullSingers() {
            return fullSingers;
        }

        public List<Integer> getTopPlaylists() {
            return topPlaylists;
        }
    }
}
