/*
 * Checks how PlaylistItemFactory turns a radio playlist into screen rows, using a fixed clock, a
 * fake art lookup and a small image cache. The helpers build timed entries, a factory with those
 * fakes, and a one-line text form of each row, so a single assertion covers row order, status text
 * and the current and liked marks. The test runs the same playlist against a matching track, no
 * track, and a track the playlist lacks.
 */
package ru.vellanix.apps.ultima.screen.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.util.LruCache;

import io.reactivex.Maybe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import ru.vellanix.apps.ultima.AppTestRunner;
import ru.vellanix.apps.ultima.model.entity.Track;
import ru.vellanix.apps.ultima.model.entity.radiotoolkit.RadioPlaylistItem;
import ru.vellanix.apps.ultima.model.entity.radiotoolkit.Song;
import ru.vellanix.apps.ultima.providers.art.ArtManager;
import ru.vellanix.apps.ultima.providers.art.ArtUri;

@RunWith(AppTestRunner.class)
public class PlaylistItemFactoryTest {

	/**
	 * The fixed clock that the factory reads through its time supplier. Every entry's age is
	 * measured back from it.
	 */
	private static final long NOW = 1_500_000_000_000L;
	private static final long MINUTE = 60_000L;

	/**
	 * The entry's date lies minutesAgo minutes before NOW. For example, 120 gives NOW - 7_200_000
	 * ms, which the rows show as "2 hours ago".
	 */
	private static RadioPlaylistItem item(long id, long minutesAgo, String artist, String title) {
		return new RadioPlaylistItem(id, new Date(NOW - minutesAgo * MINUTE), new Song(artist, title));
	}

	/** Art found for "Artist", a failed lookup for anyone else. */
	private static PlaylistItemFactory factory(ArtUri art) {
		Application app = RuntimeEnvironment.getApplication();
		// The proxy answers every ArtManager method the same way and looks only at the first
		// argument. The test expects the failed lookup to reach the row as an empty image.
		ArtManager artManager = (ArtManager) Proxy.newProxyInstance(ArtManager.class.getClassLoader(),
				new Class<?>[]{ArtManager.class}, (proxy, method, args) ->
						"Artist".equals(args[0]) ? Maybe.just(art) : Maybe.error(new IOException("no art")));
		// The factory keeps art in this ten-entry cache. The cached image stays empty until
		// getImage has run once.
		return new PlaylistItemFactory(app.getResources(), artManager, () -> NOW, new LruCache<>(10));
	}

	/**
	 * Gives "id title | status", then " | current" and " | liked" when set. A missing title or
	 * status prints as "null".
	 */
	private static List<String> describe(List<PlaylistItem> rows) {
		return rows.stream().map(row -> row.getId() + " " + row.getTitle() + " | " + row.getStatus()
				+ (row.isCurrent() ? " | current" : "") + (row.isLiked() ? " | liked" : "")).collect(Collectors.toList());
	}

	@Test
	public void rowsStartAtTheSongOnAirWithPlayNowRelativeTimesAndLikedFlags() {
		ArtUri art = size -> Uri.parse("http://art/" + size);
		PlaylistItemFactory factory = factory(art);
		// The playlist is newest first. Entry 1 has neither a date nor a song.
		List<RadioPlaylistItem> playlist = Arrays.asList(item(4, 1, "Next", "Not on air yet"),
				item(3, 3, "Artist", "On air"), item(2, 120, "Other", "Liked"), new RadioPlaylistItem(1, null, null));
		// The favourite shares only the artist and title with entry 2, not its id or date, and
		// entry 2 still shows as liked.
		List<RadioPlaylistItem> favourites = Arrays.asList(item(90, 600, "Other", "Liked"));

		// With the track on air matching entry 3, rows start there, so the newer entry 4 is
		// dropped. Entry 3 reads "Playing now" and is current.
		List<PlaylistItem> rows = factory.createItems(playlist, new Track("On air", "Artist", null), favourites).blockingGet();
		assertEquals(Arrays.asList("3 On air | Playing now | current", "2 Liked | 2 hours ago | liked", "1 null | null"),
				describe(rows));
		// The cache is empty first, and after getImage it holds the same art.
		assertTrue(rows.get(0).getCachedImage().isEmpty().blockingGet());
		assertEquals(art, rows.get(0).getImage().blockingGet());
		assertEquals(art, rows.get(0).getCachedImage().blockingGet());
		assertTrue(rows.get(1).getImage().isEmpty().blockingGet());

		// With no track, all four entries stay, each with its relative time, and no row is
		// current.
		assertEquals(Arrays.asList("4 Not on air yet | 1 minute ago", "3 On air | 3 minutes ago",
				"2 Liked | 2 hours ago | liked", "1 null | null"),
				describe(factory.createItems(playlist, Track.NO_TRACK, favourites).blockingGet()));
		// A track missing from the playlist also keeps all four entries.
		assertEquals(4, factory.createItems(playlist, new Track("Gone", "Artist", null), favourites).blockingGet().size());
	}
}
