/*
 * Gives access to the current activity through a headless fragment that retains its instance
 * across configuration changes, so the holder keeps working after the activity is recreated. The
 * constructor finds or adds that fragment by a fixed tag and caches it per activity in a weak map.
 * getActivity then asks the fragment for whatever activity it is attached to at that moment.
 */
package ru.vellanix.apps.ultima.router;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import ru.vellanix.core.util.Assertions;

final class ActivityHolder {

    private static final String FRAGMENT_TAG = ActivityHolder.class.getCanonicalName() + ".retainFragment";
    /**
     * Keys and values are both weak, so the cache keeps neither the activity nor the fragment
     * alive.
     */
    private static final Map<FragmentActivity, WeakReference<Fragment>> CACHE = new WeakHashMap<>();

    private final Fragment mFragment;

    public ActivityHolder(@NonNull FragmentActivity activity) {
        Assertions.throwIfNull(activity);

        // The lock makes lookup and insert one step across threads.
        synchronized (CACHE) {
            WeakReference<Fragment> ref = CACHE.get(activity);
            Fragment f = ref == null ? null : ref.get();
            if (f == null) {
                f = getFragment(activity);
                CACHE.put(activity, new WeakReference<>(f));
            }

            mFragment = f;
        }
    }

    @NonNull
    private static Fragment getFragment(@NonNull FragmentActivity activity) {
        Assertions.throwIfNull(activity);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Looking up the tag first reuses the retained fragment after recreation, so a second one
        // is not added.
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new Fragment();
            fragment.setRetainInstance(true);
            // The fragment is added with no view, and committing with state loss allowed lets this
            // run even after onSaveInstanceState. The commit is asynchronous, so repeat calls for
            // the same activity depend on the cache rather than on the tag lookup.
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }

        return fragment;
    }

    @Nullable
    public FragmentActivity getActivity() {
        // Returns null while the retained fragment is not attached, for example between the old
        // activity's destruction and the new one's attach.
        return mFragment.getActivity();
    }
}
