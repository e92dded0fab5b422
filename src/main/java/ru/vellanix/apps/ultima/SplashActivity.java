/*
 * Entry screen that forwards straight to the player without setting any layout of its own.
 */
package ru.vellanix.apps.ultima;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import ru.vellanix.apps.ultima.screen.PlayerActivity;

/**
 * Starts {@link PlayerActivity} and finishes immediately.
 */
public final class SplashActivity extends AppCompatActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, PlayerActivity.class));
		// Finishing after starting means pressing back from the player does not return here.
		finish();
	}
}
