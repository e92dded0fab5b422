/*
 * Keeps one media browser connection to MusicBrowserService per activity and publishes the
 * resulting media controller as a stream of MediaControllerHolder values. getInstance creates or
 * returns the helper for an activity from a weak map. The lifecycle callbacks connect on ON_START,
 * disconnect on ON_STOP and remove the map entry on ON_DESTROY. When the connection completes, the
 * session token becomes a MediaControllerCompat, which is attached to the activity and pushed into
 * a BehaviorRelay; on stop an empty holder is pushed instead. The annotated callbacks fire only
 * once the helper has been added as an observer of a Lifecycle, which getInstance itself does not
 * do.
 */
package ru.vellanix.apps.ultima.providers.mediacontroller;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import ru.vellanix.apps.ultima.player.MusicBrowserService;
import ru.vellanix.apps.ultima.utils.SafeLog;

public final class MediaBrowserHelper implements LifecycleObserver, MediaControllerProvider {

    /**
     * Keys are weak, so a collected activity drops its entry; the helper refers to its activity
     * only through a WeakReference, so the value does not pin its own key.
     */
    private final static WeakHashMap<Activity, MediaBrowserHelper> INSTANCES = new WeakHashMap<>();

    private final WeakReference<Activity> mActivityRef;
    private final BehaviorRelay<MediaControllerHolder> mControllerRelay = BehaviorRelay.create();

    /**
     * Built with the application context, so the browser connection itself holds no reference to
     * the activity.
     */
    private MediaBrowserCompat mMediaBrowser;
    /**
     * The callback reads mMediaBrowser only when onConnected runs, because this initializer runs
     * before the constructor assigns that field.
     */
    private final MediaBrowserCompat.ConnectionCallback mConnectionCallback =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    try {
                        onServiceConnected(mMediaBrowser.getSessionToken());
                    } catch (Throwable t) {
                        // Failures while creating the token or controller, RemoteException
                        // included, are logged instead of being thrown back into the browser's
                        // callback.
                        SafeLog.log(t);
                    }
                }
            };

    private MediaBrowserHelper(@NonNull Activity activity) {
        mActivityRef = new WeakReference<>(activity);
        mMediaBrowser = createMusicBrowser(activity.getApplicationContext(), mConnectionCallback);
    }

    private static @NonNull
    MediaBrowserCompat createMusicBrowser(@NonNull Context context, @NonNull MediaBrowserCompat.ConnectionCallback
            callback) {
        ComponentName serviceName = new ComponentName(context, MusicBrowserService.class);
        // The null root hints mean the connect request sends no extra bundle to the service.
        return new MediaBrowserCompat(context, serviceName, callback, null);
    }

    @NonNull
    public static MediaBrowserHelper getInstance(@NonNull Activity activity) {
        // Locking on the map makes lookup and insert one step, so two threads asking for the same
        // activity get the same helper.
        synchronized (INSTANCES) {
            MediaBrowserHelper instance = INSTANCES.get(activity);
            if (instance == null) {
                instance = new MediaBrowserHelper(activity);
                INSTANCES.put(activity, instance);
            }
            return instance;
        }
    }

    private void notifyControllerChanged(@NonNull MediaControllerCompat controller) {
        // An empty holder stands for "no controller", so subscribers see a disconnect as a value
        // and the stream does not end.
        MediaControllerHolder holder = controller == null ? new MediaControllerHolder() : new MediaControllerHolder(controller);
        mControllerRelay.accept(holder);
    }

    private void onServiceConnected(MediaSessionCompat.Token token) throws RemoteException {
        Activity activity = mActivityRef.get();
        // A finishing or collected activity gets no controller, so a connection that completes
        // after the activity ended is ignored.
        if (activity != null && !activity.isFinishing()) {
            MediaControllerCompat mediaController = new MediaControllerCompat(activity.getApplicationContext(), token);
            // Attaching the controller to the activity also makes it available through
            // MediaControllerCompat.getMediaController(activity), not only through the relay.
            MediaControllerCompat.setMediaController(activity, mediaController);
            notifyControllerChanged(mediaController);
        }
    }

    @NonNull
    @Override
    public Flowable<MediaControllerHolder> mediaController() {
        return mControllerRelay.toFlowable(BackpressureStrategy.LATEST);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onActivityStart() {
        // Connecting is asynchronous; the controller arrives later through onConnected.
        mMediaBrowser.connect();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onActivityStop() {
        Activity activity = mActivityRef.get();
        if (activity != null) {
            // Detaching, then disconnecting, then publishing an empty holder leaves subscribers
            // seeing no controller while the activity is stopped. The next ON_START reconnects the
            // same browser.
            MediaControllerCompat.setMediaController(activity, null);
        }

        mMediaBrowser.disconnect();
        notifyControllerChanged(null);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        mMediaBrowser = null;
        Activity activity = mActivityRef.get();
        if (activity != null) {
            // With the entry removed, a later getInstance for the same activity builds a new
            // helper.
            INSTANCES.remove(activity);
        }
    }
}
