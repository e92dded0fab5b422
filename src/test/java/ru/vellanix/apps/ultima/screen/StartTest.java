package ru.vellanix.apps.ultima.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ru.vellanix.apps.ultima.AppTestRunner;
import ru.vellanix.apps.ultima.Host;
import ru.vellanix.apps.ultima.SplashActivity;
import ru.vellanix.apps.ultima.screen.player.PlayerFragment;

@RunWith(AppTestRunner.class)
public class StartTest {

	@Test
	public void splashStartsThePlayerScreen() {
		Host.standIns();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());

		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, next).setup().get();
		Host.runFor(3000);
		assertTrue(player.getSupportFragmentManager().getFragments().get(0) instanceof PlayerFragment);
	}
}
