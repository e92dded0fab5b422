/*
 * Runs the media-browser service that owns a single media session: transport and custom commands
 * from clients go through the session callback to the playback manager, and that manager's
 * callback pushes state, queue, metadata and audio-session id back into the session. Metadata is
 * not written directly but posted to a private handler that debounces it and holds its own
 * reference to the session, which onCreate hands over and onDestroy withdraws. Play and prepare
 * requests build a queue plus a media-id-to-metadata map from request extras, falling back to the
 * live stream. Browsing is limited to callers the package validator accepts, and the tree is a
 * root holding only the live item.
 */
package ru.vellanix.apps.ultima.player;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.vellanix.apps.ultima.R;
import ru.vellanix.apps.ultima.model.entity.Audio;
import ru.vellanix.apps.ultima.router.FragmentType;
import ru.vellanix.apps.ultima.router.ScreenSwitcher;
import ru.vellanix.apps.ultima.screen.PlayerActivity;
import ru.vellanix.apps.ultima.utils.SafeLog;

public final class MusicBrowserService extends MediaBrowserServiceCompat {

    /**
     * Boolean session extras keyed by these names are all set to true in onCreate; the keys are
     * passed on as they stand.
     */
    private static final String CAR_SLOT_RESERVATION_SKIP_TO_NEXT = "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT";
    private static final String CAR_SLOT_RESERVATION_SKIP_TO_PREV = "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS";
    private static final String CAR_SLOT_RESERVATION_QUEUE = "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_QUEUE";

    /**
     * Extras keys read from play and prepare requests; the audio list is read as a parcelable
     * array list and the metadata as a single parcelable.
     */
    public static final String EXTRA_MEDIA_METADATA = "ru.aalab.app.uralsound.MEDIA_METADATA";
    /**
     * {@link Audio audios}
     */
    public static final String EXTRA_MEDIA_QUEUE_AUDIOS = "ru.aalab.app.uralsound.MEDIA_QUEUE_AUDIOS";
    public static final String EXTRA_MEDIA_QUEUE_TITLE = "ru.aalab.app.uralsound.MEDIA_QUEUE_TITLE";
    public static final String EXTRA_AUDIO_SESSION_ID = "ru.aalab.app.uralsound.AUDIO_SESSION_ID";

    private static final int REQUEST_CODE_SESSION_ACTIVITY = 77;
    private static final int MESSAGE_SET_MEDIA_SESSION = 1;
    private static final int MESSAGE_SET_MEDIA_METADATA = 2;

    /**
     * Debounce window for metadata: a change replaces any update still pending and reaches the
     * session only after this many milliseconds without a newer one.
     */
    private static final long SET_MEDIA_METADATA_TIME_MILLIS = 100;

    private static final String LOG_TAG = "MusicService";

    private static final String MEDIA_SESSION_TAG = "ru.aalab.app.uralsound";

    private PlaybackManager mPlaybackManager;
    private MediaSessionCompat mMediaSession;

    private AnalyticsManager mAnalyticsManager;
    private PlayerCommandRouter mCommandRouter;

    private PackageValidator mPackageValidator;
    private MusicNotificationManager mNotificationManager;
    private PlayerSleepTimer mPlayerSleepTimer;

    /**
     * Created as the service is constructed, so it posts to that thread's looper; all metadata
     * writes are serialized through it.
     */
    private final Handler mServiceHandler = new MusicBrowserService.ServiceHandler();

    /**
     * Reused for every setExtras call, so the audio session id is added next to the reservation
     * flags written in onCreate instead of replacing them.
     */
    private final Bundle mSessionExtras = new Bundle();

    /**
     * Receives the playback manager's reports and mirrors them into the session; registered in
     * onCreate and unregistered in onDestroy.
     */
    private final PlaybackManager.Callback mPlayerCallback = new PlaybackManager.Callback() {

        @Override
        public void onAudioSessionId(int audioSessionId) {
            mSessionExtras.putInt(MusicBrowserService.EXTRA_AUDIO_SESSION_ID, audioSessionId);
            mMediaSession.setExtras(mSessionExtras);
        }

        @Override
        public void onMetadataChanged(@Nullable MediaMetadataCompat metadata) {
            // Example: metadata changes at 0 ms and 30 ms; the first message is removed and only
            // the second reaches the session, at 130 ms.
            mServiceHandler.removeMessages(MESSAGE_SET_MEDIA_METADATA);
            Message m = mServiceHandler.obtainMessage(MESSAGE_SET_MEDIA_METADATA, metadata);
            mServiceHandler.sendMessageDelayed(m, SET_MEDIA_METADATA_TIME_MILLIS);
        }

        @Override
        public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
            // Any state report activates the session, so the first report after onCreate is what
            // makes it visible to controllers.
            if (!mMediaSession.isActive()) {
                mMediaSession.setActive(true);
            }
            int playbackState = state.getState();
            // Starting the service for playing and paused states keeps it running after clients
            // unbind; failures are logged and ignored so the state still reaches the session.
            if (playbackState == PlaybackStateCompat.STATE_PLAYING || playbackState == PlaybackStateCompat.STATE_PAUSED) {
                try {
                    startService(new Intent(getApplicationContext(), MusicBrowserService.class));
                } catch (Throwable e) {
                    SafeLog.log(e);
                }
            }

            // The notification manager stays null when its constructor threw in onCreate, so
            // foreground handling is skipped then.
            if (mNotificationManager != null) {
                if (ControllerUtility.isPlayingState(playbackState)) {
                    mNotificationManager.startForeground();
                } else if (playbackState == PlaybackStateCompat.STATE_STOPPED || playbackState == PlaybackStateCompat.STATE_NONE) {
                    // PlaybackManager.stop reports NONE: nothing is loaded, so the notification goes.
                    mNotificationManager.stopForeground(true);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Other non-playing states such as paused leave the foreground but keep the
                    // notification; before Lollipop the foreground state is left unchanged here.
                    mNotificationManager.stopForeground(false);
                }
            }

            // The state is pushed last, after the foreground and notification handling above.
            mMediaSession.setPlaybackState(state);
        }

        @Override
        public void onQueueChanged(@Nullable CharSequence queueTitle, @NonNull List<MediaSessionCompat.QueueItem> queue) {
            MediaControllerCompat controller = mMediaSession.getController();
            // The title is set only when it differs from what the session's controller already
            // reports, or when there is no controller.
            if (controller == null || !TextUtils.equals(controller.getQueueTitle(), queueTitle)) {
                mMediaSession.setQueueTitle(queueTitle);
            }
            mMediaSession.setQueue(queue);
        }
    };

    /**
     * Maps session transport controls onto the playback manager; play, prepare and search requests
     * all end up in one of the performStart variants.
     */
    private final MediaSessionCompat.Callback mSessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public void onFastForward() {
            mPlaybackManager.fastForward();
        }

        @Override
        public void onRewind() {
            mPlaybackManager.rewind();
        }

        @Override
        public void onPause() {
            mPlaybackManager.pause();
        }

        @Override
        public void onPlay() {
            performStart(true);
        }

        @Override
        public void onPrepare() {
            performStart(false);
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            performStart(mediaId, extras, true);
        }

        @Override
        public void onPrepareFromMediaId(String mediaId, Bundle extras) {
            performStart(mediaId, extras, false);
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            performSearch(query, extras, true);
        }

        @Override
        public void onPrepareFromSearch(String query, Bundle extras) {
            performSearch(query, extras, false);
        }

        private void performSearch(String query, Bundle extras, boolean playWhenReady) {
            log("process from search {" + query + "} play when ready " + playWhenReady);
            // The query is only logged; search behaves like a plain play or prepare of the current
            // queue, with the live stream as fallback.
            performStart(playWhenReady);
            TextUtils.isEmpty(query);
        }

        @Override
        public void onPlayFromUri(Uri uri, Bundle extras) {
            // unsupported
        }

        @Override
        public void onPrepareFromUri(Uri uri, Bundle extras) {
            // unsupported
        }

        @Override
        public void onSkipToQueueItem(long id) {
            mPlaybackManager.skipToQueueItem(id);
        }

        @Override
        public void onSeekTo(long position) {
            // The position is narrowed to int, so values beyond the int range do not survive the
            // cast.
            mPlaybackManager.seekTo((int) position);
        }

        @Override
        public void onSkipToNext() {
            mPlaybackManager.skipToNextQueueItem();
        }

        @Override
        public void onSkipToPrevious() {
            mPlaybackManager.skipToPreviousQueueItem();
        }

        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            mCommandRouter.onCommand(command, extras, cb);
        }

        @Override
        public void onStop() {
            // Pending metadata messages are dropped before the metadata is cleared, so a delayed
            // update cannot restore it after the stop.
            mPlaybackManager.stop();
            mServiceHandler.removeCallbacksAndMessages(null);
            mMediaSession.setMetadata(null);
            if (mMediaSession.isActive()) {
                mMediaSession.setActive(false);
            }
            stopSelf();
        }

        @Override
        public void onSetRating(RatingCompat rating) {
            // unsupported
        }

        @Override
        public void onSetRepeatMode(int repeatMode) {
            mMediaSession.setRepeatMode(repeatMode);
            // Every mode other than NONE, including single-item repeat, turns the manager's repeat
            // on.
            mPlaybackManager.setRepeatEnabled(repeatMode != PlaybackStateCompat.REPEAT_MODE_NONE);
        }

        private void performStart(boolean playWhenReady) {
            // Prepare requests never try the current queue and always load the live stream; play
            // requests try start() first and load the live stream only when it returns false.
            if (!playWhenReady || !mPlaybackManager.start()) {
                // fall back to the live stream when the current queue can't be started
                performStart(MusicContentHelper.MEDIA_ID_LIVE, null, playWhenReady);
            }
        }

        // Builds the queue for mediaId: the live id gets a one-item queue, any other id gets the
        // audios from extras with the tracker metadata as a fallback entry.
        private void performStart(String mediaId, Bundle extras, boolean playWhenReady) {
            // Metadata passed in the request extras, or null when the extras hold none.
            MediaMetadataCompat fromTracker = getMediaMetadata(extras);
            if (MusicContentHelper.isLive(mediaId)) {
                if (fromTracker == null) {
                    fromTracker = MusicContentHelper.MEDIA_METADATA_LIVE;
                }
                List<MediaSessionCompat.QueueItem> queue =
                        Collections.singletonList(new MediaSessionCompat.QueueItem(fromTracker.getDescription(), Long.MIN_VALUE));
                Map<String, MediaMetadataCompat> metadata =
                        Collections.singletonMap(MusicContentHelper.MEDIA_ID_LIVE, fromTracker);
                mPlaybackManager.loadQueue(queue, metadata, 0, playWhenReady);
            } else {
                List<Audio> audios = getQueueAudios(extras);

                ArrayList<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
                Map<String, MediaMetadataCompat> metadata = new ArrayMap<>();

                if (audios != null && audios.size() > 0) {
                    queue.ensureCapacity(audios.size());
                    for (Audio audio : audios) {
                        MediaMetadataCompat md = audio.getMediaMetadata();
                        queue.add(new MediaSessionCompat.QueueItem(md.getDescription(), audio.getId()));
                        // Metadata is keyed by each description's media id, which is what the
                        // index search below matches against.
                        metadata.put(md.getDescription().getMediaId(), md);
                    }
                }

                // Tracker metadata is stored under the requested id only when no audio from the
                // list already supplies it.
                if (!metadata.containsKey(mediaId) && fromTracker != null) {
                    metadata.put(mediaId, fromTracker);
                }
                int index = MusicContentHelper.findQueueItemIndex(queue, mediaId);

                // Example: audios A and B, requested id not among them, tracker metadata present:
                // the tracker item is inserted at index 0 with id Long.MIN_VALUE, giving queue
                // [tracker, A, B] and index 0.
                if (index < 0 && fromTracker != null) {
                    queue.add(0, new MediaSessionCompat.QueueItem(fromTracker.getDescription(), Long.MIN_VALUE));
                    index = 0;
                }
                // With no match and no tracker metadata nothing is loaded and the request is
                // silently ignored.
                if (index >= 0) {
                    mPlaybackManager.loadQueue(queue, metadata, index, playWhenReady);
                }
            }
        }
    };

    private static void log(String text) {
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate() {
        super.onCreate();
        log("create service");

        // The factory supplies the command router, the playback manager and the sleep timer; the
        // validator, analytics and notification managers are built directly.
        MusicServiceComponentsFactory factory = new MusicServiceComponentsFactory(this);

        mCommandRouter = factory.createPlayerCommandRouter();

        ComponentName mediaReceiver = new ComponentName(this, MediaButtonReceiver.class);
        Context contextWrapper = new ContextThemeWrapper(this, R.style.MainActivityTheme);
        // The session is created with a themed context wrapper and the media-button receiver
        // component.
        mMediaSession = new MediaSessionCompat(contextWrapper, MEDIA_SESSION_TAG, mediaReceiver, null);

        //noinspection ConstantConditions
        setSessionToken(mMediaSession.getSessionToken());

        // Media-button presses are routed as a broadcast to the MediaButtonReceiver component,
        // which forwards them to this service's onStartCommand.
        Intent it = new Intent();
        it.setComponent(mediaReceiver);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, it, 0);
        mMediaSession.setMediaButtonReceiver(pi);
        mMediaSession.setCallback(mSessionCallback);

        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // The same pending intent opens the player screen from the session and is given to the
        // notification manager.
        PendingIntent intent = createSessionPendingIntent();

        mMediaSession.setSessionActivity(intent);

        mSessionExtras.clear();
        mSessionExtras.putBoolean(CAR_SLOT_RESERVATION_SKIP_TO_NEXT, true);
        mSessionExtras.putBoolean(CAR_SLOT_RESERVATION_SKIP_TO_PREV, true);
        mSessionExtras.putBoolean(CAR_SLOT_RESERVATION_QUEUE, true);

        mSessionExtras.putBoolean("android.support.wearable.media.extra.BACKGROUND_COLOR_FROM_THEME", true);
        mSessionExtras.putBoolean("android.support.wearable.media.extra.RESERVE_SLOT_SKIP_TO_PREVIOUS", true);
        mSessionExtras.putBoolean("android.support.wearable.media.extra.RESERVE_SLOT_SKIP_TO_NEXT", true);

        mMediaSession.setExtras(mSessionExtras);

        // The handler receives the session before the player callback is registered, so metadata
        // posted from then on can be applied.
        mServiceHandler.obtainMessage(MESSAGE_SET_MEDIA_SESSION, mMediaSession).sendToTarget();

        mPlaybackManager = factory.getPlaybackManager();
        mPlaybackManager.setCallback(mPlayerCallback);

        try {
            // A RemoteException leaves the notification manager null; every later use checks for
            // that.
            mNotificationManager = new MusicNotificationManager(this, intent);
        } catch (RemoteException e) {
            SafeLog.log(e);
        }

        mPackageValidator = new PackageValidator(this);

        mAnalyticsManager = new AnalyticsManager(this);

        mPlayerSleepTimer = factory.getSleepTimer();
    }

    @NonNull
    private PendingIntent createSessionPendingIntent() {
        Context context = getApplicationContext();
        Intent intent = ScreenSwitcher.createFragmentIntent(context, PlayerActivity.class, FragmentType.PLAYER, ScreenSwitcher.FLAG_REPLACE_ROOT);
        return PendingIntent.getActivity(context, REQUEST_CODE_SESSION_ACTIVITY, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDestroy() {
        log("destroy service");

        mPlayerSleepTimer.release();

        // All pending metadata is discarded before the session is released, so nothing is written
        // to it afterwards.
        mServiceHandler.removeCallbacksAndMessages(null);
        // a message without a session clears the handler's session reference
        mServiceHandler.sendEmptyMessage(MESSAGE_SET_MEDIA_SESSION);

        if (mNotificationManager != null) {
            mNotificationManager.stopForeground(true);
            mNotificationManager = null;
        }

        // The callback is detached before the manager is released, so reports made during release
        // are not forwarded to the session.
        mPlaybackManager.setCallback(null);
        mPlaybackManager.release();

        mMediaSession.setActive(false);
        mMediaSession.release();

        mPlaybackManager = null;
        mPackageValidator = null;
        mAnalyticsManager = null;
        mCommandRouter = null;

        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // To ensure you are not allowing any arbitrary app to browse your app's contents, you
        // need to check the origin:
        if (mPackageValidator.isCallerAllowed(this, clientPackageName, clientUid)) {
            // Clients that pass validation browse from the root id; no root extras are supplied.
            return new BrowserRoot(MusicContentHelper.MEDIA_ID_ROOT, null);
        } else {
            // If the request comes from an untrusted package, return null to no allow the client
            // to connect
            return null;
        }
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        if (MusicContentHelper.MEDIA_ID_ROOT.equals(parentId)) {
            // The root lists only the live stream item.
            List<MediaBrowserCompat.MediaItem> list = new ArrayList<>(2);
            list.add(MusicContentHelper.createLiveMediaItemForBrowser(this));
            result.sendResult(list);
        } else if (MusicContentHelper.MEDIA_ID_PLAYED_SONGS_LAST_HOUR.equals(parentId)) {
            // This node has no content yet, so its answer is an empty list.
            result.sendResult(Collections.<MediaBrowserCompat.MediaItem>emptyList());
        } else {
            // Every unknown parent id gets an empty list rather than no answer, so the client's
            // request always completes.
            result.sendResult(Collections.<MediaBrowserCompat.MediaItem>emptyList());
        }
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        if (startIntent != null) {
            // Start intents carrying media-button events are handed to the session, which
            // dispatches them to the session callback.
            MediaButtonReceiver.handleIntent(mMediaSession, startIntent);
        }
        // Not sticky: if the system kills the service it is not recreated with a null intent.
        return START_NOT_STICKY;
    }

    @Nullable
    public static MediaMetadataCompat getMediaMetadata(@Nullable Bundle bundle) {
        if (bundle != null) {
            // The class loader must be set before reading so the parcelable can be unmarshalled; a
            // missing key or another type gives null.
            bundle.setClassLoader(MediaMetadataCompat.class.getClassLoader());
            Parcelable res = bundle.getParcelable(EXTRA_MEDIA_METADATA);
            if (res instanceof MediaMetadataCompat) {
                return (MediaMetadataCompat) res;
            }
        }
        return null;
    }

    @Nullable
    private static List<Audio> getQueueAudios(@Nullable Bundle bundle) {
        if (bundle != null) {
            return bundle.getParcelableArrayList(EXTRA_MEDIA_QUEUE_AUDIOS);
        }
        return null;
    }

    @Nullable
    private static CharSequence getQueueTitle(@Nullable Bundle bundle) {
        if (bundle != null) {
            return bundle.getCharSequence(EXTRA_MEDIA_QUEUE_TITLE);
        }
        return null;
    }

    /**
     * Static, so it holds no reference to the service; its session field is set and cleared only
     * through MESSAGE_SET_MEDIA_SESSION.
     */
    private static final class ServiceHandler extends Handler {
        private MediaSessionCompat mMediaSession;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A session message with no object sets the reference to null, after which metadata
            // messages are ignored.
            if (msg.what == MESSAGE_SET_MEDIA_SESSION) {
                mMediaSession = (MediaSessionCompat) msg.obj;
            } else if (msg.what == MESSAGE_SET_MEDIA_METADATA) {
                if (mMediaSession != null) {
                    mMediaSession.setMetadata((MediaMetadataCompat) msg.obj);
                }
            }
        }
    }
}
