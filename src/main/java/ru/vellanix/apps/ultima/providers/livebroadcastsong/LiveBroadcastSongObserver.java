package ru.vellanix.apps.ultima.providers.livebroadcastsong;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaMetadataCompat;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import ru.vellanix.apps.ultima.player.MusicBrowserService;
import ru.vellanix.apps.ultima.utils.SafeLog;
import ru.vellanix.core.util.Assertions;

/**
 * Client of LiveBroadcastSongService: live song metadata as a Flowable.
 */
public final class LiveBroadcastSongObserver {

    /**
     * Emitted when the service has no song; Rx cannot emit null. Compare by identity.
     */
    public static final MediaMetadataCompat NO_METADATA = new MediaMetadataCompat.Builder().build();

    private LiveBroadcastSongObserver() {
        throw new UnsupportedOperationException();
    }

    /**
     * Same as {@link #asFlowable(Context, boolean, boolean)} without a forced update.
     */
    @NonNull
    public static Flowable<MediaMetadataCompat> asFlowable(@NonNull Context context, boolean dispatchCurrent) {
        return asFlowable(context, dispatchCurrent, false);
    }

    /**
     * Each subscription binds the service and registers itself as a client; every song change
     * the service dispatches is emitted on the main thread, NO_METADATA when there is no song.
     * Cancelling unregisters the client and unbinds. The Flowable does not complete by itself.
     *
     * @param dispatchCurrent the service sends its current metadata right after registration.
     * @param forceUpdate     the service loads the current song now.
     */
    @NonNull
    public static Flowable<MediaMetadataCompat> asFlowable(@NonNull Context context, boolean dispatchCurrent, boolean forceUpdate) {
        Assertions.throwIfNull(context);
        final Context appContext = context.getApplicationContext();
        int flags = 0;
        if (dispatchCurrent) {
            flags |= LiveBroadcastSongService.FLAG_DISPATCH_CURRENT;
        }
        if (forceUpdate) {
            flags |= LiveBroadcastSongService.FLAG_FORCE_UPDATE;
        }
        final int registerFlags = flags;
        return Flowable.create(emitter -> subscribe(appContext, registerFlags, emitter), BackpressureStrategy.LATEST);
    }

    private static void subscribe(@NonNull Context context, int flags, @NonNull FlowableEmitter<MediaMetadataCompat> emitter) {
        final Messenger client = new Messenger(new Handler(Looper.getMainLooper(), message -> {
            if (message.what == LiveBroadcastSongService.MESSAGE_DISPATCH_SONG_CHANGED) {
                final MediaMetadataCompat metadata = MusicBrowserService.getMediaMetadata(message.getData());
                emitter.onNext(metadata == null ? NO_METADATA : metadata);
                return true;
            }
            return false;
        }));
        final SongServiceConnection connection = new SongServiceConnection(client, flags);
        final Intent intent = new Intent(context, LiveBroadcastSongService.class);
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            emitter.setCancellable(() -> {
                connection.unregister();
                context.unbindService(connection);
            });
        } else {
            emitter.onError(new IllegalStateException("Can't bind " + LiveBroadcastSongService.class.getName()));
        }
    }

    /**
     * Registers the client with the service each time it is connected.
     */
    private static final class SongServiceConnection implements ServiceConnection {

        private final Messenger mClient;
        private final int mFlags;
        @Nullable
        private volatile Messenger mService;

        SongServiceConnection(@NonNull Messenger client, int flags) {
            mClient = client;
            mFlags = flags;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            final Messenger service = new Messenger(binder);
            mService = service;
            send(service, LiveBroadcastSongService.MESSAGE_REGISTER_CLIENT, mFlags);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        void unregister() {
            final Messenger service = mService;
            mService = null;
            if (service != null) {
                send(service, LiveBroadcastSongService.MESSAGE_UNREGISTER_CLIENT, 0);
            }
        }

        private void send(@NonNull Messenger service, int what, int arg1) {
            final Message message = Message.obtain(null, what, arg1, 0);
            message.replyTo = mClient;
            try {
                service.send(message);
            } catch (RemoteException e) {
                SafeLog.log(e);
            }
        }
    }
}
