/*
 * Carries out the app's navigation by launching activities from the current activity. getInstance
 * returns one router per activity from a weak cache. Each router reaches its activity through an
 * ActivityHolder, so it stays usable after a configuration change replaces the activity. Screens
 * inside the player are opened through ScreenSwitcher intents sent to PlayerActivity, while song
 * actions and sharing start other activities directly. Each public navigation method needs a live
 * activity that is not finishing and otherwise throws IllegalStateException.
 */
package ru.vellanix.apps.ultima.router;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import ru.vellanix.apps.ultima.R;
import ru.vellanix.apps.ultima.screen.PlayerActivity;
import ru.vellanix.apps.ultima.screen.actionswithsong.ActionsWithSongIntentFactory;
import ru.vellanix.apps.ultima.utils.Utils;
import ru.vellanix.core.Parameters;
import ru.vellanix.core.util.Assertions;

@MainThread
public final class UltimaMainRouter implements MainRouter {

    /**
     * Weak on both sides, so the cache keeps neither an activity nor an unused router alive.
     */
    private static final Map<FragmentActivity, WeakReference<MainRouter>> CACHE = new WeakHashMap<>();

    private ActivityHolder mActivityHolder;

    private UltimaMainRouter(@NonNull FragmentActivity activity) {
        mActivityHolder = new ActivityHolder(activity);
    }

    @Nullable
    private FragmentActivity getActivity() {
        FragmentActivity activity = mActivityHolder.getActivity();
        // Checking isFinishing as well as null stops navigation from an activity that is closing.
        if (activity == null || activity.isFinishing()) {
            throw new IllegalStateException("You must call router's methods when activity is alive");
        }
        return activity;
    }

    @NonNull
    public static MainRouter getInstance(@NonNull FragmentActivity activity) {
        Assertions.throwIfNull(activity);

        WeakReference<MainRouter> ref = CACHE.get(activity);
        MainRouter router = ref == null ? null : ref.get();
        if (router == null) {
            router = new UltimaMainRouter(activity);
            CACHE.put(activity, new WeakReference<>(router));
        }

        return router;
    }

    private void openPlayerActivityWithFragment(@NonNull FragmentType fragmentType, @Nullable Parameters parameters, boolean clearHistory) {
        Activity activity = getActivity();

        // clearHistory maps to FLAG_REPLACE_ROOT, so PlayerActivity empties its back stack and
        // shows the screen as the root.
        @ScreenSwitcher.TransactionFlags int transactionFlags = clearHistory ? ScreenSwitcher.FLAG_REPLACE_ROOT : 0;
        Intent intent = ScreenSwitcher.createFragmentIntent(activity, PlayerActivity.class, fragmentType, transactionFlags);
        if (parameters != null) {
            // Parameters are written as intent extras, and FragmentType.getParameters reads them
            // back from that bundle.
            parameters.toIntent(intent);
        }

        activity.startActivity(intent);

        // After a launch that clears history from any other activity, finishAffinity closes that
        // activity and the ones below it in its task, leaving PlayerActivity.
        if (clearHistory && activity.getClass() != PlayerActivity.class) {
            activity.finishAffinity();
        }
    }

    @Override
    public void openActionsWithSong(@Nullable String artist, @Nullable String title, @Nullable String url) {
        if (artist == title && artist == null) {
            throw new IllegalArgumentException("artist or song name must be non null");
        }

        Activity activity = getActivity();
        // The factory builds the intent from whichever of the three values are given.
        ActionsWithSongIntentFactory intentFactory = new ActionsWithSongIntentFactory(activity);
        activity.startActivity(intentFactory.createIntent(artist, title, url));
    }

    @Override
    public void openFavourites() {
        // Favourites are pushed onto PlayerActivity's back stack, so the current screen stays
        // there to return to.
        openPlayerActivityWithFragment(FragmentType.FAVOURITES, null, false);
    }

    @Override
    public void openShare(@NonNull String text) {
        Activity activity = getActivity();
        // The chooser wraps a plain-text send intent and takes its title from a string resource.
        Intent intent = Intent.createChooser(Utils.getSendPlainTextIntent(text), activity.getString(R.string.share_title));
        activity.startActivity(intent);
    }
}
