package ru.vellanix.apps.ultima.player.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

import ru.vellanix.apps.ultima.R;
import ru.vellanix.apps.ultima.player.MusicContentHelper;
import ru.vellanix.core.util.Assertions;

/**
 * An audio player over one ExoPlayer built from SetupUtils, with a MediaPlayer-like surface:
 * positions in milliseconds, listeners for state ("info"), stream metadata, errors and the audio
 * session id. The ExoPlayer is built when a uri is set and dropped by releasePlayer. Must be used
 * from the main thread, where the listeners are called too.
 */
public final class ExoAudioPlayer {

    private final Context mContext;
    private final Handler mMainHandler;
    private final DataSource.Factory mDataSourceFactory;

    @Nullable
    private SimpleExoPlayer mPlayer;
    @Nullable
    private String mUuid;
    @Nullable
    private Uri mUri;
    private float mVolume = 1.0f;

    @Nullable
    private OnInfoListener mOnInfoListener;
    @Nullable
    private OnMetadataListener mOnMetadataListener;
    @Nullable
    private OnErrorListener mOnErrorListener;
    @Nullable
    private OnAudioSessionIdChangedListener mOnAudioSessionIdChangedListener;

    private final Player.Listener mPlayerListener = new Player.Listener() {

        // Both are called from inside the call that made the change, so the order of the calls in
        // setAudioUri is the order of the reports.
        @Override
        public void onPlaybackStateChanged(int state) {
            dispatchInfo();
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            dispatchInfo();
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(ExoAudioPlayer.this, error);
            }
        }

        @Override
        public void onMetadata(Metadata metadata) {
            // The stream's ICY StreamTitle, usually "Artist - Title".
            for (int i = 0; i < metadata.length(); i++) {
                Metadata.Entry entry = metadata.get(i);
                if (entry instanceof IcyInfo && !TextUtils.isEmpty(((IcyInfo) entry).title)) {
                    dispatchMetadata(((IcyInfo) entry).title);
                }
            }
        }

        @Override
        public void onAudioSessionIdChanged(int audioSessionId) {
            dispatchAudioSessionId(audioSessionId);
        }
    };

    public ExoAudioPlayer(@NonNull Context context) {
        Assertions.throwIfNull(context);
        mContext = context.getApplicationContext();
        mMainHandler = new Handler(Looper.getMainLooper());
        final String userAgent = Util.getUserAgent(mContext, mContext.getString(R.string.app_name));
        mDataSourceFactory = SetupUtils.buildDataSourceFactory(mContext, true, userAgent);
    }

    /**
     * Seeking needs a seekable window that is not live; endless streams have neither.
     */
    public boolean canSeekBackward() {
        return mPlayer != null && mPlayer.isCurrentWindowSeekable() && !mPlayer.isCurrentWindowLive();
    }

    public boolean canSeekForward() {
        return canSeekBackward();
    }

    public long getBufferedPosition() {
        return mPlayer == null ? 0 : mPlayer.getBufferedPosition();
    }

    public int getCurrentPosition() {
        return mPlayer == null ? 0 : (int) mPlayer.getCurrentPosition();
    }

    /**
     * @return the duration in milliseconds, or -1 when it is unknown (live streams, nothing loaded).
     */
    public int getDuration() {
        if (mPlayer == null) {
            return -1;
        }
        final long duration = mPlayer.getDuration();
        return duration == C.TIME_UNSET ? -1 : (int) duration;
    }

    /**
     * Like MediaPlayer: true from start until pause, stop, the end or an error, buffering included.
     */
    public boolean isPlaying() {
        if (mPlayer == null || !mPlayer.getPlayWhenReady()) {
            return false;
        }
        final int state = mPlayer.getPlaybackState();
        return state == Player.STATE_BUFFERING || state == Player.STATE_READY;
    }

    public void pause() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Releases the ExoPlayer; the next setAudioUri builds a new one.
     *
     * @param notify whether the info listener hears the idle state.
     */
    public void releasePlayer(boolean notify) {
        if (mPlayer != null) {
            mPlayer.removeListener(mPlayerListener);
            mPlayer.release();
            mPlayer = null;
            if (notify && mOnInfoListener != null) {
                mOnInfoListener.onInfo(this, false, Player.STATE_IDLE);
            }
        }
    }

    public void seekTo(int positionMs) {
        if (mPlayer != null) {
            mPlayer.seekTo(positionMs);
        }
    }

    /**
     * Loads the uri (HLS or a progressive stream) and plays it as soon as it can when playWhenReady.
     *
     * @param uuid media id that the stream's metadata is tagged with.
     */
    public void setAudioUri(@NonNull String uuid, @NonNull Uri uri, boolean playWhenReady) {
        Assertions.throwIfNull(uuid, uri);
        mUuid = uuid;
        mUri = uri;
        if (mPlayer == null) {
            mPlayer = createPlayer();
        }
        mPlayer.setMediaSource(SetupUtils.buildMediaSource(uri, mDataSourceFactory, mMainHandler));
        // Prepared before playWhenReady is set: a new player's first buffering is then reported
        // with playWhenReady false, as connecting rather than rebuffering.
        mPlayer.prepare();
        mPlayer.setPlayWhenReady(playWhenReady);
        // ExoPlayer reports only changes of the session id, so the current one is told here.
        dispatchAudioSessionId(mPlayer.getAudioSessionId());
    }

    public void setOnAudioSessionIdChanged(@Nullable OnAudioSessionIdChangedListener listener) {
        mOnAudioSessionIdChangedListener = listener;
    }

    public void setOnErrorListener(@Nullable OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(@Nullable OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnMetadataListener(@Nullable OnMetadataListener listener) {
        mOnMetadataListener = listener;
    }

    /**
     * Kept across players: a player built later starts at this volume.
     */
    public void setVolume(float volume) {
        mVolume = volume;
        if (mPlayer != null) {
            mPlayer.setVolume(volume);
        }
    }

    /**
     * Resumes playback; after an error the same media is loaded again.
     */
    public void start() {
        if (mPlayer != null) {
            if (mPlayer.getPlaybackState() == Player.STATE_IDLE) {
                mPlayer.prepare();
            }
            mPlayer.setPlayWhenReady(true);
        }
    }

    @NonNull
    private SimpleExoPlayer createPlayer() {
        // Audio focus is handled by the playables, not by ExoPlayer.
        final SimpleExoPlayer player = new SimpleExoPlayer.Builder(mContext)
                .setTrackSelector(SetupUtils.buildTrackSelector())
                .setLoadControl(SetupUtils.createLoadControl())
                .setBandwidthMeter(SetupUtils.getBandwidthMeter(mContext))
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(C.USAGE_MEDIA)
                        .setContentType(C.CONTENT_TYPE_MUSIC)
                        .build(), false)
                .build();
        player.setVolume(mVolume);
        player.addListener(mPlayerListener);
        return player;
    }

    private void dispatchAudioSessionId(int audioSessionId) {
        if (mOnAudioSessionIdChangedListener != null) {
            mOnAudioSessionIdChangedListener.onAudioSessionIdChanged(this, audioSessionId);
        }
    }

    private void dispatchInfo() {
        if (mOnInfoListener != null && mPlayer != null) {
            mOnInfoListener.onInfo(this, mPlayer.getPlayWhenReady(), mPlayer.getPlaybackState());
        }
    }

    private void dispatchMetadata(@NonNull String title) {
        if (mOnMetadataListener != null) {
            mOnMetadataListener.onMetadata(this, MusicContentHelper.parseTitleMetadata(mUuid, mUri, title));
        }
    }

    public interface OnAudioSessionIdChangedListener {

        void onAudioSessionIdChanged(@NonNull ExoAudioPlayer player, int audioSessionId);
    }

    public interface OnErrorListener {

        void onError(@NonNull ExoAudioPlayer player, @NonNull Exception e);
    }

    /**
     * @param playbackState ExoPlayer's state: 1 idle, 2 buffering, 3 ready, 4 ended.
     */
    public interface OnInfoListener {

        void onInfo(ExoAudioPlayer player, boolean playWhenReady, int playbackState);
    }

    public interface OnMetadataListener {

        void onMetadata(@NonNull ExoAudioPlayer player, @NonNull MediaMetadataCompat metadata);
    }
}
