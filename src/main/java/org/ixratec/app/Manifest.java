/*
 * Holds a Java string constant for the MEDIA_CONTENT_CONTROL permission name.
 */
package org.ixratec.app;

public final class Manifest {

    public static final class permission {

        public static final String MEDIA_CONTENT_CONTROL = "android.permission.MEDIA_CONTENT_CONTROL";
    }
}
