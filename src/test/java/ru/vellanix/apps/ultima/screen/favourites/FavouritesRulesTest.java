/*
 * Unit-level rules of the favourites screen, run without launching any activity. fake builds a
 * java.lang.reflect.Proxy of an interface that appends each call as "name[args]" to a list and
 * answers from a map keyed by method name. Because the map is shared and read at call time, a test
 * can change an answer between calls. favourite builds a stored playlist item, and storedIds reads
 * the provider's ids in its own order. The tests cover four things: the model's toggle against the
 * real favourites provider, row status and art caching in the item factory, the presenter's view
 * calls for a failed playback with no track, and the arguments the router gets from the actions
 * buttons.
 */
package ru.vellanix.apps.ultima.screen.favourites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.LruCache;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.vellanix.apps.ultima.AppTestRunner;
import ru.vellanix.apps.ultima.Host;
import ru.vellanix.apps.ultima.analytics.FavouritesAnalyticsHelper;
import ru.vellanix.apps.ultima.model.entity.PlaybackState;
import ru.vellanix.apps.ultima.model.entity.Track;
import ru.vellanix.apps.ultima.model.entity.radiotoolkit.RadioPlaylistItem;
import ru.vellanix.apps.ultima.model.entity.radiotoolkit.Song;
import ru.vellanix.apps.ultima.providers.ProvidersFactory;
import ru.vellanix.apps.ultima.providers.UltimaProvidersFactory;
import ru.vellanix.apps.ultima.providers.art.ArtManager;
import ru.vellanix.apps.ultima.providers.art.ArtUri;
import ru.vellanix.apps.ultima.providers.favorites.FavouritesProvider;
import ru.vellanix.apps.ultima.router.MainRouter;
import ru.vellanix.apps.ultima.screen.player.LiveSongProvider;
import ru.vellanix.apps.ultima.screen.playlist.PlaylistItem;

@RunWith(AppTestRunner.class)
public class FavouritesRulesTest {

	/**
	 * A fixed clock value given to the item factory as "now", so relative times are worked out
	 * against it.
	 */
	private static final long NOW = 1_500_000_000_000L;
	/**
	 * 2 × 3,600,000 = 7,200,000 ms, which the factory renders as "2 hours ago".
	 */
	private static final long HOURS_2 = 2 * 3600_000L;

	/** An interface whose calls are recorded as "name[args]" and answered from answers by name. */
	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, List<String> calls, Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
			// Arrays.asList(args) prints as "[a, b]", so setCurrentTrack(null, null, null) is
			// recorded as "setCurrentTrack[null, null, null]". A call with no arguments has args
			// == null and is recorded as its bare name.
			calls.add(method.getName() + (args == null ? "" : Arrays.asList(args)));
			// A method with no entry in the map answers null, which is also the right answer for
			// void methods.
			return answers.get(method.getName());
		});
	}

	private static RadioPlaylistItem favourite(long id, long time, String artist, String title) {
		return new RadioPlaylistItem(id, new Date(time), new Song(artist, title));
	}

	private static List<Long> storedIds(FavouritesProvider provider) {
		// Subscribing on the io scheduler and blocking for the first emission reads the provider's
		// current list off the calling thread.
		return provider.items().subscribeOn(Schedulers.io()).blockingFirst().stream().map(RadioPlaylistItem::getPlayedSongId).collect(Collectors.toList());
	}

	@Test
	public void unlikedFavouriteComesBackAsTheNewestWhenToggledAgain() {
		Application app = RuntimeEnvironment.getApplication();
		ProvidersFactory providers = UltimaProvidersFactory.getInstance(app);
		FavouritesProvider provider = providers.getFavouritesProvider();
		// Both items carry the same time NOW. The one-second sleeps give each add its own moment,
		// so the re-added item's place in the list reflects when it was toggled back.
		provider.addItem(favourite(1, NOW, "A", "One")).subscribeOn(Schedulers.io()).blockingAwait();
		SystemClock.sleep(1000);
		provider.addItem(favourite(2, NOW, "B", "Two")).subscribeOn(Schedulers.io()).blockingAwait();
		// The never-emitting first source and the Single.never() lookup stay silent, so only the
		// toggles change what the provider holds.
		FavouritesModel model = new FavouritesModel(Flowable::never, new LiveSongProvider(app),
				new FavouritesItemFactory(app.getResources(), providers.getArtManager(), () -> NOW, new LruCache<>(1)),
				providers.getArtManager(), (artist, title, album) -> Single.never(), provider, new FavouritesAnalyticsHelper());

		// Id 1 is already stored, so the first toggle removes it and only 2 is left.
		model.togglePlaylistItemFavouriteStatus(1);
		assertTrue(Host.waitUntil(() -> storedIds(provider).equals(Arrays.asList(2L)), 5000));
		SystemClock.sleep(1000);
		// The second toggle stores 1 again, and it must now come before 2.
		model.togglePlaylistItemFavouriteStatus(1);
		assertTrue(Host.waitUntil(() -> storedIds(provider).equals(Arrays.asList(1L, 2L)), 5000));
	}

	@Test
	public void rowsAreLikedWithPlayNowRelativeTimeOrNoStatusAndCachedArt() {
		Application app = RuntimeEnvironment.getApplication();
		// ArtUri is built from a lambda that answers one URI per requested size.
		ArtUri art = size -> Uri.parse("http://art/" + size);
		Map<String, Object> answers = new HashMap<>();
		answers.put("getAlbumArtUri", Maybe.just(art));
		// The ArtManager fake answers every getAlbumArtUri call with the same Maybe of art.
		FavouritesItemFactory factory = new FavouritesItemFactory(app.getResources(),
				fake(ArtManager.class, new ArrayList<>(), answers),
				() -> NOW, new LruCache<>(10));

		// The current track is Track(title "Title", artist "Artist"). Item 7 matches it exactly
		// and becomes "Playing now" and current. Item 8 has artist and title swapped, so it is not
		// current and gets "2 hours ago" from NOW minus HOURS_2. Item 9, at time 0, gets no
		// status. Every row comes out liked.
		List<PlaylistItem> rows = factory.createItems(Arrays.asList(
				favourite(7, NOW - HOURS_2, "Artist", "Title"),
				favourite(8, NOW - HOURS_2, "Title", "Artist"),
				favourite(9, 0, "Artist", "Other")), new Track("Title", "Artist", null)).blockingGet();

		assertEquals(Arrays.asList("7 Playing now true true", "8 2 hours ago false true", "9 null false true"),
				rows.stream().map(row -> row.getId() + " " + row.getStatus() + " " + row.isCurrent() + " " + row.isLiked())
						.collect(Collectors.toList()));
		// Row 0's cache is empty until its image is loaded. After getImage emits art,
		// getCachedImage returns that same art. Row 1 was never loaded, so its cache stays empty.
		assertTrue(rows.get(0).getCachedImage().isEmpty().blockingGet());
		assertEquals(art, rows.get(0).getImage().blockingGet());
		assertEquals(art, rows.get(0).getCachedImage().blockingGet());
		assertTrue(rows.get(1).getCachedImage().isEmpty().blockingGet());
	}

	@Test
	public void presenterShowsProgressThenNoTrackErrorAsPausedAndTheEmptyState() {
		List<String> shown = new ArrayList<>();
		Map<String, Object> answers = new HashMap<>();
		answers.put("currentTrack", Flowable.just(Track.NO_TRACK));
		answers.put("playbackState", Flowable.just(PlaybackState.ERROR));
		answers.put("playlistItems", Flowable.just(Collections.emptyList()));
		// All three fakes share one answers map, but only the view's calls are recorded into
		// shown.
		new FavouritesPresenter(fake(FavouritesContract.View.class, shown, answers),
				fake(FavouritesContract.Model.class, new ArrayList<>(), answers),
				fake(MainRouter.class, new ArrayList<>(), answers)).start();
		// Idling the main looper delivers any results the presenter posts there before the list is
		// compared.
		shadowOf(Looper.getMainLooper()).idle();

		// Progress comes first. NO_TRACK's three null fields reach setCurrentTrack, an ERROR state
		// is shown as paused, and the empty list brings the empty state.
		assertEquals(Arrays.asList("showProgress", "setCurrentTrack[null, null, null]", "showPausedState",
				"showNoPlaylistItems"), shown);
	}

	@Test
	public void actionsOpenTheSongArtistFirstWithTheItunesUrlOrNone() {
		List<String> opened = new ArrayList<>();
		Map<String, Object> answers = new HashMap<>();
		answers.put("currentTrack", Flowable.just(new Track("Title", "Artist", null)));
		// With an empty iTunes answer, the header button must still open actions and pass a null
		// URL.
		answers.put("itunesUrl", Maybe.empty());
		FavouritesPresenter presenter = new FavouritesPresenter(fake(FavouritesContract.View.class, new ArrayList<>(), answers),
				fake(FavouritesContract.Model.class, new ArrayList<>(), answers), fake(MainRouter.class, opened, answers));

		// The header button takes artist and title from currentTrack, and the router receives the
		// artist first.
		presenter.onActionsButtonClick();
		assertTrue(Host.waitUntil(() -> opened.size() == 1, 5000));
		// Changing the map entry here changes what the model fake answers for the next lookup.
		answers.put("itunesUrl", Maybe.just("https://itunes/row"));
		// The row button uses the row's own title and artist, not the current track's, together
		// with the URL found for it.
		presenter.onPlaylistItemActionsButtonClick(new PlaylistItem(3, "Row title", "Row artist", null, false,
				Maybe.empty(), Maybe.empty(), true));
		assertTrue(Host.waitUntil(() -> opened.size() == 2, 5000));

		assertEquals(Arrays.asList("openActionsWithSong[Artist, Title, null]",
				"openActionsWithSong[Row artist, Row title, https://itunes/row]"), opened);
	}
}
