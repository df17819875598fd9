/*
 * Two playback states, playing or paused, for the player to report.
 */
package org.ixratec.app.helper;

public enum PlaybackStatus {
    PLAYING,
    PAUSED
}
