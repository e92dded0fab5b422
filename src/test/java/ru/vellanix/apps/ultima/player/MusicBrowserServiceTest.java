/*
 * Drives MusicBrowserService end to end under AppTestRunner. connect binds a MediaBrowserCompat,
 * builds a controller from its session token and records each distinct playback state in mStates,
 * which reached, reachedSince and state read. Tests send transport commands, then wait in one of
 * two ways: Host.waitUntil keeps the main looper in step with real time, while soon and advance
 * run it ahead for long timeouts and retry delays. Queue tests serve silent WAV files from a
 * loopback HttpServer built by audios, which logs each request into mRequests. Service internals
 * are read through reflection.
 */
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
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat.QueueItem;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import io.reactivex.observers.TestObserver;
import ru.vellanix.apps.ultima.AppTestRunner;
import ru.vellanix.apps.ultima.Host;
import ru.vellanix.apps.ultima.model.entity.Audio;
import ru.vellanix.apps.ultima.player.sleeptimer.SleepTimer;
import ru.vellanix.apps.ultima.shadows.ShadowServiceHostContextImpl;

/**
 * MusicBrowserService as a client meets it: a MediaBrowserCompat connected to the app's service,
 * and its controller's commands.
 */
@RunWith(AppTestRunner.class)
public class MusicBrowserServiceTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Playback states in arrival order; a state is added only when it differs from the last one,
     * and it arrives on the main looper's handler.
     */
    private final List<PlaybackStateCompat> mStates = new ArrayList<>();
    private MediaBrowserCompat mBrowser;
    private MediaControllerCompat mController;
    /**
     * serveWav adds request names from the server's pool threads while the test thread reads them,
     * hence the copy-on-write list.
     */
    private final List<String> mRequests = new CopyOnWriteArrayList<>();
    /**
     * Null in tests that serve no audio, which is why stop checks it.
     */
    private HttpServer mServer;
    /**
     * Threads of the WAV server; shutdownNow interrupts the sleeps of any response still being
     * sent.
     */
    private final ExecutorService mServerThreads = Executors.newCachedThreadPool();

    @After
    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
        }
        mServerThreads.shutdownNow();
    }

    @Before
    public void connect() {
        // Brings up Host's shared servers first, waiting while another JVM holds their port.
        Host.standIns();
        mBrowser = new MediaBrowserCompat(mContext, new ComponentName(mContext, MusicBrowserService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        try {
                            // The controller can only be built after the browser connects, because
                            // the session token comes from the connection.
                            mController = new MediaControllerCompat(mContext, mBrowser.getSessionToken());
                        } catch (RemoteException e) {
                            throw new AssertionError(e);
                        }
                        mController.registerCallback(new MediaControllerCompat.Callback() {
                            @Override
                            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                                PlaybackStateCompat last = mStates.isEmpty() ? null : mStates.get(mStates.size() - 1);
                                // A state is recorded when its kind or its update time changes, so
                                // an unchanged repeat is dropped while the same state reached
                                // again at a new time is kept.
                                if (last == null || last.getState() != state.getState()
                                        || last.getLastPositionUpdateTime() != state.getLastPositionUpdateTime()) {
                                    mStates.add(state);
                                }
                            }
                        }, new Handler(Looper.getMainLooper()));
                    }
                }, null);
        mBrowser.connect();
        // The connection also completes on the main looper, so it needs waitUntil to run that
        // looper.
        assertTrue(Host.waitUntil(() -> mController != null, 5000));
    }

    @Test
    public void liveStreamPlaysNamesTheSongAndPauses() {
        AtomicLong audioBytes = new AtomicLong();
        // Counts the PCM bytes written to any AudioTrack, which shows that sound is produced and
        // not only a PLAYING state.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> audioBytes.addAndGet(data.length));

        mController.getTransportControls().playFromMediaId(MusicContentHelper.MEDIA_ID_LIVE, null);
        assertTrue(Host.waitUntil(() -> reached(STATE_PLAYING) && audioBytes.get() > 0, 15000));
        // The song's metadata may arrive after PLAYING, so it is waited for separately.
        assertTrue(Host.waitUntil(() -> mController.getMetadata() != null
                && "Midnight Ferry".equals(mController.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE)), 10000));
        assertEquals("Northern Lights Orchestra", mController.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST));

        // A title that the stream itself carries (ICY) reaches the session too.
        playbackManager().setMediaMetadata(ReflectionHelpers.getField(playbackManager(), "mPlayable"),
                MusicContentHelper.parseTitleMetadata(MusicContentHelper.MEDIA_ID_LIVE, null, "Icy Artist - Icy Song"));
        // The stream title "Artist - Song" is split at the dash, with the artist before it and the
        // title after it.
        assertTrue(Host.waitUntil(() -> "Icy Song".equals(mController.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                && "Icy Artist".equals(mController.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST)), 5000));

        mController.getTransportControls().pause();
        assertTrue(Host.waitUntil(() -> state() == STATE_PAUSED, 5000));
    }

    @Test
    public void notificationKeepsTheServiceInForegroundWhilePlaying() {
        // The bound service instance, kept so that its foreground state can be checked after it
        // stops.
        MusicBrowserService service = service();
        mController.getTransportControls().playFromMediaId(MusicContentHelper.MEDIA_ID_LIVE, null);
        // The wait lasts until the notification names the song, since it may first appear without
        // metadata.
        assertTrue(Host.waitUntil(() -> reached(STATE_PLAYING) && !notifications().isEmpty() && "Midnight Ferry".equals(
                notifications().get(0).extras.getString(Notification.EXTRA_TITLE)), 15000));
        Notification notification = notifications().get(0);
        assertEquals("Northern Lights Orchestra", notification.extras.getString(Notification.EXTRA_TEXT));
        // While playing, the first action offered is Pause.
        assertEquals("Pause", notification.actions[0].title.toString());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertFalse(shadowOf(service).isForegroundStopped());

        mController.getTransportControls().stop();
        // Stopping takes the service out of the foreground, removes the notification and has the
        // service stop itself.
        assertTrue(Host.waitUntil(() -> shadowOf(service).isForegroundStopped() && notifications().isEmpty(), 5000));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void sleepTimerFadesOutAndPausesAtTheSetTime() {
        // Built on the controller, as a client would build it.
        SleepTimer sleepTimer = new SleepTimer(mController);
        mController.getTransportControls().playFromMediaId(MusicContentHelper.MEDIA_ID_LIVE, null);
        assertTrue(Host.waitUntil(() -> reached(STATE_PLAYING), 15000));
        assertNull(sleepTime(sleepTimer));

        // Scheduling and then unscheduling leaves no sleep time behind.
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
        // The timer clears itself once it has paused playback.
        assertNull(sleepTime(sleepTimer));
    }

    @Test
    public void liveStreamErrorRetriesEvery5SecondsForAMinute() {
        // With the live stream down, every attempt fails; finally starts it again so that later
        // tests in this JVM find it up.
        Host.standIns().stopLiveStream();
        try {
            mController.getTransportControls().playFromMediaId(MusicContentHelper.MEDIA_ID_LIVE, null);
            // The retries span more than a minute of app time, so the clock is run ahead instead
            // of waited out.
            assertTrue(soon(() -> state() == STATE_ERROR, 100_000));
        } finally {
            Host.standIns().startLiveStream();
        }
        // Each error within a minute of the first reports CONNECTING and restarts the item 5 s
        // later; the first error after that minute ends in STATE_ERROR.
        long firstError = -1;
        int restarts = 0;
        for (int i = 2; i < mStates.size(); i++) {
            // Each SKIPPING_TO_QUEUE_ITEM marks one restart, and the state just before it has to
            // be the CONNECTING that announced it.
            if (mStates.get(i).getState() == STATE_SKIPPING_TO_QUEUE_ITEM) {
                PlaybackStateCompat error = mStates.get(i - 1);
                assertEquals(STATE_CONNECTING, error.getState());
                // The two update times differ by exactly the 5 s retry delay, e.g. CONNECTING at
                // 12000 and the restart at 17000.
                assertEquals(5000, mStates.get(i).getLastPositionUpdateTime() - error.getLastPositionUpdateTime());
                firstError = firstError < 0 ? error.getLastPositionUpdateTime() : firstError;
                assertTrue(error.getLastPositionUpdateTime() - firstError < 60_000);
                restarts++;
            }
        }
        // A minute at 5 s apart allows up to twelve restarts; at least five are required.
        assertTrue(restarts >= 5);
        // The final state comes a minute or more after the first error.
        assertTrue(mStates.get(mStates.size() - 1).getLastPositionUpdateTime() - firstError >= 60_000);
    }

    @Test
    public void queuePlaysSkipsRepeatsAndEnds() throws IOException {
        // One 30 s item and two 1 s items.
        List<Audio> audios = audios("30/one", "1/two", "1/three");
        mController.getTransportControls().playFromMediaId(MusicContentHelper.createMediaId(audios.get(0)), queueExtras(audios));
        // The first audio is active under queue id 1.
        assertTrue(Host.waitUntil(() -> reached(STATE_PLAYING) && activeItem() == 1, 10000));

        // Each item that ends hands over to the next one; the last one leaves the session paused.
        mController.getTransportControls().skipToNext();
        // Skipping ends the long first item; the two 1 s items then play through, and the queue
        // ends with no active item.
        assertTrue(Host.waitUntil(() -> state() == STATE_PAUSED && activeItem() == QueueItem.UNKNOWN_ID, 15000));
        // Each audio was requested exactly once, in queue order.
        assertEquals(Arrays.asList("one", "two", "three"), mRequests);

        // Repeat plays the ended item again instead of the next one.
        mController.getTransportControls().setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ONE);
        // Item 2 is the second audio. Under REPEAT_MODE_ONE it keeps restarting, so its requests
        // grow while the third item is never requested again.
        mController.getTransportControls().skipToQueueItem(2);
        assertTrue(Host.waitUntil(() -> Collections.frequency(mRequests, "two") >= 3, 15000));
        assertEquals(1, Collections.frequency(mRequests, "three"));

        mController.getTransportControls().skipToPrevious();
        // Previous from item 2 goes back to item 1, which requests "one" a second time.
        assertTrue(Host.waitUntil(() -> activeItem() == 1 && Collections.frequency(mRequests, "one") == 2, 10000));
    }

    @Test
    public void queueItemSeeksFastForwardsAndRewinds() throws IOException {
        // The server sends 2 s from each position asked for, so playback stops there.
        List<Audio> audios = audios("60/stall");
        mController.getTransportControls().playFromMediaId(MusicContentHelper.createMediaId(audios.get(0)), queueExtras(audios));
        assertTrue(Host.waitUntil(() -> reached(STATE_PLAYING), 10000));

        // 20 s is byte 44 + 20 × 16000 = 320044, which serveWav logs as (320044 − 44) / 16 =
        // 20000.
        mController.getTransportControls().seekTo(20_000);
        assertTrue(Host.waitUntil(() -> requestedFrom() == 20_000, 10000));
        mController.getTransportControls().fastForward();
        // Fast forward jumps about 10 s past the position reached, and that position may be up to
        // 2 s beyond 20 s because the served part keeps playing.
        assertTrue(Host.waitUntil(() -> requestedFrom() >= 30_000, 10000));
        long forward = requestedFrom();
        assertTrue(forward <= 32_000);
        mController.getTransportControls().rewind();
        assertTrue(Host.waitUntil(() -> requestedFrom() < forward, 10000));
        // Rewind goes back about 10 s, give or take the 2 s the served audio may have advanced.
        assertTrue(requestedFrom() >= forward - 10_000 && requestedFrom() <= forward - 8_000);
    }

    @Test
    public void queueItemErrorsSkipToTheNextOneAndEndInError() throws IOException {
        // Two failing items around one playable item.
        List<Audio> audios = audios("0/missing", "1/two", "0/missing");
        mController.getTransportControls().playFromMediaId(MusicContentHelper.createMediaId(audios.get(0)), queueExtras(audios));
        // The error ends on id 3, the last item, after the first failure skipped to "two" and that
        // item finished.
        assertTrue(soon(() -> state() == STATE_ERROR, 60_000));
        assertEquals(3, activeItem());
        assertEquals(1, Collections.frequency(mRequests, "two"));
        assertEquals("missing", mRequests.get(0));
        // "missing" was requested both before and after "two", once for the first item and once
        // for the third.
        assertTrue(mRequests.lastIndexOf("missing") > mRequests.indexOf("two"));

        // With repeat on, a failing item is restarted instead of skipped.
        mController.getTransportControls().setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);
        // Item 1 fails again, but REPEAT_MODE_ALL keeps restarting it, so there are three or more
        // skips back to item 1 while "two" is not played again.
        mController.getTransportControls().skipToQueueItem(1);
        assertTrue(soon(() -> mStates.stream().filter(each -> each.getState() == STATE_SKIPPING_TO_QUEUE_ITEM
                && each.getActiveQueueItemId() == 1).count() >= 3, 30_000));
        assertEquals(1, Collections.frequency(mRequests, "two"));
    }

    @Test
    public void focusLossAndNoisyOutputPauseWhileDuckingLowersTheVolume() throws IOException {
        List<Audio> audios = audios("30/one");
        mController.getTransportControls().playFromMediaId(MusicContentHelper.createMediaId(audios.get(0)), queueExtras(audios));
        assertTrue(Host.waitUntil(() -> reached(STATE_PLAYING), 10000));
        // The listener from the service's last audio focus request, so focus changes can be fed to
        // it directly.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        // The inner player of the current playable, read so that its volume can be inspected.
        Object player = ReflectionHelpers.getField(ReflectionHelpers.getField(playbackManager(), "mPlayable"), "mPlayer");

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking lowers the volume to 0.3, and regaining focus restores it to 1.
        assertEquals(0.3f, ReflectionHelpers.<Float>getField(player, "mVolume"), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, ReflectionHelpers.<Float>getField(player, "mVolume"), 0.001f);
        // Only states after this index count, so the earlier PLAYING and any earlier PAUSED are
        // ignored.
        int before = mStates.size();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(Host.waitUntil(() -> reachedSince(before, STATE_PAUSED), 5000));

        mController.getTransportControls().play();
        assertTrue(Host.waitUntil(() -> reachedSince(before, STATE_PLAYING), 10000));
        int playing = mStates.size();
        // The broadcast sent when audio output is about to become noisy has to pause playback just
        // as a focus loss does.
        mContext.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertTrue(Host.waitUntil(() -> reachedSince(playing, STATE_PAUSED), 5000));
        // Stopped while paused, the player is released.
        mController.getTransportControls().stop();
        // Releasing the player clears its inner mPlayer field.
        assertTrue(Host.waitUntil(() -> ReflectionHelpers.getField(player, "mPlayer") == null, 5000));
    }

    @Test
    public void placeholderSoundsWhileTheStreamStallsAndReconnects() throws IOException {
        // Gives Robolectric's MediaPlayer a 3 s media length, so that the placeholder can prepare
        // and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<Audio> audios = audios("60/stall");
        mController.getTransportControls().setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);
        mController.getTransportControls().playFromMediaId(MusicContentHelper.createMediaId(audios.get(0)), queueExtras(audios));
        // The stall item sends 2 s of audio and then holds, so playback reaches PLAYING first and
        // then sits in BUFFERING.
        assertTrue(Host.waitUntil(() -> reached(STATE_PLAYING) && state() == PlaybackStateCompat.STATE_BUFFERING, 10000));
        PlaceholderPlayable placeholder = ReflectionHelpers.getField(playbackManager(), "mPlaceholderPlayable");
        assertTrue(placeholder.isPlaying());

        // The connection goes: the stream is retried, and the placeholder goes on meanwhile.
        mServer.stop(0);
        // Stopping the server and interrupting its threads drops the held connection.
        mServerThreads.shutdownNow();
        // Reconnection is waited for on the faster clock, since its retry delays run on app time.
        assertTrue(soon(() -> reached(STATE_CONNECTING), 30_000));
        assertTrue(placeholder.isPlaying());

        mController.getTransportControls().pause();
        assertTrue(Host.waitUntil(() -> !placeholder.isPlaying(), 5000));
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
        // The root lists a single playable child, the live stream.
        assertEquals(1, children.size());
        assertEquals(MusicContentHelper.MEDIA_ID_LIVE, children.get(0).getMediaId());
        assertTrue(children.get(0).isPlayable());
        // The played-songs node answers too, with no songs.
        List<String> playedSongs = new ArrayList<>();
        mBrowser.subscribe(MusicContentHelper.MEDIA_ID_PLAYED_SONGS_LAST_HOUR, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> items) {
                // The parent id is recorded followed by the item list, so an empty answer reads as
                // the id plus "[]".
                playedSongs.add(parentId + items);
            }
        });
        assertTrue(Host.waitUntil(() -> !playedSongs.isEmpty(), 5000));
        assertEquals(MusicContentHelper.MEDIA_ID_PLAYED_SONGS_LAST_HOUR + "[]", playedSongs.get(0));

        MusicBrowserService service = service();
        // A root is refused to another package and to this package under a different uid, but
        // given to the system.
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
        // Limited to the app's package, so only its receiver gets the broadcast.
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(mContext.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        // Runs the receiver, which asks for the service to be started.
        ShadowLooper.idleMainLooper();
        Intent started;
        // Other start requests may be queued ahead of it; they are skipped until the media button
        // one turns up.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !Intent.ACTION_MEDIA_BUTTON.equals(started.getAction()));
        assertNotNull(started);
        assertEquals(MusicBrowserService.class.getName(), started.getComponent().getClassName());
        // The shadow only records the start, so the intent is delivered by hand with start id 1.
        service().onStartCommand(started, 0, 1);
    }

    /**
     * Audios served by a WAV server on loopback, one per "seconds/name" path; "missing" answers
     * 404. Each request's name goes to mRequests.
     */
    private List<Audio> audios(String... paths) throws IOException {
        // Port 0 picks a free loopback port, and the shared pool runs the handlers so that stop
        // can end all responses together.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setExecutor(mServerThreads);
        mServer.createContext("/", this::serveWav);
        mServer.start();
        List<Audio> audios = new ArrayList<>();
        for (String path : paths) {
            Uri uri = Uri.parse("http://127.0.0.1:" + mServer.getAddress().getPort() + "/" + path);
            // Ids count from 1 in the given order, and the name is the last path segment, e.g.
            // "one" for "30/one".
            audios.add(new Audio(audios.size() + 1, "Artist", uri.getLastPathSegment(), uri));
        }
        return audios;
    }

    /**
     * A silent 8 kHz 16-bit mono WAV, sent at twice real time; a Range request gets it from that byte on, logged as "name@ms". A "stall" audio
     * sends 2 s, then holds the connection.
     */
    private void serveWav(HttpExchange exchange) throws IOException {
        // "/30/one" splits into "", "30" and "one", so path[1] holds the seconds and path[2] the
        // name.
        String[] path = exchange.getRequestURI().getPath().split("/");
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Only the start byte of the Range header is used; "bytes=320044-" gives 320044.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        // A nonzero start is logged in milliseconds: drop the 44-byte header, then 16 bytes make
        // one millisecond at 16000 bytes per second, so 320044 logs as "one@20000".
        mRequests.add(path[2] + (from == 0 ? "" : "@" + (from - 44) / 16));
        if (path[2].equals("missing")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        // 8000 samples of 2 bytes make 16000 bytes per second, so 30 s is 480000 bytes of zeroes.
        int dataSize = Integer.parseInt(path[1]) * 16000;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        // The standard 44-byte WAV header: a RIFF size of 36 plus the data, a 16-byte PCM fmt
        // chunk for mono 8 kHz 16-bit audio with byte rate 16000 and block align 2, then the data
        // chunk's size.
        wav.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataSize);
        // Bytes from the start position to the end of the file; the header counts too, so from 0
        // the whole file is sent.
        int length = wav.capacity() - from;
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (wav.capacity() - 1) + "/" + wav.capacity());
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        // A range request gets 206 with Content-Range, anything else 200; the full remaining
        // length is declared before streaming starts.
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, length);
        // 32000 bytes is 2 s of audio, after which a stall response holds the connection open.
        int limit = path[2].equals("stall") ? 32000 : length;
        try (OutputStream out = exchange.getResponseBody()) {
            // 1600 bytes every 50 ms is 32000 bytes per second, twice the 16000 playback rate.
            for (int sent = 0; sent < limit; sent += 1600) {
                // The final chunk is cut to whatever remains.
                out.write(wav.array(), from + sent, Math.min(1600, length - sent));
                out.flush();
                Thread.sleep(50);
            }
            // A stall keeps the connection open for a minute; shutdownNow or the player hanging up
            // ends it sooner.
            Thread.sleep(limit < length ? 60_000 : 0);
        } catch (IOException | InterruptedException e) {
            // the player went on to something else
        }
    }

    private static Bundle queueExtras(List<Audio> audios) {
        Bundle extras = new Bundle();
        // The queue reaches the service in the extras of the play request.
        extras.putParcelableArrayList(MusicBrowserService.EXTRA_MEDIA_QUEUE_AUDIOS, new ArrayList<>(audios));
        return extras;
    }

    private long activeItem() {
        PlaybackStateCompat state = mController.getPlaybackState();
        // No state yet counts as no active item.
        return state == null ? QueueItem.UNKNOWN_ID : state.getActiveQueueItemId();
    }

    /**
     * The position that the last request asked the audio from, in ms.
     */
    private long requestedFrom() {
        String last = mRequests.get(mRequests.size() - 1);
        // 0 when the last request started at the beginning of the file.
        return last.contains("@") ? Long.parseLong(last.substring(last.indexOf('@') + 1)) : 0;
    }

    private static PlaybackManager playbackManager() {
        return ReflectionHelpers.getField(service(), "mPlaybackManager");
    }

    private static MusicBrowserService service() {
        // The service instance that ShadowServiceHostContextImpl created and holds.
        return (MusicBrowserService) ShadowServiceHostContextImpl.service(MusicBrowserService.class.getName());
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Date sleepTime(SleepTimer sleepTimer) {
        // Waits for either a value or completion; completion without a value means no sleep time
        // is set.
        TestObserver<Date> observer = sleepTimer.getSleepTime().test();
        assertTrue(Host.waitUntil(() -> observer.valueCount() + observer.completions() > 0, 5000));
        return observer.valueCount() == 0 ? null : observer.values().get(0);
    }

    private int state() {
        PlaybackStateCompat state = mController.getPlaybackState();
        return state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
    }

    private boolean reached(int state) {
        return reachedSince(0, state);
    }

    private boolean reachedSince(int index, int state) {
        // Searches from index onward, so states recorded before a step can be ignored.
        return mStates.subList(index, mStates.size()).stream().anyMatch(each -> each.getState() == state);
    }

    /**
     * Runs the app on a clock faster than real time until the condition holds, for at most that
     * long on the app's clock.
     */
    private static boolean soon(BooleanSupplier condition, long ms) {
        // The condition is checked before each 500 ms step, so one that already holds costs no app
        // time.
        for (long done = 0; done < ms; done += 500) {
            if (condition.getAsBoolean()) {
                return true;
            }
            advance(500);
        }
        return condition.getAsBoolean();
    }

    /**
     * Moves the app's clock on faster than real time, leaving network threads a moment per step.
     */
    private static void advance(long ms) {
        for (long done = 0; done < ms; done += 500) {
            // The last step is shortened, e.g. 1200 ms runs as 500, 500 and 200.
            ShadowLooper.idleMainLooper(Math.min(500, ms - done), TimeUnit.MILLISECONDS);
            try {
                // A short real pause lets the server and player threads keep up with each jump.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
