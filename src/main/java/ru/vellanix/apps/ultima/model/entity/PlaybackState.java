package ru.vellanix.apps.ultima.model.entity;

/**
 * Playback state as the screens show it.
 */
public enum PlaybackState {
    PLAYING,
    NOT_PLAYING,
    ERROR
}
