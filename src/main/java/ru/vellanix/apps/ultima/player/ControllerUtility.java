package ru.vellanix.apps.ultima.player;

import android.support.annotation.Nullable;
import android.support.v4.media.session.PlaybackStateCompat;

import ru.vellanix.core.util.throwables.Impossibru;

/**
 * Helpers that read playback states reported through the media session.
 */
public final class ControllerUtility {

    private ControllerUtility() {
        throw new Impossibru();
    }

    /**
     * True while sound is meant to play: playing, buffering, connecting, seeking (fast forward,
     * rewind) or skipping. Paused, stopped, none and error give false.
     */
    public static boolean isPlayingState(int state) {
        switch (state) {
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_CONNECTING:
            case PlaybackStateCompat.STATE_FAST_FORWARDING:
            case PlaybackStateCompat.STATE_REWINDING:
            case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT:
            case PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS:
            case PlaybackStateCompat.STATE_SKIPPING_TO_QUEUE_ITEM:
                return true;
            default:
                return false;
        }
    }

    /**
     * A null state (no session state yet) is not a playing one.
     */
    public static boolean isPlayingState(@Nullable PlaybackStateCompat state) {
        return state != null && isPlayingState(state.getState());
    }
}
