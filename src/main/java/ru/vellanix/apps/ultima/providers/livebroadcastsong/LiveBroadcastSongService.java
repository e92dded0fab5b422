/*
 * Bound service that shares the live song with other components through a Messenger. On create it
 * builds the model, and each song change the model reports is posted to ServiceHandler as a
 * MESSAGE_DISPATCH_SONG_CHANGED message carrying MediaMetadataCompat. The handler caches that
 * value and forwards it in a Bundle to every registered client Messenger. Clients register with
 * MESSAGE_REGISTER_CLIENT and replyTo set, passing FLAG_ bits in arg1 to get the cached metadata
 * at once or to force a refresh. All access to the client list and the cache happens in
 * handleMessage, on the handler's thread.
 */
package ru.vellanix.apps.ultima.providers.livebroadcastsong;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaMetadataCompat;

import com.google.gson.Gson;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.vellanix.apps.ultima.model.util.GsonFactory;
import ru.vellanix.apps.ultima.player.MusicBrowserService;
import ru.vellanix.apps.ultima.providers.ProvidersFactory;
import ru.vellanix.apps.ultima.providers.RadioPlaylistProvider;
import ru.vellanix.apps.ultima.providers.UltimaProvidersFactory;
import ru.vellanix.apps.ultima.utils.SafeLog;
import ru.vellanix.apps.ultima.utils.Utils;
import ru.vellanix.core.time.TimeProvider;
import ru.vellanix.core.util.Assertions;

public final class LiveBroadcastSongService extends Service {

    /**
     * Values of Message.what; MESSAGE_DISPATCH_SONG_CHANGED serves both for the internal post from
     * the model and for the message sent to clients.
     */
    public static final int MESSAGE_REGISTER_CLIENT   = 1;
    public static final int MESSAGE_UNREGISTER_CLIENT = 2;
    public static final int MESSAGE_UNREGISTER_ALL_CLIENTS = 3;
    public static final int MESSAGE_DISPATCH_SONG_CHANGED = 4;

    /**
     * Bit flags for arg1 of a register message; a value of 3 asks for both.
     */
    public static final int FLAG_DISPATCH_CURRENT = 1 << 0;
    public static final int FLAG_FORCE_UPDATE = 1 << 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface RegisterFlags {
    }

    private static final String TAG = "LiveSongService";

    @NonNull
    private final Handler mHandler;
    @NonNull
    private final Messenger mMessenger;

    private LiveBroadcastSongModel mLiveBroadcastSongModel;

    public LiveBroadcastSongService() {
        // The handler holds the service only through a weak reference, so queued messages do not
        // keep it alive.
        mHandler = new ServiceHandler(this);
        mMessenger = new Messenger(mHandler);
    }

    private LiveBroadcastSongModel createModel() {
        final ProvidersFactory providersFactory = UltimaProvidersFactory.getInstance(this);
        final RadioPlaylistProvider playlistProvider = providersFactory.getRadioPlaylistProvider();
        final TimeProvider timeProvider = providersFactory.getTimeProvider();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LiveBroadcastSongService.this);
        final Gson gson = GsonFactory.create();

        final LiveBroadcastSongRepository repository
                = new LiveBroadcastSongRepository(preferences, gson);

        // The listener may fire inside this constructor when a cached song is restored, before
        // mLiveBroadcastSongModel is assigned; onTrackChanged does not use that field.
        return new LiveBroadcastSongModel(playlistProvider, timeProvider, repository, song -> onTrackChanged(song));
    }

    private void forceUpdate() {
        mLiveBroadcastSongModel.forceUpdate();
    }

    private static void log(String message) {
    }

    private void onTrackChanged(@Nullable Song song) {
        // A null song posts a message with no obj, which clears the cached metadata and sends
        // clients a null parcelable.
        if (song == null) {
            mHandler.sendEmptyMessage(MESSAGE_DISPATCH_SONG_CHANGED);
        } else {
            final MediaMetadataCompat data = song.toMediaMetadataBuilder().build();
            // Posting rather than dispatching directly keeps the cache and the client list touched
            // only from handleMessage.
            mHandler.obtainMessage(MESSAGE_DISPATCH_SONG_CHANGED, data).sendToTarget();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log("create service");
        mLiveBroadcastSongModel = createModel();
        mLiveBroadcastSongModel.start();
    }

    @Override
    public void onDestroy() {
        log("destroy service");
        // The clearing is queued and happens after this method returns, while the model stops
        // immediately.
        mHandler.sendEmptyMessage(MESSAGE_UNREGISTER_ALL_CLIENTS);
        mLiveBroadcastSongModel.stop();
        super.onDestroy();
    }

    private static final class ServiceHandler extends Handler {

        /**
         * Duplicates are avoided with contains; Messenger equality compares the underlying binder.
         */
        private final List<Messenger> mMessengers = new ArrayList<>();
        @NonNull
        private final WeakReference<LiveBroadcastSongService> mOwner;

        private MediaMetadataCompat mLastMediaMetadata;

        public ServiceHandler(@NonNull LiveBroadcastSongService service) {
            Assertions.throwIfNull(service);

            mOwner = new WeakReference<>(service);
        }

        private static void forceUpdate(@NonNull WeakReference<LiveBroadcastSongService> owner) {
            final LiveBroadcastSongService service = owner.get();

            // Does nothing once the service has been garbage-collected.
            if (service != null) {
                service.forceUpdate();
            }
        }

        /**
         * @return false when the client is gone.
         */
        private static boolean sendData(@NonNull Messenger messenger, @Nullable Bundle data) {
            // Each client gets its own Message, while the Bundle is shared among them.
            final Message message = Message.obtain();
            message.what = MESSAGE_DISPATCH_SONG_CHANGED;
            message.setData(data);

            try {
                messenger.send(message);
                return true;
            } catch (RemoteException e) {
                SafeLog.log(e);
                return false;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MESSAGE_REGISTER_CLIENT) {
                if (msg.replyTo != null) {
                    if (!mMessengers.contains(msg.replyTo)) {
                        mMessengers.add(msg.replyTo);
                    }

                    // arg1 is an int and is widened to long for Utils.hasFlag.
                    final long flags = msg.arg1;

                    if (Utils.hasFlag(flags, FLAG_DISPATCH_CURRENT)) {
                        final Bundle data = new Bundle();
                        data.setClassLoader(MediaMetadataCompat.class.getClassLoader());
                        // Before any song arrives, the cache is null and the client receives a
                        // null parcelable.
                        data.putParcelable(MusicBrowserService.EXTRA_MEDIA_METADATA, mLastMediaMetadata);

                        sendData(msg.replyTo, data);
                    }

                    if (Utils.hasFlag(flags, FLAG_FORCE_UPDATE)) {
                        // Runs after the reply, so the client already holds the cached value
                        // before any new load starts.
                        forceUpdate(mOwner);
                    }
                }

            } else if (msg.what == MESSAGE_UNREGISTER_CLIENT) {
                if (msg.replyTo != null) {
                    mMessengers.remove(msg.replyTo);
                }

            } else if (msg.what == MESSAGE_UNREGISTER_ALL_CLIENTS) {
                mMessengers.clear();

            }  else if (msg.what == MESSAGE_DISPATCH_SONG_CHANGED) {
                // A message from onTrackChanged with no obj resets the cache to null.
                mLastMediaMetadata = (MediaMetadataCompat) msg.obj;
                final Bundle data = new Bundle();
                data.setClassLoader(MediaMetadataCompat.class.getClassLoader());
                data.putParcelable(MusicBrowserService.EXTRA_MEDIA_METADATA, mLastMediaMetadata);

                // A client whose process died without unregistering is dropped.
                for (Iterator<Messenger> iterator = mMessengers.iterator(); iterator.hasNext(); ) {
                    if (!sendData(iterator.next(), data)) {
                        iterator.remove();
                    }
                }
            }

        }
    }
}
