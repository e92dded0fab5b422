/*
 * Plays one audio URI at a time through an ExoAudioPlayer and reports state, errors, metadata and
 * audio session ids to the PlaybackManager given to setHostCallback. Starting with a URI acquires
 * CPU and Wi-Fi locks, registers the noisy and network receivers, requests audio focus and
 * attaches the four listeners; the info listener then turns player states into media session
 * states. configurePlaybackState ties playback to the audio focus state, with
 * mPlayOnAudioFocusGain acting as a pending-start mark. stop undoes everything the start methods
 * take, and pause undoes all of it except the Wi-Fi lock.
 */
package ru.vellanix.apps.ultima.player;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;

import ru.vellanix.apps.ultima.player.exoplayer.ExoAudioPlayer;
import ru.vellanix.apps.ultima.utils.Utils;

final class ExoPlayerPlayable extends AbstractLocalPlayer implements PlaybackManager.Playable {

    private static final String LOCK_TAG = "Player";

    // Player routines
    private final ExoAudioPlayer.OnInfoListener mOnInfoListener;
    private final ExoAudioPlayer.OnMetadataListener mOnMetadataListener;
    private final ExoAudioPlayer.OnErrorListener mOnErrorListener;
    private final ExoAudioPlayer.OnAudioSessionIdChangedListener mOnAudioSessionIdChangedListener;

    private final ExoAudioPlayer mPlayer;

    /**
     * Volume asked for by the caller, kept apart from the gain sent to the player so that ducking
     * is undone by reapplying it with the new focus state.
     */
    private float mMasterVolume = 1.0f;
    private PlaybackManager mPlaybackManager;
    /**
     * Pending-start mark: set by both start methods and when focus is lost while playing, copied
     * from playWhenReady on a BUFFERING to READY step, consumed by configurePlaybackState and
     * cleared by stop; pause leaves it as it is.
     */
    private boolean mPlayOnAudioFocusGain;

    ExoPlayerPlayable(@NonNull Context context, @NonNull AudioFocusHelper audioFocusHelper) {
        super(context, LOCK_TAG, audioFocusHelper);

        // Stop first so listeners are detached and locks released before the error is reported.
        // The error is NOT_SUPPORTED when decoder initialization failed and UNKNOWN_ERROR otherwise.
        mOnErrorListener = (anyPlayer, e) -> {
            stop(false);
            if (mPlaybackManager != null) {
                int type = PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR;
                if (e instanceof ExoPlaybackException && e.getCause() instanceof MediaCodecRenderer.DecoderInitializationException) {
                    type = PlaybackStateCompat.ERROR_CODE_NOT_SUPPORTED;
                }
                mPlaybackManager.setPlaybackError(this, type, null);
            }
        };
        // The same listener object, and so its mState, is reused across stops and tracks, so the
        // last state seen before a stop is still compared against the next track's first report.
        mOnInfoListener = new ExoAudioPlayer.OnInfoListener() {

            // Last ExoPlayer state reported
            private int mState = Player.STATE_IDLE;

            @Override
            public void onInfo(ExoAudioPlayer player, boolean playWhenReady, int playbackState) {
                log("onInfo " + playbackState + " playWhenReady " + playWhenReady);
                // BUFFERING reached while isPlaying() is true is sent as STATE_BUFFERING,
                // otherwise as STATE_CONNECTING; a repeated BUFFERING report sends nothing.
                if (playbackState == Player.STATE_BUFFERING) {
                    if (mState != playbackState) {
                        mState = playbackState;
                        if (player.isPlaying()) {
                            dispatchPlaybackState(PlaybackStateCompat.STATE_BUFFERING);
                        } else {
                            dispatchPlaybackState(PlaybackStateCompat.STATE_CONNECTING);
                        }
                    }
                } else if (playbackState == Player.STATE_ENDED) {
                    // Handled once per change: stop(false) releases the player and detaches this
                    // listener before the manager is told the track completed.
                    if (mState != playbackState) {
                        mState = playbackState;
                        stop(false);
                        if (mPlaybackManager != null) {
                            mPlaybackManager.setPlaybackCompleted(ExoPlayerPlayable.this);
                        }
                    }
                } else if (playbackState == Player.STATE_READY) {
                    // Only the BUFFERING to READY step acts, so a READY that repeats or follows
                    // IDLE or ENDED dispatches nothing. With playWhenReady true the mark is set
                    // and configurePlaybackState starts playback and sends STATE_PLAYING if focus
                    // allows; with false STATE_PAUSED is sent and the mark stays false.
                    if (mState == Player.STATE_BUFFERING) {
                        mPlayOnAudioFocusGain = playWhenReady;
                        if (playWhenReady) {
                            configurePlaybackState();
                        } else {
                            dispatchPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                        }
                    }
                    mState = playbackState;
                } else if (playbackState == Player.STATE_IDLE) {
                    if (mState != playbackState) {
                        mState = playbackState;
                    }
                }
            }
        };
        mOnMetadataListener = (anyPlayer, metadata) -> {
            if (mPlaybackManager != null) {
                mPlaybackManager.setMediaMetadata(this, metadata);
            }
        };
        mOnAudioSessionIdChangedListener = (anyPlayer, audioSessionId) -> {
            dispatchAudioSessionId(audioSessionId);
        };

        // The listeners built above reach this player only through start(String, Uri, boolean).
        mPlayer = new ExoAudioPlayer(context);
    }

    private static void log(String s) {
    }

    @Override
    public long getAllowedActions() {
        // Play, pause and play/pause are always offered; the seek-related flags depend on what the
        // current player allows.
        return getPlayerActionFlags(mPlayer);
    }

    @Override
    public long getBufferedPosition() {
        return mPlayer.getBufferedPosition();
    }

    @Override
    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public float getVolume() {
        return mMasterVolume;
    }

    @Override
    protected final void onAudioBecomingNoisy() {
        pause();
    }

    @Override
    protected final void onAudioFocusChanged(int audioFocusState) {
        // If the focus is lost while playing, playback is marked to resume, so a later focus change
        // can restart it.
        if (audioFocusState == AudioFocusHelper.AUDIO_NO_FOCUS &&  mPlayer.isPlaying()) {
            mPlayOnAudioFocusGain = true;
        }
        // With AUDIO_NO_FOCUS this pauses, and because pause keeps the mark, a later focus change
        // that brings focus back restarts playback here.
        configurePlaybackState();
    }

    @Override
    protected final void onNetworkDisconnect() {

    }

    @Override
    public void pause() {
        log("pause");
        // STATE_PAUSED is sent only when the player was playing, but focus, the receivers and the
        // CPU lock are let go in every case; the Wi-Fi lock stays held until stop.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            dispatchPlaybackState(PlaybackStateCompat.STATE_PAUSED);
        }

        clearAudioFocus();
        unregisterAudioNoisyReceiver();
        unregisterNetworkStateReceiver();
        releaseCpuWakeLock();
    }

    @Override
    public void seekTo(int position) {
        int currentPosition = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // The target is clamped to 0..duration, e.g. with duration 180000 a position of 200000
        // seeks to 180000 and -500 seeks to 0. When the duration is zero or less no seek is made,
        // and a target equal to the current position is skipped.
        if (duration > 0) {
            if (position < 0) {
                position = 0;
            }
            if (position > duration) {
                position = duration;
            }
            if (position != currentPosition) {
                mPlayer.seekTo(position);
            }
        }
    }

    @Override
    public void setHostCallback(@Nullable PlaybackManager playbackManager) {
        mPlaybackManager = playbackManager;
    }

    @Override
    public void setVolume(float volume) {
        mMasterVolume = volume;
        // The current focus state decides ducking, e.g. volume 0.5 under AUDIO_NO_FOCUS_CAN_DUCK
        // gives a player gain of 0.15.
        setPlayerVolume(mMasterVolume, getAudioFocusState());
    }

    @Override
    public void start() {
        // Resumes the already loaded player: the mark set here lets configurePlaybackState start
        // it once focus is held.
        mPlayOnAudioFocusGain = true;

        acquireCpuWakeLock();
        registerAudioNoisyReceiver();
        registerNetworkStateReceiver();

        requestAudioFocus();

        configurePlaybackState();
    }

    @Override
    public void start(@NonNull String uuid, @NonNull Uri uri, boolean playWhenReady) {

        // The mark is set, but playback of the new URI begins later from the info listener's
        // BUFFERING to READY step, which overwrites the mark with playWhenReady.
        mPlayOnAudioFocusGain = true;

        acquireCpuWakeLock();
        registerAudioNoisyReceiver();
        registerNetworkStateReceiver();

        requestAudioFocus();

        // Only this start takes the Wi-Fi lock, and only stop releases it.
        acquireWifiLock();

        // stop clears these listeners, so every URI start attaches them again, and they stay
        // attached only until the next stop.
        mPlayer.setOnInfoListener(mOnInfoListener);
        mPlayer.setOnMetadataListener(mOnMetadataListener);
        mPlayer.setOnErrorListener(mOnErrorListener);
        mPlayer.setOnAudioSessionIdChanged(mOnAudioSessionIdChangedListener);
        mPlayer.setAudioUri(uuid, uri, playWhenReady);
    }

    @Override
    public void stop(boolean notify) {
        log("stop");
        // Clearing the mark keeps a later focus change from restarting a stopped player.
        mPlayOnAudioFocusGain = false;

        // Listeners are cleared before pausing and releasing; the error and info listeners call
        // stop(false) from inside their own callbacks.
        mPlayer.setOnMetadataListener(null);
        mPlayer.setOnInfoListener(null);
        mPlayer.setOnErrorListener(null);
        mPlayer.setOnAudioSessionIdChanged(null);
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            mPlayer.releasePlayer(false);
            // Session id 0 and STATE_STOPPED are sent only on this branch, when the player was
            // playing, and STATE_STOPPED only when notify is true.
            dispatchAudioSessionId(0);
            if (notify) {
                dispatchPlaybackState(PlaybackStateCompat.STATE_STOPPED);
            }
        } else {
            // A paused, ended or failed player holds its resources too.
            mPlayer.releasePlayer(false);
        }

        clearAudioFocus();
        unregisterAudioNoisyReceiver();
        unregisterNetworkStateReceiver();
        releaseWifiLock();
        releaseCpuWakeLock();
    }

    private void configurePlaybackState() {
        log("configurePlaybackState");
        if (getAudioFocusState() == AudioFocusHelper.AUDIO_NO_FOCUS) {
            // We don't have audio focus and can't play.
            pause();
        } else {
            // Volume is reapplied on each call with focus, so a change between ducked and full
            // focus adjusts the gain even when nothing starts.
            setPlayerVolume(mMasterVolume, getAudioFocusState());
            // The mark is consumed here, so playback starts at most once per mark; focus, the CPU
            // lock and the receivers are taken again because pause may have let them go.
            if (mPlayOnAudioFocusGain) {
                requestAudioFocus();
                mPlayOnAudioFocusGain = false;

                acquireCpuWakeLock();
                registerAudioNoisyReceiver();
                registerNetworkStateReceiver();

                if (!mPlayer.isPlaying()) {
                    log("configurePlaybackState start");
                    mPlayer.start();
                }

                // isPlaying is checked again after start, so STATE_PLAYING is sent only if the
                // player actually reports playing.
                if (mPlayer.isPlaying()) {
                    dispatchPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                }
            }
        }
    }

    private void dispatchAudioSessionId(int audioSessionId) {
        if (mPlaybackManager != null) {
            mPlaybackManager.setAudioSessionId(this, audioSessionId);
        }
    }

    private void dispatchPlaybackState(int state) {
        if (mPlaybackManager != null) {
            mPlaybackManager.setPlaybackState(this, state);
        }
    }

    private static long getPlayerActionFlags(@NonNull ExoAudioPlayer player) {
        long availableActions = PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE;
        if (player.canSeekForward()) {
            availableActions |= PlaybackStateCompat.ACTION_FAST_FORWARD;
        }
        if (player.canSeekBackward()) {
            availableActions |= PlaybackStateCompat.ACTION_REWIND;
        }
        // SEEK_TO follows from either direction, e.g. a player that can only seek backward gets
        // PLAY_PAUSE, PLAY, PAUSE, REWIND and SEEK_TO.
        if (Utils.hasFlag(availableActions, PlaybackStateCompat.ACTION_FAST_FORWARD) || Utils.hasFlag(availableActions, PlaybackStateCompat.ACTION_REWIND)) {
            availableActions |= PlaybackStateCompat.ACTION_SEEK_TO;
        }
        return availableActions;
    }

    private void setPlayerVolume(float volume, int audioFocusState) {
        // Duck the volume when the focus state allows playing only quietly
        float gainFactor;
        if (audioFocusState == AudioFocusHelper.AUDIO_NO_FOCUS_CAN_DUCK) {
            gainFactor = 0.3f;
        } else {
            gainFactor = 1.0f;
        }
        // Gain is volume times the factor, capped at 1.0: volume 2.0 sends 1.0 without ducking and
        // 0.6 with ducking.
        gainFactor *= volume;
        mPlayer.setVolume(Math.min(1.0f, gainFactor));
    }
}
