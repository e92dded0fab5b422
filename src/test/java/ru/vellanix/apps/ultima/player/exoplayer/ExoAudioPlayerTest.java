/*
 * Checks that ExoAudioPlayer, given a live stream URI, reports the stream's current song through
 * its metadata listener as a MediaMetadataCompat carrying the media id, title and artist.
 */
package ru.vellanix.apps.ultima.player.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.vellanix.apps.ultima.AppTestRunner;
import ru.vellanix.apps.ultima.Host;

@RunWith(AppTestRunner.class)
public class ExoAudioPlayerTest {

    @Test
    public void streamTitleOfTheLiveStreamComesAsMetadata() {
        Host.standIns();
        ExoAudioPlayer player = new ExoAudioPlayer(RuntimeEnvironment.getApplication());
        List<MediaMetadataCompat> metadata = new ArrayList<>();
        // The listener collects every metadata callback, but only the first one is checked.
        player.setOnMetadataListener((anyPlayer, each) -> metadata.add(each));
        player.setAudioUri("ID_LIVE_STREAM", Uri.parse("http://radio.example/live"), true);
        try {
            // Polls until at least one metadata callback has arrived and fails if Host.waitUntil
            // reports a timeout.
            assertTrue(Host.waitUntil(() -> !metadata.isEmpty(), 10000));
        } finally {
            // Releasing in finally frees the player even when the wait assertion fails.
            player.releasePlayer(false);
        }
        MediaMetadataCompat song = metadata.get(0);
        // The media id is the id passed to setAudioUri, not a value read from the stream.
        assertEquals("ID_LIVE_STREAM", song.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
        assertEquals("Midnight Ferry", song.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Northern Lights Orchestra", song.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
    }
}
