/*
 * Reports whether music is playing in MusicBrowserService and toggles playback, for the quick
 * settings tile. A caller adds listeners, then start() either connects the MediaBrowserCompat or,
 * when the service is not running, reports NOT_PLAYING at once; stop() drops the controller and
 * disconnects. Each successful connection reaches onConnected, which builds a
 * MediaControllerCompat from the session token, pushes its current state to listeners and
 * registers a callback that maps every later state to PLAYING or NOT_PLAYING. togglePlaybackState
 * sends a transport command through the current controller, or sets mPendingToggle and reconnects
 * so that onConnected replays it. No field is synchronized.
 */
package ru.vellanix.apps.ultima.tile;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.ArrayList;
import java.util.List;

import ru.vellanix.apps.ultima.player.ControllerUtility;
import ru.vellanix.apps.ultima.player.MusicBrowserService;
import ru.vellanix.apps.ultima.player.MusicContentHelper;
import ru.vellanix.apps.ultima.utils.Utils;

/*package*/ final class PlaybackModel {

    private static final Class<?> MUSIC_BROWSER_SERVICE_CLASS = MusicBrowserService.class;

    /**
     * Built on the looper of the thread that constructs the model; controller callbacks registered
     * with it run on that thread.
     */
    private final Handler mHandler;
    private final List<PlaybackListener> mListeners;
    private final Context mContext;
    private final MediaBrowserCompat mMediaBrowser;
    private MediaControllerCompat mMediaController;
    /**
     * Set by togglePlaybackState when no controller is available and cleared only in
     * doPendingActions, so if a connection never completes it stays set and fires on whichever
     * later connection succeeds.
     */
    private boolean mPendingToggle = false;

    public PlaybackModel(@NonNull Context context) {
        mHandler = new Handler(Looper.myLooper());
        mListeners = new ArrayList<>();
        mContext = context.getApplicationContext();
        mMediaBrowser = createMediaBrowser(mContext, mConnectionCallback);
    }

    public void addListener(@NonNull PlaybackListener listener) {
        // Removing first keeps one entry per listener, and re-adding an existing listener moves it
        // to the end of the notification order.
        mListeners.remove(listener);
        mListeners.add(listener);
    }

    public void removeListener(@NonNull PlaybackListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        // Connecting binds the service, and binding can create it, so when it is not running the
        // tile just shows NOT_PLAYING without starting it.
        if (Utils.isServiceRunning(mContext, MUSIC_BROWSER_SERVICE_CLASS)) {
            mMediaBrowser.connect();
        } else {
            publishPlaybackState(PlaybackState.NOT_PLAYING);
        }
    }

    public void stop() {
        // The callback comes off before the reference is dropped; otherwise the old controller
        // would keep calling publishPlaybackState after stop().
        unregisterCallback(mMediaController, mMediaControllerCallback);
        mMediaController = null;
        mMediaBrowser.disconnect();
    }

    public void togglePlaybackState() {
        final MediaControllerCompat controller = mMediaController;
        if (!mMediaBrowser.isConnected() || controller == null) {
            // The toggle is replayed from onConnected once a controller exists. A connection
            // still in progress, or one without a controller, is closed first: connect() only
            // starts from a disconnected browser.
            mPendingToggle = true;
            mMediaBrowser.disconnect();
            mMediaBrowser.connect();
        } else {
            togglePlayback(controller);
        }
    }

    @NonNull
    private static MediaBrowserCompat createMediaBrowser(@NonNull Context context,
                                                         @NonNull MediaBrowserCompat.ConnectionCallback connectionCallback) {
        final ComponentName componentName = new ComponentName(context, MUSIC_BROWSER_SERVICE_CLASS);
        return new MediaBrowserCompat(context, componentName, connectionCallback, null);
    }

    @NonNull
    private static MediaControllerCompat createMediaController(@NonNull Context context,
                                                               @NonNull MediaBrowserCompat mediaBrowser) throws RemoteException {
        final MediaSessionCompat.Token token = mediaBrowser.getSessionToken();
        return new MediaControllerCompat(context, token);
    }

    /**
     * Consumes the pending toggle once: the flag is cleared before the command runs, so a second
     * onConnected does not repeat it.
     */
    private void doPendingActions(@NonNull MediaControllerCompat controller) {
        if (mPendingToggle) {
            mPendingToggle = false;
            togglePlayback(controller);
        }
    }

    /**
     * Feeds the controller's current state through the same callback that handles later changes,
     * so listeners get a value right after connecting instead of waiting for the next change.
     */
    private static void postControllerState(@NonNull MediaControllerCompat controller,
                                            @NonNull MediaControllerCompat.Callback controllerCallback) {
        controllerCallback.onPlaybackStateChanged(controller.getPlaybackState());
    }

    private void publishPlaybackState(@NonNull PlaybackState playbackState) {
        for (PlaybackListener listener : mListeners) {
            listener.onPlaybackStateChanged(playbackState);
        }
    }

    /**
     * With a current media id, the command follows the state: a playing state pauses and any other
     * state calls play(). Without a media id, play() is not used and playback starts from
     * MusicContentHelper.MEDIA_ID_LIVE.
     */
    private static void togglePlayback(@NonNull MediaControllerCompat controller) {
        final PlaybackStateCompat playbackState = controller.getPlaybackState();
        if (MusicContentHelper.getMediaId(controller) != null) {
            if (ControllerUtility.isPlayingState(playbackState)) {
                controller.getTransportControls().pause();
            } else {
                controller.getTransportControls().play();
            }
        } else {
            controller.getTransportControls().playFromMediaId(MusicContentHelper.MEDIA_ID_LIVE, null);
        }
    }

    private static void unregisterCallback(@Nullable MediaControllerCompat controller,
                                           @NonNull MediaControllerCompat.Callback controllerCallback) {
        if (controller != null) {
            controller.unregisterCallback(controllerCallback);
        }
    }

    final MediaControllerCompat.Callback mMediaControllerCallback = new MediaControllerCompat.Callback() {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            final PlaybackState playbackState = ControllerUtility.isPlayingState(state)
                    ? PlaybackState.PLAYING
                    : PlaybackState.NOT_PLAYING;
            publishPlaybackState(playbackState);
        }

    };

    private final MediaBrowserCompat.ConnectionCallback mConnectionCallback = new MediaBrowserCompat.ConnectionCallback() {

        @Override
        public void onConnected() {
            // Order matters here. The callback is taken off any previous controller, because
            // togglePlaybackState reconnects without calling stop(). The initial state is
            // published before the callback is registered, and the pending toggle runs last, once
            // mMediaController is set. If creating the controller throws RemoteException, nothing
            // is published and mPendingToggle stays set.
            try {
                unregisterCallback(mMediaController, mMediaControllerCallback);
                final MediaControllerCompat controller = createMediaController(mContext, mMediaBrowser);
                postControllerState(controller, mMediaControllerCallback);
                controller.registerCallback(mMediaControllerCallback, mHandler);
                mMediaController = controller;
                doPendingActions(controller);
            } catch (RemoteException e) {
                // Do nothing
            }
        }

    };

    /**
     * Listener-facing state: anything ControllerUtility.isPlayingState rejects becomes
     * NOT_PLAYING, and start() also reports NOT_PLAYING when the service is not running.
     */
    enum PlaybackState {
        PLAYING, NOT_PLAYING
    }

    interface PlaybackListener {

        void onPlaybackStateChanged(@NonNull PlaybackState state);

    }

}
