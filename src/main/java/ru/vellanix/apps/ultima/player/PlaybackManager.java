/*
 * Keeps a queue of queue items, plays the item in focus through an ExoPlayerPlayable, and reports
 * playback state, metadata and the queue to a Callback. Playables report back through
 * setPlaybackState, setPlaybackError, setPlaybackCompleted, setMediaMetadata and
 * setAudioSessionId, and each of these ignores any sender other than mPlayable. For a live item,
 * or when repeat is on, an error schedules a delayed restart on mHandler. This repeats until
 * MAX_RESTART_TIME_MS has passed since the first error, and then the manager skips to the next
 * item or publishes STATE_ERROR. A placeholder playable runs while the stream buffers or
 * reconnects. loadQueue fills the queue, and stop empties it.
 */
package ru.vellanix.apps.ultima.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat.QueueItem;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.vellanix.apps.ultima.R;
import ru.vellanix.apps.ultima.providers.ProvidersFactory;
import ru.vellanix.apps.ultima.providers.UltimaProvidersFactory;
import ru.vellanix.apps.ultima.providers.art.ArtManager;
import ru.vellanix.core.util.Assertions;

/**
 * Manages music playback. Works with queue of playable items.
 * Handles pause/play calls from media session, restarts streams on playback failure and generates & dispatches
 * data for UI (playback state and metadata).
 */
public final class PlaybackManager {
    /**
     * Full volume, restored on the playable before playback only when no fadeout is running.
     */
    private static final float MAX_VOLUME = 1f;
    private Callback mCallback;
    private Context mContext;
    private final MetadataHelper mMetadataHelper;
    private final Handler mHandler;
    /**
     * Only MESSAGE_RESTART is handled here; returning false for any other message lets the Handler
     * fall through to its own handleMessage.
     */
    private final Handler.Callback mHandlerCallback = message -> {
        if (message.what == MESSAGE_RESTART) {
            restart();
            return true;
        }
        return false;
    };
    /**
     * Created on the first playQueueItem and reused afterwards; it is started while the main
     * stream buffers or reconnects.
     */
    private Playable mPlaceholderPlayable;
    /**
     * The only playable whose callbacks are accepted; playQueueItem replaces it when it is not an
     * ExoPlayerPlayable.
     */
    private Playable mPlayable;
    private final AudioFocusHelper mAudioFocusHelper;
    private final ArrayList<QueueItem> mQueue = new ArrayList<>();
    // Item that is currently in focus.
    private QueueItem mCurrentQueueItem;
    /**
     * Elapsed-realtime of the first error in the current retry series, or UNKNOWN_TIME when no
     * series is running. It is reset when playback reaches STATE_PLAYING, when retrying is given
     * up, or by stop().
     */
    private long mRestartSeriesTime = UNKNOWN_TIME;
    /**
     * Last state passed through setPlaybackState, or STATE_ERROR; setPlaybackError reads it to
     * decide whether to start the placeholder.
     */
    private int mLastPlayableState = PlaybackStateCompat.STATE_NONE;
    /**
     * When set, a completed item is replayed and errors on any item become retriable.
     */
    private boolean mRepeatEnabled;
    /**
     * Non-null only while a fadeout runs; while it exists, playQueueItem leaves the volume as the
     * fade has set it.
     */
    private VolumeFadeoutHelper mVolumeFadeoutHelper;

    /**
     * The "what" value of the delayed restart message; cancelPendingOperations removes it.
     */
    private static final int MESSAGE_RESTART = 1;

    private static final long UNKNOWN_TIME = -1;

    // Time to rewind and fast forward intervals.
    private static final long REWIND_TIME_MILLIS = TimeUnit.SECONDS.toMillis(10);
    /**
     * Both seek offsets are added to or subtracted from the playable's current position in
     * fastForward and rewind.
     */
    private static final long FAST_FORWARD_TIME_MILLIS = TimeUnit.SECONDS.toMillis(10);

    // Timeout before trying to restart stream in case of playback error.
    private static final long RESTART_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(5);
    // Within MAX_RESTART_TIME_MS after the first playback error the stream is restarted every
    // RESTART_TIMEOUT_MILLIS; after that the next queue item is played.
    private static final long MAX_RESTART_TIME_MS = TimeUnit.MINUTES.toMillis(1);

    PlaybackManager(@NonNull final Context context) {
        // Handler(Callback) binds to the Looper of the constructing thread, so this thread needs a
        // Looper, and restarts run on it.
        mHandler = new Handler(mHandlerCallback);
        Assertions.throwIfNull(context);
        mContext = context;

        final ProvidersFactory providersFactory = UltimaProvidersFactory.getInstance(mContext);
        final ArtManager artManager = providersFactory.getArtManager();
        final AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        mAudioFocusHelper = new AudioFocusHelper(audioManager);
        // Metadata produced by the helper reaches the Callback through dispatchMetadata.
        mMetadataHelper = new MetadataHelper(mContext, artManager, this::dispatchMetadata);
    }

    private void cancelPendingOperations() {
        // Every user command calls this first, so a queued retry cannot override what the user
        // just asked for.
        mHandler.removeMessages(MESSAGE_RESTART);
    }

    /**
     * Dispatch metadata to all controllers
     *
     * @param metadata New metadata object.
     */
    private void dispatchMetadata(final @Nullable MediaMetadataCompat metadata) {
        log("dispatchMediaMetadata");
        // Without a Callback, updates are dropped rather than kept for later.
        if (mCallback != null) {
            mCallback.onMetadataChanged(metadata);
        }
    }

    /**
     * Dispatch state to all controllers
     *
     * @param state The state.
     */
    private void dispatchPlaybackState(final @NonNull PlaybackStateCompat state) {
        log("dispatchPlaybackState");
        if (mCallback != null) {
            mCallback.onPlaybackStateChanged(state);
        }
    }

    /**
     * Updates MediaSession's queue object
     */
    private void dispatchQueue() {
        log("dispatchQueue");
        if (mCallback != null) {
            // The title is always null, and mQueue itself is passed, not a copy.
            mCallback.onQueueChanged(null, mQueue);
        }
    }

    /**
     * Finds the first item with media id and media uri, starting from the given index
     */
    private static @Nullable
    QueueItem findQueueItemAt(final @NonNull List<QueueItem> queue, final int queueIndex) {

        // An out-of-range index, including the -1 returned by a failed findQueueItemById, yields
        // null instead of throwing.
        if (queueIndex < 0 || queueIndex >= queue.size()) {
            return null;
        }

        final ListIterator<QueueItem> queueIterator = queue.listIterator(queueIndex);
        while (queueIterator.hasNext()) {

            final QueueItem queueItem = queueIterator.next();
            final MediaDescriptionCompat description = queueItem.getDescription();

            // Items missing a media id or URI are skipped forward. For example, if index 2 is
            // asked for and item 2 has no URI, item 3 is returned.
            if (description.getMediaId() != null && description.getMediaUri() != null) {
                return queueItem;
            }
        }
        return null;
    }

    /**
     * Linear scan by queue id that returns the first matching index, or -1 if none matches.
     */
    private static int findQueueItemById(final @NonNull List<QueueItem> queue, final long queueItemId) {

        final int count = queue.size();
        for (int index = 0; index < count; ++index) {
            if (queue.get(index).getQueueId() == queueItemId) {
                return index;
            }
        }
        return -1;
    }

    private long getPlaybackActions(final @NonNull Playable playable, final long activeQueueItemId) {

        // Because & binds tighter than |, the playable's actions are first cleared of every action
        // this manager decides itself, and the fixed set is then ORed in. STOP and SET_REPEAT_MODE
        // are cleared and re-added, so they are always present unless the live branch removes
        // repeat.
        long actions = playable.getAllowedActions()
                & ~PlaybackStateCompat.ACTION_STOP
                & ~PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS & ~PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                & ~PlaybackStateCompat.ACTION_SET_RATING
                & ~PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM
                & ~PlaybackStateCompat.ACTION_PLAY_FROM_URI
                & ~PlaybackStateCompat.ACTION_PREPARE & ~PlaybackStateCompat.ACTION_PREPARE_FROM_URI
                & ~PlaybackStateCompat.ACTION_SET_REPEAT_MODE
                & ~PlaybackStateCompat.ACTION_SET_SHUFFLE_MODE_ENABLED
                // allowed actions
                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                | PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH
                | PlaybackStateCompat.ACTION_STOP
                | PlaybackStateCompat.ACTION_SET_REPEAT_MODE;

        // For a live item, seeking, skipping and repeat are all withdrawn, whatever the playable
        // allows.
        if (MusicContentHelper.isLive(mCurrentQueueItem)) {
            //disallow seek and skip for live playable
            actions = actions & ~PlaybackStateCompat.ACTION_REWIND
                    & ~PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    & ~PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    & ~PlaybackStateCompat.ACTION_FAST_FORWARD
                    & ~PlaybackStateCompat.ACTION_SEEK_TO
                    & ~PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM
                    & ~PlaybackStateCompat.ACTION_SET_REPEAT_MODE;
        } else if (activeQueueItemId != QueueItem.UNKNOWN_ID && mQueue.size() > 1) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM;
            if (mQueue.get(0).getQueueId() != activeQueueItemId) {
                actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
            }
            if (mQueue.get(mQueue.size() - 1).getQueueId() != activeQueueItemId) {
                actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
            }
        }
        return actions;
    }

    /**
     * The body is empty, so every log call has no effect.
     */
    private static void log(final @NonNull String message) {
    }

    /**
     * Starts playback of QueueItem.
     */
    private void playQueueItem(final @NonNull QueueItem queueItem, final boolean playWhenReady) {
        final MediaDescriptionCompat description = queueItem.getDescription();
        final String mediaId = description.getMediaId();

        // The comparison is by reference, so replaying the same object (repeat, restart) does not
        // request metadata again.
        if (mCurrentQueueItem != queueItem) {
            mCurrentQueueItem = queueItem;
            mMetadataHelper.notifyMetadata(mediaId);
        }

        // A playable of any other type is stopped and detached before it is replaced, so its late
        // callbacks no longer reach this manager.
        if (!(mPlayable instanceof ExoPlayerPlayable)) {
            if (mPlayable != null) {
                mPlayable.stop(false);
                mPlayable.setHostCallback(null);
                mPlayable = null;
            }
            mPlayable = new ExoPlayerPlayable(mContext, mAudioFocusHelper);

            mPlayable.setHostCallback(this);
        }

        if (mPlaceholderPlayable == null) {
            mPlaceholderPlayable = new PlaceholderPlayable(mContext, mAudioFocusHelper);
            mPlaceholderPlayable.setHostCallback(this);
        }

        // STATE_SKIPPING_TO_QUEUE_ITEM is published before start, so controllers see the switch
        // before the new playable reports anything.
        setPlaybackState(mPlayable, PlaybackStateCompat.STATE_SKIPPING_TO_QUEUE_ITEM);

        // Reset volume
        if (mVolumeFadeoutHelper == null) {
            // During a fadeout the volume is left alone, so the fade keeps its current level.
            mPlayable.setVolume(MAX_VOLUME);
        }

        mPlayable.start(mediaId, description.getMediaUri(), playWhenReady);
    }

    /**
     * Fade out timed out, just destroy fade out helper
     */
    private void releaseFadeoutVolumeHelper() {
        if (mVolumeFadeoutHelper != null) {
            mVolumeFadeoutHelper.cancel();
            mVolumeFadeoutHelper = null;
        }
    }

    /**
     * Replays the item that is currently in focus.
     */
    private void restart() {
        log("restart");

        // A manual or scheduled restart cancels any other queued restart, so only one is pending
        // at a time.
        cancelPendingOperations();

        // With no current item, playback restarts from the head of the queue; otherwise the
        // current item is looked up by media id.
        final int index = (mCurrentQueueItem == null)
                ? 0
                : MusicContentHelper.findQueueItemIndex(mQueue, mCurrentQueueItem.getDescription().getMediaId());

        // If the item found lacks an id or URI, the next complete item is played instead.
        final QueueItem queueItem = findQueueItemAt(mQueue, index);
        if (queueItem != null) {
            playQueueItem(queueItem, true);
        }
    }

    void fastForward() {
        if (mPlayable != null) {
            // The position is not clamped here. For example, 65 000 ms becomes 75 000 ms, and the
            // playable handles positions past the end.
            mPlayable.seekTo((int) (mPlayable.getCurrentPosition() + FAST_FORWARD_TIME_MILLIS));
        }
    }

    void loadQueue(final @NonNull List<QueueItem> queue, final @NonNull Map<String, MediaMetadataCompat> metadataMap,
                   final int startIndex, final boolean playWhenReady) {

        log("loadQueue");

        // The retry, the fadeout and the old stream are all stopped before the queue is replaced,
        // so none of them acts on the new items.
        cancelPendingOperations();
        releaseFadeoutVolumeHelper();

        if (mPlayable != null) {
            mPlayable.stop(false);
        }

        // -----------------------------------------------------------------------------------
        // MUST DO!!!
        // Setup data storages
        // -----------------------------------------------------------------------------------
        mMetadataHelper.init(metadataMap);
        mQueue.clear();
        mQueue.ensureCapacity(queue.size());
        // Entries are copied into mQueue, so later changes to the caller's list are not seen.
        mQueue.addAll(queue);
        dispatchQueue();
        // Clearing the focus makes playQueueItem treat the start item as new and notify its
        // metadata, even when it is the same object as before.
        mCurrentQueueItem = null;

        final QueueItem queueItem = findQueueItemAt(mQueue, startIndex);
        // If there is no complete item at or after startIndex, metadata is cleared and PAUSED is
        // published with an unknown active id.
        if (queueItem == null) {
            mMetadataHelper.notifyNoMetadata();
            if (mPlayable != null) {
                setPlaybackState(mPlayable, PlaybackStateCompat.STATE_PAUSED);
            }
        } else {
            playQueueItem(queueItem, playWhenReady);
        }
    }

    void pause() {
        log("pause");

        cancelPendingOperations();
        releaseFadeoutVolumeHelper();

        if (mPlayable != null) {
            // A live item is stopped rather than paused, and PAUSED is published by hand right
            // after.
            if (MusicContentHelper.isLive(mCurrentQueueItem)) {
                // stop and clear cache
                mPlayable.stop(false);
                setPlaybackState(mPlayable, PlaybackStateCompat.STATE_PAUSED);
            } else {
                mPlayable.pause();
            }
        }
    }

    void pauseWithFadeout(final int fadeoutDurationMs) {
        if (mPlayable != null) {
            // A running fade is reused and fadeout is called on it again. When the fade ends,
            // pause() runs and already releases the helper, so the second release does nothing.
            if (mVolumeFadeoutHelper == null) {
                mVolumeFadeoutHelper = new VolumeFadeoutHelper(mPlayable);
            }
            mVolumeFadeoutHelper.fadeout(fadeoutDurationMs, () -> {
                pause();
                releaseFadeoutVolumeHelper();
            });
        }
    }

    /**
     * Must be called when playback is no longer needed.
     */
    void release() {
        log("release");
        // stop runs first because it still uses the metadata helper to shut it down and clear
        // metadata; destroy comes last.
        stop();
        mMetadataHelper.destroy();
    }

    void rewind() {
        if (mPlayable != null) {
            // This can produce a negative value. For example, 4 000 ms becomes -6 000 ms, which is
            // passed to the playable as it is.
            mPlayable.seekTo((int) (mPlayable.getCurrentPosition() - REWIND_TIME_MILLIS));
        }
    }

    void seekTo(final int position) {
        if (mPlayable != null) {
            mPlayable.seekTo(position);
        }
    }

    /**
     * Callback from local playback, sends it to controllers
     */
    void setAudioSessionId(final @NonNull Playable sender, final int audioSessionId) {
        // Only the current playable's audio session id is forwarded.
        if (mCallback != null && sender == mPlayable) {
            mCallback.onAudioSessionId(audioSessionId);
        }
    }

    /**
     * Passing null stops all dispatching of state, metadata, queue and audio session id.
     */
    void setCallback(final @Nullable Callback callback) {
        mCallback = callback;
    }

    void setMediaMetadata(final @NonNull Playable sender, final @NonNull MediaMetadataCompat metadata) {

        // Only live items take metadata from the player; for other items this call is ignored.
        if (sender == mPlayable && MusicContentHelper.isLive(mCurrentQueueItem)) {

            final String mediaId = mCurrentQueueItem.getDescription().getMediaId();
            final MediaMetadataCompat currentMetadata = mMetadataHelper.getMetadata(mediaId);
            final MediaDescriptionCompat currentDescription = (currentMetadata == null) ? null : currentMetadata.getDescription();
            final MediaDescriptionCompat newDescription = metadata.getDescription();

            // changing channel that's playing for fallback streams.
            if (currentDescription == null || !TextUtils.equals(currentDescription.getTitle(), newDescription.getTitle()) ||
                    !TextUtils.equals(currentDescription.getSubtitle(), newDescription.getSubtitle())) {

                // The player's description replaces the current item under the same queue id, and
                // the matching queue slot is overwritten, so both references point to the new
                // object.
                mCurrentQueueItem = new QueueItem(newDescription, mCurrentQueueItem.getQueueId());
                for (int i = 0; i < mQueue.size(); i++) {
                    if (mQueue.get(i).getQueueId() == mCurrentQueueItem.getQueueId()) {
                        mQueue.set(i, mCurrentQueueItem);
                        break;
                    }
                }

                dispatchQueue();
                mMetadataHelper.onMetadataChangedByPlayer(metadata);
            }
        }
    }

    void setPlaybackCompleted(final @NonNull Playable sender) {
        if (sender == mPlayable && mCurrentQueueItem != null) {
            // With repeat on, the same object is replayed from the start without new metadata.
            // Otherwise the next item plays; at the end of the queue, focus is cleared and PAUSED
            // is published.
            if (mRepeatEnabled) {
                playQueueItem(mCurrentQueueItem, true);
            } else if (!skipToNextQueueItem()) {
                mCurrentQueueItem = null;
                setPlaybackState(sender, PlaybackStateCompat.STATE_PAUSED);
            }
        }
    }

    void setPlaybackError(final @NonNull Playable sender, final int errorCode, final @Nullable String errorMessage) {
        if (sender == mPlayable) {

            // Worked example for a live item: the first error at t=0 records t=0 and schedules a
            // restart at 5 s. Errors at 5, 10 … 55 s keep retrying. The first error at or after 60
            // s goes to the else branch. A non-live item without repeat goes there at once.
            final boolean shouldRetry = MusicContentHelper.isLive(mCurrentQueueItem) || mRepeatEnabled;
            final boolean canRetry = mRestartSeriesTime == UNKNOWN_TIME ||
                    SystemClock.elapsedRealtime() - mRestartSeriesTime < MAX_RESTART_TIME_MS;

            if (shouldRetry && canRetry) {
                if (mRestartSeriesTime == UNKNOWN_TIME) {
                    mRestartSeriesTime = SystemClock.elapsedRealtime();
                }
                cancelPendingOperations();
                // This reads the state from before the error; the CONNECTING call below then
                // overwrites mLastPlayableState.
                if (mLastPlayableState == PlaybackStateCompat.STATE_PLAYING) {
                    if (mPlaceholderPlayable != null) {
                        mPlaceholderPlayable.start();
                    }
                }
                setPlaybackState(mPlayable, PlaybackStateCompat.STATE_CONNECTING);
                final Message message = mHandler.obtainMessage(MESSAGE_RESTART);
                mHandler.sendMessageDelayed(message, RESTART_TIMEOUT_MILLIS);
            } else {
                // Ending the series here means the next item gets a full retry window of its own.
                mRestartSeriesTime = UNKNOWN_TIME;
                // Try to play next track if exists, send error playbackState if not.
                // Following code re-builds playback state from scratch.
                if (!skipToNextQueueItem()) {
                    if (mPlaceholderPlayable != null) {
                        // The placeholder is paused by hand because STATE_ERROR is built here
                        // directly, not through setPlaybackState, so the error code and message
                        // can be attached.
                        mPlaceholderPlayable.pause();
                    }

                    final long activeQueueItemId = (mCurrentQueueItem == null)
                            ? QueueItem.UNKNOWN_ID
                            : mCurrentQueueItem.getQueueId();

                    final long playbackActions = getPlaybackActions(sender, activeQueueItemId);

                    // Set to match the error state published below, since setPlaybackState is
                    // bypassed.
                    mLastPlayableState = PlaybackStateCompat.STATE_ERROR;

                    dispatchPlaybackState(new PlaybackStateCompat.Builder()
                            .setState(PlaybackStateCompat.STATE_ERROR, sender.getCurrentPosition(), 1f)
                            .setBufferedPosition(sender.getBufferedPosition())
                            .setErrorMessage(errorCode, errorMessage)
                            .setActiveQueueItemId(activeQueueItemId)
                            .setActions(playbackActions)
                            .build());
                }
            }
        }
    }

    void setPlaybackState(final @NonNull Playable sender, final int newState) {
        if (sender == mPlayable) {

            // Every state is recorded, and reaching PLAYING ends any retry series, so a later
            // error starts a fresh minute.
            mLastPlayableState = newState;
            if (newState == PlaybackStateCompat.STATE_PLAYING) {
                mRestartSeriesTime = UNKNOWN_TIME;
            }
            final long activeQueueItemId = (mCurrentQueueItem == null) ? QueueItem.UNKNOWN_ID : mCurrentQueueItem.getQueueId();

            final long playbackActions = getPlaybackActions(sender, activeQueueItemId);
            // The speed is always 1, even when paused; the position and buffered position are read
            // from the sender at this moment.
            final PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                    .setState(newState, sender.getCurrentPosition(), 1f)
                    .setBufferedPosition(sender.getBufferedPosition())
                    .setActiveQueueItemId(activeQueueItemId)
                    .setActions(playbackActions);

            dispatchPlaybackState(stateBuilder.build());

            // The placeholder starts on BUFFERING and pauses on PLAYING or PAUSED. Other states,
            // such as CONNECTING, leave it as it is.
            if (newState == PlaybackStateCompat.STATE_BUFFERING) {
                if (mPlaceholderPlayable != null) {
                    mPlaceholderPlayable.start();
                }
            } else if (newState == PlaybackStateCompat.STATE_PLAYING || newState == PlaybackStateCompat.STATE_PAUSED) {
                if (mPlaceholderPlayable != null) {
                    mPlaceholderPlayable.pause();
                }
            }
        }
    }

    void setRepeatEnabled(final boolean enabled) {
        mRepeatEnabled = enabled;
    }

    boolean skipToNextQueueItem() {

        cancelPendingOperations();

        if (mCurrentQueueItem != null) {
            // If the current item is no longer in the queue, the index is -1, so -1 + 1 = 0 and
            // the first complete item plays.
            final int currentIndex = findQueueItemById(mQueue, mCurrentQueueItem.getQueueId());
            final QueueItem queueItem = findQueueItemAt(mQueue, currentIndex + 1);
            if (queueItem != null) {
                playQueueItem(queueItem, true);
                return true;
            }
        }
        // Returns false when there is no current item or no complete item after it; callers use
        // false to end playback.
        return false;
    }

    boolean skipToPreviousQueueItem() {

        cancelPendingOperations();

        if (mCurrentQueueItem != null) {
            final int currentIndex = findQueueItemById(mQueue, mCurrentQueueItem.getQueueId());
            // At index 0, or when the item is not found (-1 - 1 = -2), the lookup is out of range
            // and returns false.
            final QueueItem queueItem = findQueueItemAt(mQueue, currentIndex - 1);
            if (queueItem != null) {
                playQueueItem(queueItem, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Starts playback of QueueItem from queue with given id
     */
    void skipToQueueItem(final long id) {
        cancelPendingOperations();
        // An id that is already in focus is ignored, and an unknown id gives index -1, which plays
        // nothing.
        if (mCurrentQueueItem == null || mCurrentQueueItem.getQueueId() != id) {
            int index = findQueueItemById(mQueue, id);
            final QueueItem queueItem = findQueueItemAt(mQueue, index);
            if (queueItem != null) {
                playQueueItem(queueItem, true);
            }
        }
    }

    /**
     * Simple starts play. Note: Usually it starts current playable. If it is null, starts playable
     * with first element from the queue
     */
    boolean start() {
        log("start");

        releaseFadeoutVolumeHelper();
        cancelPendingOperations();

        // start with current item
        if (mCurrentQueueItem != null && !MusicContentHelper.isLive(mCurrentQueueItem)) {
            if (mPlayable != null) {
                if (mVolumeFadeoutHelper == null) {
                    mPlayable.setVolume(MAX_VOLUME);
                }
                mPlayable.start();
                return true;
            }
            return false;
        }

        // considered as play user action on stopped playback
        final int index = (mCurrentQueueItem == null)
                ? 0
                : MusicContentHelper.findQueueItemIndex(mQueue, mCurrentQueueItem.getDescription().getMediaId());

        final QueueItem queueItem = findQueueItemAt(mQueue, index);
        // A live item is never started here: either a live current item or a live first item
        // returns false.
        if (queueItem != null && !MusicContentHelper.isLive(queueItem)) {
            playQueueItem(queueItem, true);
            return true;
        }
        return false;
    }

    /**
     * Should be called when stop playback.
     */
    void stop() {
        log("stop");

        cancelPendingOperations();
        // A retry series ends with the playback it belongs to.
        mRestartSeriesTime = UNKNOWN_TIME;

        if (mPlayable != null) {
            mPlayable.stop(false);
        }

        // -----------------------------------------------------------------------------------
        // MUST DO!!!
        // Clear all data storages
        // -----------------------------------------------------------------------------------
        mQueue.clear();
        mMetadataHelper.shutdown();
        releaseFadeoutVolumeHelper();
        dispatchQueue();
        mCurrentQueueItem = null;
        mMetadataHelper.notifyNoMetadata();

        if (mPlayable != null) {
            // STATE_NONE must be published before mPlayable is nulled, because setPlaybackState
            // ignores senders other than mPlayable.
            setPlaybackState(mPlayable, PlaybackStateCompat.STATE_NONE);
            mPlayable.setHostCallback(null);
            mPlayable = null;
        }

        // The placeholder is torn down only when this resource flag is true; otherwise it is kept
        // across stop.
        if (mContext.getResources().getBoolean(R.bool.NOCONNECTION_PLAYER_ENABLED)) {
            if (mPlaceholderPlayable != null) {
                mPlaceholderPlayable.setHostCallback(null);
                mPlaceholderPlayable.stop(false);
                mPlaceholderPlayable = null;
            }
        }
    }

    /**
     * Interface to forward messages from playback manager to host (MediaSession)
     * The main goal is to fill media session states with appropriate transport info:
     * PlaybackState and MediaMetadata
     */
    interface Callback extends OnAudioSessionIdListener {

        void onPlaybackStateChanged(@NonNull final PlaybackStateCompat state);

        void onMetadataChanged(@Nullable final MediaMetadataCompat metadata);

        void onQueueChanged(@Nullable final CharSequence title, @NonNull final List<QueueItem> queue);
    }

    /**
     * Playback helper template
     */
    interface Playable {
        void start();

        void start(@NonNull final String mediaId, @NonNull final Uri mediaUri, final boolean playWhenReady);

        void stop(final boolean release);

        void pause();

        void seekTo(final int position);

        void setVolume(final float volume);

        float getVolume();

        long getCurrentPosition();

        long getBufferedPosition();

        long getAllowedActions();

        void setHostCallback(@Nullable final PlaybackManager callback);
    }
}
