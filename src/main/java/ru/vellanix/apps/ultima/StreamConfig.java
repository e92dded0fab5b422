/*
 * Holds constant values: a live stream address and a playlist identifier.
 */
package ru.vellanix.apps.ultima;

public class StreamConfig {
    public static final String URL_LIVE_STREAM = "http://radio.example/live";
    public static final String PLAYLIST_ID = "596f10ac9611400008869ce1";
}
