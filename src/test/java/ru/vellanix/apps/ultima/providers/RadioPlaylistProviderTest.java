/*
 * Tests the radio playlist. The first test runs the factory's toolkit client and provider against
 * the environment's playlist. The other tests drive UltimaRadioPlaylistProvider directly with
 * FakeServer, an in-memory RadioToolkitClient that records each request's offset and count and can
 * fail or hold a request. Together they check incremental paging in pages of 20 that stops at the
 * cached head, the cap of 100 items, that a failed update keeps the list, and that an interrupted
 * waiting update does not let later updates run early.
 */
package ru.vellanix.apps.ultima.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.SingleSubject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.vellanix.apps.ultima.AppTestRunner;
import ru.vellanix.apps.ultima.Host;
import ru.vellanix.apps.ultima.api.RadioToolkitClient;
import ru.vellanix.apps.ultima.model.entity.radiotoolkit.RadioPlaylistItem;
import ru.vellanix.apps.ultima.model.entity.radiotoolkit.Song;

@RunWith(AppTestRunner.class)
public class RadioPlaylistProviderTest {

	private static final String RADIO_ID = "596f10ac9611400008869ce1";

	@Test
	public void toolkitJsonOfTheServerBecomesItemsWithDates() {
		Host.standIns();
		ProvidersFactory factory = UltimaProvidersFactory.getInstance(RuntimeEnvironment.getApplication());

		RadioPlaylistItem[] all = factory.getRadioToolkitClient().playlist(RADIO_ID, null, null).blockingGet();
		assertEquals(15, all.length);
		// Items come newest first, so index 0 is the song on air now.
		assertEquals(7015, all[0].getPlayedSongId());
		assertEquals(new Song("Northern Lights Orchestra", "Midnight Ferry"), all[0].getSong());
		// playlist.json: on air 1 and 5 minutes before the server started.
		assertEquals(4 * 60_000L, all[0].getTimestamp().getTime() - all[1].getTimestamp().getTime());
		assertTrue(all[0].getTimestamp().getTime() < System.currentTimeMillis());

		// The offset reaches the server: the page starts at the sixth song.
		RadioPlaylistItem[] page = factory.getRadioToolkitClient().playlist(RADIO_ID, 5, 3).blockingGet();
		// The 15 ids run 7015 down to 7001, so offset 5 starts at 7010 and count 3 ends at 7008.
		assertEquals(Arrays.asList(7010L, 7009L, 7008L), ids(Arrays.asList(page)));

		RadioPlaylistProvider provider = factory.getRadioPlaylistProvider();
		assertEquals(7015, provider.currentItem().blockingGet().getPlayedSongId());
		provider.updateLastItems().blockingAwait();
		List<RadioPlaylistItem> last = provider.lastItems().blockingFirst();
		// After an update, the provider's list holds all 15 items in the server's order.
		assertEquals(ids(Arrays.asList(all)), ids(last));
	}

	@Test
	public void updateFetchesOnlySongsNewerThanTheCachedHeadNewestFirstAtMost100() {
		FakeServer server = new FakeServer();
		server.play(1, 30);
		UltimaRadioPlaylistProvider provider = new UltimaRadioPlaylistProvider(server);

		provider.updateLastItems().blockingAwait();
		assertEquals(range(30, 1), ids(provider.lastItems().blockingFirst()));
		// With an empty cache the provider asks for the whole playlist, and the two null Integers
		// print as "null/null".
		assertEquals(Arrays.asList("null/null"), server.requests);

		// 45 new songs: three pages of 20, the last one reaching the cached head (song 30).
		server.play(31, 75);
		server.requests.clear();
		provider.updateLastItems().blockingAwait();
		assertEquals(range(75, 1), ids(provider.lastItems().blockingFirst()));
		// Pages hold 75..56, 55..36 and 35..16, and the third contains the head, 30, so no fourth
		// page is requested.
		assertEquals(Arrays.asList("0/20", "20/20", "40/20"), server.requests);

		// Nothing new: one page, stopped at the head, list unchanged.
		server.requests.clear();
		provider.updateLastItems().blockingAwait();
		// The first page starts with 75, the cached head, so paging stops there.
		assertEquals(Arrays.asList("0/20"), server.requests);
		assertEquals(range(75, 1), ids(provider.lastItems().blockingFirst()));

		// 50 more: the list keeps only the newest 100.
		server.play(76, 125);
		provider.updateLastItems().blockingAwait();
		// 125 songs would result, and trimming to 100 leaves 125 down to 26.
		assertEquals(range(125, 26), ids(provider.lastItems().blockingFirst()));

		// The head vanished from the server: the first song older than the head ends the update.
		server.items.removeIf(item -> item.getPlayedSongId() == 125);
		server.play(126, 127);
		server.requests.clear();
		provider.updateLastItems().blockingAwait();
		assertEquals(Arrays.asList("0/20"), server.requests);
		// The first page is 127, 126, 124, and 124 is older than head 125. Prepending 127 and 126
		// to the cached 125..26 gives 102 items, trimmed to 127..28.
		assertEquals(range(127, 28), ids(provider.lastItems().blockingFirst()));
	}

	@Test
	public void failedUpdateKeepsTheListAndReleasesTheLock() {
		FakeServer server = new FakeServer();
		server.play(1, 3);
		UltimaRadioPlaylistProvider provider = new UltimaRadioPlaylistProvider(server);
		provider.updateLastItems().blockingAwait();

		server.play(4, 5);
		server.failing = true;
		// For a Completable, blockingGet returns the error instead of throwing it.
		Throwable error = provider.updateLastItems().blockingGet();
		assertTrue(error instanceof IOException);
		assertEquals(range(3, 1), ids(provider.lastItems().blockingFirst()));

		server.failing = false;
		// A later update can run and picks up songs 4 and 5.
		provider.updateLastItems().blockingAwait();
		assertEquals(range(5, 1), ids(provider.lastItems().blockingFirst()));
	}

	@Test
	public void updateInterruptedWhileWaitingLeavesTheNextOneWaitingToo() throws InterruptedException {
		FakeServer server = new FakeServer();
		server.play(1, 3);
		UltimaRadioPlaylistProvider provider = new UltimaRadioPlaylistProvider(server);
		// While held is set, playlist returns this subject, and it emits only when the test calls
		// onSuccess.
		server.held = SingleSubject.create();
		TestObserver<Void> running = provider.updateLastItems().subscribeOn(Schedulers.io()).test();
		// The first update has subscribed to the held answer, so it is now in progress.
		assertTrue(Host.waitUntil(() -> server.held.hasObservers(), 5000));
		SingleSubject<RadioPlaylistItem[]> answer = server.held;
		// Clearing held lets later requests answer at once.
		server.held = null;

		// Both callbacks are empty, so the interruption's error is swallowed.
		Thread waiting = new Thread(() -> provider.updateLastItems().subscribe(() -> { }, error -> { }));
		waiting.start();
		assertTrue(Host.waitUntil(() -> waiting.getState() == Thread.State.WAITING, 5000));
		waiting.interrupt();
		waiting.join();
		TestObserver<Void> next = provider.updateLastItems().subscribeOn(Schedulers.io()).test();
		// A third update still does not finish within 300 ms, so it too waits for the first.
		assertFalse(next.await(300, TimeUnit.MILLISECONDS));

		// Releasing the held answer lets the first update finish and the third one proceed.
		answer.onSuccess(server.items.toArray(new RadioPlaylistItem[0]));
		running.awaitTerminalEvent(5, TimeUnit.SECONDS);
		next.awaitTerminalEvent(5, TimeUnit.SECONDS);
		next.assertComplete();
		assertEquals(range(3, 1), ids(provider.lastItems().blockingFirst()));
	}

	private static List<Long> ids(List<RadioPlaylistItem> items) {
		List<Long> ids = new ArrayList<>();
		for (RadioPlaylistItem item : items) {
			ids.add(item.getPlayedSongId());
		}
		return ids;
	}

	/**
	 * Returns ids counting down, inclusive at both ends, e.g. range(3, 1) gives [3, 2, 1].
	 */
	private static List<Long> range(long from, long downTo) {
		List<Long> ids = new ArrayList<>();
		for (long id = from; id >= downTo; id--) {
			ids.add(id);
		}
		return ids;
	}

	/**
	 * A toolkit server whose playlist grows: song n airs at minute n, newest first, sliced like the API.
	 */
	private static final class FakeServer implements RadioToolkitClient {
		final List<RadioPlaylistItem> items = new ArrayList<>();
		/**
		 * Each entry is "offset/count" in the order requests were subscribed.
		 */
		final List<String> requests = new ArrayList<>();
		/**
		 * When set, every unheld request throws IOException after being recorded.
		 */
		boolean failing;
		/** When set, the next request waits for this answer. */
		SingleSubject<RadioPlaylistItem[]> held;

		void play(long from, long to) {
			for (long id = from; id <= to; id++) {
				// Inserting at index 0 keeps newest first, and song n is dated n minutes after the
				// epoch.
				items.add(0, new RadioPlaylistItem(id, new Date(id * 60_000L), new Song("Artist " + id, "Title " + id)));
			}
		}

		@NonNull
		@Override
		public Single<RadioPlaylistItem[]> playlist(@NonNull String id, @Nullable Integer offset, @Nullable Integer count) {
			// A held request is neither recorded nor checked against failing.
			if (held != null) {
				return held;
			}
			return Single.fromCallable(() -> {
				// The callable runs only on subscription, so a request is recorded only when it is
				// subscribed.
				requests.add(offset + "/" + count);
				if (failing) {
					throw new IOException("offline");
				}
				// Offsets past the end clamp to the size. With 5 items, offset 3 and count 20 give
				// from 3 and to 5.
				int from = Math.min(offset == null ? 0 : offset, items.size());
				int to = count == null ? items.size() : Math.min(from + count, items.size());
				return items.subList(from, to).toArray(new RadioPlaylistItem[0]);
			});
		}
	}
}
