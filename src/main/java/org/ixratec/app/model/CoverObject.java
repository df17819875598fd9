/*
 * Holds a single url string, readable through getUrl; nothing here sets it.
 */
package org.ixratec.app.model;

public class CoverObject {

    private String url;

    public String getUrl() {
        return url;
    }
}
