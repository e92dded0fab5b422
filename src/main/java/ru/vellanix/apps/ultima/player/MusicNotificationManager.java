package ru.vellanix.apps.ultima.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import ru.vellanix.apps.ultima.R;
import ru.vellanix.core.util.Assertions;

/**
 * The media notification of MusicBrowserService: title, artist and art of the session's
 * metadata, and play/pause through MediaButtonReceiver. While it is shown it follows the session;
 * startForeground shows it and puts the service in the foreground, stopForeground takes the
 * service out of it and, when asked, removes the notification.
 */
final class MusicNotificationManager {

    private static final int NOTIFICATION_ID = 412;
    private static final String CHANNEL_ID = "ru.vellanix.apps.ultima.PLAYBACK";

    private final MusicBrowserService mService;
    private final PendingIntent mContentIntent;
    private final MediaControllerCompat mController;
    private final NotificationManagerCompat mNotificationManager;

    private final PendingIntent mPlayIntent;
    private final PendingIntent mPauseIntent;
    private final PendingIntent mStopIntent;

    /**
     * The notification is shown and follows the session.
     */
    private boolean mShown;

    private final MediaControllerCompat.Callback mControllerCallback = new MediaControllerCompat.Callback() {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            updateNotification();
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            updateNotification();
        }
    };

    /**
     * @param contentIntent opened by a tap on the notification.
     * @throws RemoteException when the service's session cannot be reached.
     */
    MusicNotificationManager(@NonNull MusicBrowserService service, @NonNull PendingIntent contentIntent) throws RemoteException {
        Assertions.throwIfNull(service, contentIntent);
        mService = service;
        mContentIntent = contentIntent;
        //noinspection ConstantConditions
        mController = new MediaControllerCompat(service, service.getSessionToken());
        mNotificationManager = NotificationManagerCompat.from(service);

        mPlayIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PLAY);
        mPauseIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PAUSE);
        mStopIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_STOP);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    /**
     * Shows the notification as playing (the service calls this for playing states, before the
     * session has the new state) and puts the service in the foreground.
     */
    void startForeground() {
        if (!mShown) {
            mShown = true;
            mController.registerCallback(mControllerCallback);
        }
        mService.startForeground(NOTIFICATION_ID, createNotification(true));
    }

    /**
     * @param removeNotification false keeps the notification, which goes on following the session
     *                           and can then be swiped away.
     */
    void stopForeground(boolean removeNotification) {
        mService.stopForeground(removeNotification);
        if (removeNotification && mShown) {
            mShown = false;
            mController.unregisterCallback(mControllerCallback);
            mNotificationManager.cancel(NOTIFICATION_ID);
        }
    }

    private void updateNotification() {
        if (mShown) {
            boolean playing = ControllerUtility.isPlayingState(mController.getPlaybackState());
            mNotificationManager.notify(NOTIFICATION_ID, createNotification(playing));
        }
    }

    @NonNull
    private Notification createNotification(boolean playing) {
        MediaMetadataCompat metadata = mController.getMetadata();
        MediaDescriptionCompat description = metadata == null ? null : metadata.getDescription();

        // The live item has no title until the song is known.
        CharSequence title = description == null ? null : description.getTitle();
        if (title == null) {
            title = mService.getString(R.string.app_name);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mService, CHANNEL_ID)
                .setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(title)
                .setContentText(description == null ? null : description.getSubtitle())
                .setLargeIcon(description == null ? null : description.getIconBitmap())
                .setContentIntent(mContentIntent)
                .setDeleteIntent(mStopIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setShowWhen(false)
                .setOnlyAlertOnce(true);

        if (playing) {
            builder.addAction(android.R.drawable.ic_media_pause, mService.getString(R.string.notification_action_pause), mPauseIntent);
        } else {
            builder.addAction(android.R.drawable.ic_media_play, mService.getString(R.string.notification_action_play), mPlayIntent);
        }

        builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(mService.getSessionToken())
                .setShowActionsInCompactView(0)
                .setShowCancelButton(true)
                .setCancelButtonIntent(mStopIntent));

        return builder.build();
    }

    private void createNotificationChannel() {
        NotificationManager manager = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    mService.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }
    }
}
