/*
 * Checks that the quick settings tile follows MusicBrowserService: taps start the live stream,
 * then pause and play it, and the tile state goes with each change. The test's player is the one
 * instance ShadowServiceHostContextImpl creates on first use, so the tile and the test see the
 * same service. A tile that starts listening again after the service is listed as running is
 * expected to show it as playing.
 */
package ru.vellanix.apps.ultima.tile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;
import android.service.quicksettings.Tile;
import android.support.v4.media.session.MediaControllerCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Collections;

import ru.vellanix.apps.ultima.AppTestRunner;
import ru.vellanix.apps.ultima.Host;
import ru.vellanix.apps.ultima.player.MusicBrowserService;
import ru.vellanix.apps.ultima.player.MusicContentHelper;
import ru.vellanix.apps.ultima.shadows.ShadowServiceHostContextImpl;

@RunWith(AppTestRunner.class)
public class UltimaTileServiceTest {

    @Test
    public void tileFollowsPlaybackAndATapStartsTheLiveStream() throws RemoteException {
        Host.standIns();
        UltimaTileService service = Robolectric.buildService(UltimaTileService.class).create().get();
        Tile tile = service.getQsTile();
        service.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, tile.getState());

        // Nothing is loaded: a tap starts the live stream, a second one while it connects too;
        // then taps pause and play it.
        MusicBrowserService player = (MusicBrowserService) ShadowServiceHostContextImpl.service(MusicBrowserService.class.getName());
        service.onClick();
        // A second tap while the stream is still connecting must not undo the first one, so the
        // tile must still reach STATE_ACTIVE.
        service.onClick();
        assertTrue(Host.waitUntil(() -> tile.getState() == Tile.STATE_ACTIVE, 15000));
        // The controller is bound to the player's own session token, so it can read the media id
        // the tap started.
        MediaControllerCompat controller = new MediaControllerCompat(service, player.getSessionToken());
        assertTrue(Host.waitUntil(() -> MusicContentHelper.isLive(MusicContentHelper.getMediaId(controller)), 5000));
        service.onClick();
        assertTrue(Host.waitUntil(() -> tile.getState() == Tile.STATE_INACTIVE, 5000));
        service.onClick();
        assertTrue(Host.waitUntil(() -> tile.getState() == Tile.STATE_ACTIVE, 15000));

        // A tile shown again finds the running service playing.
        service.onStopListening();
        // Marking the tile unavailable means that a later STATE_ACTIVE can only come from
        // onStartListening reading the state afresh.
        tile.setState(Tile.STATE_UNAVAILABLE);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(service, MusicBrowserService.class);
        // The activity manager now lists MusicBrowserService as running, and the tile is expected
        // to pick this up when it starts listening.
        shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        service.onStartListening();
        assertTrue(Host.waitUntil(() -> tile.getState() == Tile.STATE_ACTIVE, 5000));
    }
}
