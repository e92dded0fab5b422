package ru.vellanix.apps.ultima.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import ru.vellanix.apps.ultima.R;
import ru.vellanix.apps.ultima.providers.mediacontroller.MediaBrowserHelper;
import ru.vellanix.apps.ultima.router.ScreenSwitcher;

/**
 * Hosts the player screens in one fragment container; ScreenSwitcher picks the fragment from the
 * intent. The media browser is connected while this activity is started.
 */
public final class PlayerActivity extends AppCompatActivity {

    private ScreenSwitcher mScreenSwitcher;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Fragments get the controller through this helper, so it is observed before they start.
        getLifecycle().addObserver(MediaBrowserHelper.getInstance(this));
        mScreenSwitcher = new ScreenSwitcher(this, R.id.fragment_container);
        mScreenSwitcher.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mScreenSwitcher.onNewIntent(intent);
    }
}
