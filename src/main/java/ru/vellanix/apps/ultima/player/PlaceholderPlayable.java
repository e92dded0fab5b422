package ru.vellanix.apps.ultima.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.session.PlaybackStateCompat;

import ru.vellanix.apps.ultima.R;

/**
 * Loops the raw placeholder sound while the stream reconnects, so the listener knows the radio is
 * still on. Plays only when NOCONNECTION_PLAYER_ENABLED is true. It reports nothing to the
 * playback manager: its state never reaches the session.
 */
final class PlaceholderPlayable extends AbstractLocalPlayer implements PlaybackManager.Playable {

    private static final String LOCK_TAG = "Placeholder";

    private final boolean mEnabled;

    @Nullable
    private MediaPlayer mMediaPlayer;
    private float mMasterVolume = 1.0f;
    private boolean mPlayOnAudioFocusGain;
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private PlaybackManager mPlaybackManager;

    PlaceholderPlayable(@NonNull Context context, @NonNull AudioFocusHelper audioFocusHelper) {
        super(context, LOCK_TAG, audioFocusHelper);
        mEnabled = context.getResources().getBoolean(R.bool.NOCONNECTION_PLAYER_ENABLED);
    }

    @Override
    public long getAllowedActions() {
        return PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE;
    }

    @Override
    public long getBufferedPosition() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
    }

    @Override
    public float getVolume() {
        return mMasterVolume;
    }

    /**
     * @return true while the placeholder sound is playing.
     */
    boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    @Override
    protected void onAudioBecomingNoisy() {
        pause();
    }

    @Override
    protected void onAudioFocusChanged(int audioFocusState) {
        if (audioFocusState == AudioFocusHelper.AUDIO_NO_FOCUS) {
            // Silenced until the focus comes back; the focus is kept so that it does come back.
            if (isPlaying()) {
                mMediaPlayer.pause();
                mPlayOnAudioFocusGain = true;
            }
        } else {
            applyVolume();
            if (mPlayOnAudioFocusGain && mMediaPlayer != null) {
                mPlayOnAudioFocusGain = false;
                mMediaPlayer.start();
            }
        }
    }

    @Override
    protected void onNetworkDisconnect() {
        // The placeholder needs no network.
    }

    @Override
    public void pause() {
        mPlayOnAudioFocusGain = false;
        if (isPlaying()) {
            mMediaPlayer.pause();
        }
        clearAudioFocus();
        unregisterAudioNoisyReceiver();
        releaseCpuWakeLock();
    }

    @Override
    public void seekTo(int position) {
        // A looped sound has nothing to seek.
    }

    @Override
    public void setHostCallback(@Nullable PlaybackManager callback) {
        mPlaybackManager = callback;
    }

    @Override
    public void setVolume(float volume) {
        mMasterVolume = volume;
        applyVolume();
    }

    /**
     * Starts (or keeps) looping the sound. Does nothing when the placeholder is disabled, the
     * sound cannot be loaded or the audio focus is not granted.
     */
    @Override
    public void start() {
        if (!mEnabled || isPlaying()) {
            return;
        }
        if (mMediaPlayer == null) {
            mMediaPlayer = createMediaPlayer(getContext());
            if (mMediaPlayer == null) {
                return;
            }
        }
        requestAudioFocus();
        if (getAudioFocusState() == AudioFocusHelper.AUDIO_NO_FOCUS) {
            clearAudioFocus();
            return;
        }
        acquireCpuWakeLock();
        registerAudioNoisyReceiver();
        applyVolume();
        mMediaPlayer.start();
    }

    /**
     * The media arguments are ignored: the placeholder always plays its own sound.
     */
    @Override
    public void start(@NonNull String mediaId, @NonNull Uri mediaUri, boolean playWhenReady) {
        if (playWhenReady) {
            start();
        }
    }

    @Override
    public void stop(boolean release) {
        pause();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void applyVolume() {
        if (mMediaPlayer != null) {
            // Ducked to 0.3 while another app may sound over us, like the stream player.
            float volume = Math.min(1.0f, mMasterVolume * (getAudioFocusState() == AudioFocusHelper.AUDIO_NO_FOCUS_CAN_DUCK ? 0.3f : 1.0f));
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * MediaPlayer.create gives null when the sound cannot be prepared.
     */
    @Nullable
    private static MediaPlayer createMediaPlayer(@NonNull Context context) {
        MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.noconnection_placeholder);
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
        }
        return mediaPlayer;
    }
}
