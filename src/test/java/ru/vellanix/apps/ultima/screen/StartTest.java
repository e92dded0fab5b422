/*
 * Launches the app from the splash activity after Host.standIns() and checks the first screen a
 * user reaches. The splash activity must start the player activity and finish itself. The test
 * then builds the player activity from that same intent and gives it time to show its fragment. It
 * waits for the playlist to fill before checking the toolbar title, the menu items, the visible
 * views and the two hidden pro-feature views.
 */
package ru.vellanix.apps.ultima.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ru.vellanix.apps.ultima.AppTestRunner;
import ru.vellanix.apps.ultima.Host;
import ru.vellanix.apps.ultima.R;
import ru.vellanix.apps.ultima.SplashActivity;
import ru.vellanix.apps.ultima.screen.player.PlayerFragment;

/**
 * The qualifiers fix the screen at 411dp by 731dp, so the isShown checks below run against one
 * known layout size.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class StartTest {

	@Test
	public void splashStartsThePlayerScreen() {
		Host.standIns();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// getNextStartedActivity only records the intent the splash activity asked for; nothing
		// has launched it yet.
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());

		// Building from next rather than a fresh intent gives the player activity exactly what the
		// splash activity sent, extras included.
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, next).setup().get();
		// Lets 3000 ms of scheduled work run before the fragment list is read; get(0) would throw
		// on an empty list.
		Host.runFor(3000);
		assertTrue(player.getSupportFragmentManager().getFragments().get(0) instanceof PlayerFragment);

		Toolbar toolbar = player.findViewById(R.id.toolbar);
		RecyclerView playlist = player.findViewById(R.id.playlist_recycler_view);
		// waitUntil returns false when 15000 ms pass without a row, and assertTrue then fails the
		// test.
		assertTrue(Host.waitUntil(() -> playlist.getAdapter().getItemCount() > 0, 15000));
		assertEquals("Ultima", String.valueOf(toolbar.getTitle()));
		Menu menu = toolbar.getMenu();
		for (int item : new int[]{R.id.info, R.id.share, R.id.favourite}) {
			assertTrue(menu.findItem(item).isVisible());
		}
		for (int view : new int[]{R.id.play_button, R.id.image, R.id.playlist_recycler_view}) {
			// isShown is true only when the view and every ancestor are visible and attached, so a
			// hidden parent fails this too.
			assertTrue(player.findViewById(view).isShown());
		}
		// Both pro-feature views must be GONE, which is stricter than merely not shown, since
		// INVISIBLE would still take space.
		assertEquals(View.GONE, player.findViewById(R.id.pro_features_layout).getVisibility());
		assertEquals(View.GONE, player.findViewById(R.id.pro_features_blurredView).getVisibility());
	}
}
