package ru.vellanix.apps.ultima.player;

import android.media.AudioManager;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.vellanix.core.util.Assertions;

/**
 * One audio focus for all local players of the service. Each player holds the focus while it is
 * meant to sound; the system focus is requested by the first holder and abandoned when the last
 * one lets it go, so the placeholder pausing does not take the focus from the stream player.
 * Must be used from one thread, the one the system focus callback arrives on (the main thread).
 */
final class AudioFocusHelper {

    /**
     * No focus: playback must pause.
     */
    static final int AUDIO_NO_FOCUS = 0;
    /**
     * Full focus: play at the normal volume.
     */
    static final int AUDIO_FOCUSED = 1;
    /**
     * Another app has the focus for a short while and lets us play quietly.
     */
    static final int AUDIO_NO_FOCUS_CAN_DUCK = 2;

    private final AudioManager mAudioManager;
    private final List<Listener> mHolders = new ArrayList<>();
    private int mAudioFocusState = AUDIO_NO_FOCUS;

    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = focusChange -> {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mAudioFocusState = AUDIO_FOCUSED;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mAudioFocusState = AUDIO_NO_FOCUS_CAN_DUCK;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mAudioFocusState = AUDIO_NO_FOCUS;
                break;
            default:
                return;
        }
        // A copy, because holders usually pause and let the focus go from inside the callback.
        for (Listener holder : new ArrayList<>(mHolders)) {
            holder.onAudioFocusStateChanged(mAudioFocusState);
        }
    };

    AudioFocusHelper(@NonNull AudioManager audioManager) {
        Assertions.throwIfNull(audioManager);
        mAudioManager = audioManager;
    }

    /**
     * @return one of AUDIO_NO_FOCUS, AUDIO_FOCUSED, AUDIO_NO_FOCUS_CAN_DUCK.
     */
    int getAudioFocusState() {
        return mAudioFocusState;
    }

    boolean isHolder(@NonNull Listener holder) {
        return mHolders.contains(holder);
    }

    /**
     * Adds the holder and asks the system for the focus unless it is already ours.
     *
     * @return true when the focus is ours (full or ducked) after the call.
     */
    @SuppressWarnings("deprecation")
    boolean requestAudioFocus(@NonNull Listener holder) {
        Assertions.throwIfNull(holder);
        if (!mHolders.contains(holder)) {
            mHolders.add(holder);
        }
        if (mAudioFocusState == AUDIO_NO_FOCUS) {
            int result = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocusState = AUDIO_FOCUSED;
            }
        }
        return mAudioFocusState != AUDIO_NO_FOCUS;
    }

    /**
     * Removes the holder; the system focus is abandoned when no holder is left.
     */
    @SuppressWarnings("deprecation")
    void abandonAudioFocus(@NonNull Listener holder) {
        Assertions.throwIfNull(holder);
        mHolders.remove(holder);
        if (mHolders.isEmpty()) {
            mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
            mAudioFocusState = AUDIO_NO_FOCUS;
        }
    }

    interface Listener {

        void onAudioFocusStateChanged(int audioFocusState);
    }
}
