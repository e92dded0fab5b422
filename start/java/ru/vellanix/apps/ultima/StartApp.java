package ru.vellanix.apps.ultima;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.vellanix.apps.ultima.screen.PlayerActivity;

/**
 * The start command (see README): the stand-ins on loopback, then the app from its launcher
 * activity under Robolectric, which plays Android's part. It runs on its own clock for some
 * seconds, taps the play button, prints what the player screen shows and saves a screenshot.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

	@Test
	public void start() throws IOException {
		Host.standIns();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent player = shadowOf(splash).getNextStartedActivity();
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, player).setup().get();
		Host.runFor(8000);

		View playButton = activity.findViewById(R.id.play_button);
		playButton.performClick();
		Host.waitUntil(playButton::isActivated, 20000);
		Host.runFor(3000);

		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		System.out.println("Title: " + toolbar.getTitle());
		System.out.println("Play state: " + (playButton.isActivated() ? "playing" : "paused"));
		RecyclerView list = activity.findViewById(R.id.playlist_recycler_view);
		RecyclerView.Adapter adapter = list.getAdapter();
		for (int position = 0; position < adapter.getItemCount(); position++) {
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
			adapter.bindViewHolder(holder, position);
			System.out.println("Row " + (position + 1) + ": " + text(holder.itemView, R.id.title)
					+ " | " + text(holder.itemView, R.id.subtitle) + " | " + text(holder.itemView, R.id.status));
		}

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Robolectric draws no frames by itself: a first frame starts the art's fade-in.
		screen.draw(new Canvas(bitmap));
		Host.runFor(1000);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/start/player.png").getAbsoluteFile();
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file);
	}

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}
}
