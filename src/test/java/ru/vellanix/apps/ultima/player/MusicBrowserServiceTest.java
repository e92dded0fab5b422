package ru.vellanix.apps.ultima.player;

import static android.support.v4.media.session.PlaybackStateCompat.STATE_CONNECTING;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_ERROR;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_SKIPPING_TO_QUEUE_ITEM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.observers.TestObserver;
import ru.vellanix.apps.ultima.AppTestRunner;
import ru.vellanix.apps.ultima.Host;
import ru.vellanix.apps.ultima.player.sleeptimer.SleepTimer;
import ru.vellanix.apps.ultima.shadows.ShadowServiceHostContextImpl;

/**
 * MusicBrowserService as a client meets it: a MediaBrowserCompat connected to the app's service,
 * and its controller's commands.
 */
@RunWith(AppTestRunner.class)
public class MusicBrowserServiceTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<PlaybackStateCompat> mStates = new ArrayList<>();
    private MediaBrowserCompat mBrowser;
    private MediaControllerCompat mController;

    @Before
    public void connect() {
        Host.standIns();
        ShadowServiceHostContextImpl.reset();
        mBrowser = new MediaBrowserCompat(mContext, new ComponentName(mContext, MusicBrowserService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        try {
                            mController = new MediaControllerCompat(mContext, mBrowser.getSessionToken());
                        } catch (RemoteException e) {
                            throw new AssertionError(e);
                        }
                        mController.registerCallback(new MediaControllerCompat.Callback() {
                            @Override
                            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                                PlaybackStateCompat last = mStates.isEmpty() ? null : mStates.get(mStates.size() - 1);
                                if (last == null || last.getState() != state.getState()
                                        || last.getLastPositionUpdateTime() != state.getLastPositionUpdateTime()) {
                                    mStates.add(state);
                                }
                            }
                        }, new Handler(Looper.getMainLooper()));
                    }
                }, null);
        mBrowser.connect();
        assertTrue(Host.waitUntil(() -> mController != null, 5000));
    }

    @Test
    public void liveStreamPlaysNamesTheSongAndPauses() {
        AtomicLong audioBytes = new AtomicLong();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> audioBytes.addAndGet(data.length));

        mController.getTransportControls().playFromMediaId(MusicContentHelper.MEDIA_ID_LIVE, null);
        assertTrue(Host.waitUntil(() -> reached(STATE_PLAYING) && audioBytes.get() > 0, 15000));
        assertTrue(Host.waitUntil(() -> sessionMetadata() != null
                && "Midnight Ferry".equals(sessionMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE)), 10000));
        assertEquals("Northern Lights Orchestra", sessionMetadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST));

        mController.getTransportControls().pause();
        assertTrue(Host.waitUntil(() -> state() == STATE_PAUSED, 5000));
    }

    @Test
    public void notificationKeepsTheServiceInForegroundWhilePlaying() {
        MusicBrowserService service = service();
        mController.getTransportControls().playFromMediaId(MusicContentHelper.MEDIA_ID_LIVE, null);
        assertTrue(Host.waitUntil(() -> reached(STATE_PLAYING), 15000));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("Pause", notification.actions[0].title.toString());
        assertFalse(shadowOf(service).isForegroundStopped());
        assertEquals(1, notifications().size());

        mController.getTransportControls().stop();
        assertTrue(Host.waitUntil(() -> shadowOf(service).isForegroundStopped() && notifications().isEmpty(), 5000));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void sleepTimerFadesOutAndPausesAtTheSetTime() {
        SleepTimer sleepTimer = new SleepTimer(mController);
        mController.getTransportControls().playFromMediaId(MusicContentHelper.MEDIA_ID_LIVE, null);
        assertTrue(Host.waitUntil(() -> reached(STATE_PLAYING), 15000));
        assertNull(sleepTime(sleepTimer));

        sleepTimer.scheduleSleep(new Date(System.currentTimeMillis() + 60_000));
        sleepTimer.unscheduleSleep();
        assertNull(sleepTime(sleepTimer));

        Date at = new Date(System.currentTimeMillis() + 2000);
        sleepTimer.scheduleSleep(at);
        assertEquals(at, sleepTime(sleepTimer));
        // The volume fades out for 10 s from the set time, then playback pauses.
        advance(at.getTime() - System.currentTimeMillis() + 9000);
        assertTrue(ControllerUtility.isPlayingState(mController.getPlaybackState()));
        advance(2000);
        assertEquals(STATE_PAUSED, state());
        assertNull(sleepTime(sleepTimer));
    }

    @Test
    public void liveStreamErrorRetriesEvery5SecondsForAMinute() {
        Host.standIns().stopLiveStream();
        try {
            mController.getTransportControls().playFromMediaId(MusicContentHelper.MEDIA_ID_LIVE, null);
            for (int i = 0; i < 200 && state() != STATE_ERROR; i++) {
                advance(500);
            }
        } finally {
            Host.standIns().startLiveStream();
        }
        assertEquals(STATE_ERROR, state());
        // Each error within a minute of the first reports CONNECTING and restarts the item 5 s
        // later; the first error after that minute ends in STATE_ERROR.
        long firstError = -1;
        int restarts = 0;
        for (int i = 2; i < mStates.size(); i++) {
            if (mStates.get(i).getState() == STATE_SKIPPING_TO_QUEUE_ITEM) {
                PlaybackStateCompat error = mStates.get(i - 1);
                assertEquals(STATE_CONNECTING, error.getState());
                assertEquals(5000, mStates.get(i).getLastPositionUpdateTime() - error.getLastPositionUpdateTime());
                firstError = firstError < 0 ? error.getLastPositionUpdateTime() : firstError;
                assertTrue(error.getLastPositionUpdateTime() - firstError < 60_000);
                restarts++;
            }
        }
        assertTrue(restarts >= 5);
        assertTrue(mStates.get(mStates.size() - 1).getLastPositionUpdateTime() - firstError >= 60_000);
    }

    @Test
    public void browsingAdmitsThisAppAndTheSystemOnly() {
        assertEquals(MusicContentHelper.MEDIA_ID_ROOT, mBrowser.getRoot());
        List<MediaBrowserCompat.MediaItem> children = new ArrayList<>();
        mBrowser.subscribe(mBrowser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> items) {
                children.addAll(items);
            }
        });
        assertTrue(Host.waitUntil(() -> !children.isEmpty(), 5000));
        assertEquals(1, children.size());
        assertEquals(MusicContentHelper.MEDIA_ID_LIVE, children.get(0).getMediaId());
        assertTrue(children.get(0).isPlayable());

        MusicBrowserService service = service();
        assertNull(service.onGetRoot("com.example.other", Process.myUid(), null));
        assertNull(service.onGetRoot(mContext.getPackageName(), Process.myUid() + 1, null));
        assertNotNull(service.onGetRoot("android", Process.SYSTEM_UID, null));
    }

    @Test
    public void mediaButtonsReachTheSessionThroughTheReceiver() {
        mController.getTransportControls().playFromMediaId(MusicContentHelper.MEDIA_ID_LIVE, null);
        assertTrue(Host.waitUntil(() -> reached(STATE_PLAYING), 15000));

        pressMediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertTrue(Host.waitUntil(() -> state() == STATE_PAUSED, 5000));
        pressMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(Host.waitUntil(() -> ControllerUtility.isPlayingState(state()), 5000));
    }

    /**
     * Sends the key as Android does and hands the service the start intent that MediaButtonReceiver
     * asked for.
     */
    private void pressMediaButton(int keyCode) {
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(mContext.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        ShadowLooper.idleMainLooper();
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !Intent.ACTION_MEDIA_BUTTON.equals(started.getAction()));
        assertNotNull(started);
        assertEquals(MusicBrowserService.class.getName(), started.getComponent().getClassName());
        service().onStartCommand(started, 0, 1);
    }

    private static MusicBrowserService service() {
        return (MusicBrowserService) ShadowServiceHostContextImpl.service(MusicBrowserService.class.getName());
    }

    /**
     * The metadata the service gave its session (the host carries no metadata to controllers).
     */
    private static MediaMetadataCompat sessionMetadata() {
        Object session = ReflectionHelpers.getField(service(), "mMediaSession");
        return ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mImpl"), "mMetadata");
    }

    private List<android.app.Notification> notifications() {
        return shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Date sleepTime(SleepTimer sleepTimer) {
        TestObserver<Date> observer = sleepTimer.getSleepTime().test();
        assertTrue(Host.waitUntil(() -> observer.valueCount() + observer.completions() > 0, 5000));
        return observer.valueCount() == 0 ? null : observer.values().get(0);
    }

    private int state() {
        PlaybackStateCompat state = mController.getPlaybackState();
        return state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
    }

    private boolean reached(int state) {
        return mStates.stream().anyMatch(each -> each.getState() == state);
    }

    /**
     * Moves the app's clock on faster than real time, leaving network threads a moment per step.
     */
    private static void advance(long ms) {
        for (long done = 0; done < ms; done += 500) {
            ShadowLooper.idleMainLooper(Math.min(500, ms - done), TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
