/*
 * An end-to-end run of the favourites screen inside one player activity, whose fragment container
 * switches between the player and favourites fragments. screen and view re-read the container on
 * every call, because switching screens replaces the fragment. rows lays out a list and reports
 * each title, adding " +" when the like button is activated. openFavourites clicks the menu item
 * and feeds the recorded intent back through newIntent, and back returns to the player. The test
 * checks, in order: the empty state, two likes on the player screen, their newest-first order on
 * favourites, removing one of them, and the play button.
 */
package ru.vellanix.apps.ultima.screen.favourites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.vellanix.apps.ultima.AppTestRunner;
import ru.vellanix.apps.ultima.Host;
import ru.vellanix.apps.ultima.R;
import ru.vellanix.apps.ultima.SplashActivity;
import ru.vellanix.apps.ultima.model.entity.radiotoolkit.RadioPlaylistItem;
import ru.vellanix.apps.ultima.providers.UltimaProvidersFactory;
import ru.vellanix.apps.ultima.screen.PlayerActivity;
import ru.vellanix.apps.ultima.screen.player.PlayerFragment;

@RunWith(AppTestRunner.class)
public class FavouritesScreenTest {

	private ActivityController<PlayerActivity> mPlayer;

	private Fragment screen() {
		// The fragment is looked up again on each call, so helpers never keep one that has been
		// replaced.
		return mPlayer.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private View view(int id) {
		return screen().getView().findViewById(id);
	}

	/** The rows' titles, a liked one marked "+"; laid out tall enough to hold them all. */
	private static List<String> rows(RecyclerView list) {
		// An exact 1080 × 8000 measure and layout makes the RecyclerView bind enough children for
		// every row these tests create. getChildAt then follows top-to-bottom order.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 8000);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.title)).getText()
					+ (row.findViewById(R.id.like_button).isActivated() ? " +" : ""));
		}
		return rows;
	}

	private void openFavourites() {
		shadowOf(mPlayer.get()).clickMenuItem(R.id.favourite);
		// The menu click only records a started activity. newIntent delivers that intent back to
		// the same activity, and after that the favourites fragment is expected in the container.
		mPlayer.newIntent(shadowOf(mPlayer.get()).getNextStartedActivity());
		assertTrue(Host.waitUntil(() -> screen() instanceof FavouritesFragment, 5000));
	}

	private void back() {
		mPlayer.get().onBackPressed();
		assertTrue(Host.waitUntil(() -> screen() instanceof PlayerFragment, 5000));
	}

	/** Likes the player screen's row at that position; returns its title. */
	private String like(int position) {
		RecyclerView list = (RecyclerView) view(R.id.playlist_recycler_view);
		// Lays the list out first so that the row at position exists as a child.
		rows(list);
		View row = list.getChildAt(position);
		String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
		row.findViewById(R.id.like_button).performClick();
		// The list is laid out afresh on each poll, because the row is rebound once the like has
		// been stored.
		assertTrue(Host.waitUntil(() -> rows(list).contains(title + " +"), 5000));
		return title;
	}

	@Test
	public void favouritesScreenListsLikedSongsNewestFirst() {
		Host.standIns();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		mPlayer = Robolectric.buildActivity(PlayerActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
		// More than two rows are needed, because the likes below use positions 1 and 2.
		assertTrue(Host.waitUntil(() -> screen() instanceof PlayerFragment
				&& ((RecyclerView) view(R.id.playlist_recycler_view)).getAdapter().getItemCount() > 2, 10000));

		openFavourites();
		// Favourites is opened once before anything is liked, so the empty view must become
		// visible.
		assertTrue(Host.waitUntil(() -> view(R.id.favourites_empty).getVisibility() == View.VISIBLE, 5000));
		back();

		String older = like(1);
		// Lets 1500 ms pass between the likes, so the second one is stored later and must be
		// listed first.
		Host.runFor(1500);
		String newer = like(2);

		openFavourites();
		RecyclerView list = (RecyclerView) view(R.id.favourites_recycler_view);
		assertTrue(Host.waitUntil(() -> list.getVisibility() == View.VISIBLE, 5000));
		assertEquals(Arrays.asList(newer + " +", older + " +"), rows(list));

		// Unliking the newer row removes it both from the screen and from the provider.
		list.getChildAt(0).findViewById(R.id.like_button).performClick();
		assertTrue(Host.waitUntil(() -> rows(list).size() == 1, 5000));
		assertEquals(Arrays.asList(older + " +"), rows(list));
		List<RadioPlaylistItem> stored = UltimaProvidersFactory.getInstance(mPlayer.get())
				.getFavouritesProvider().items().blockingFirst();
		assertEquals(1, stored.size());
		assertEquals(older, stored.get(0).getSong().getTitle());

		View play = view(R.id.play_button);
		play.performClick();
		// Up to 20000 ms is allowed for playback to start. The button's activated state follows
		// playing.
		assertTrue(Host.waitUntil(play::isActivated, 20000));
		play.performClick();
		assertTrue(Host.waitUntil(() -> !play.isActivated(), 20000));

		back();
	}
}
