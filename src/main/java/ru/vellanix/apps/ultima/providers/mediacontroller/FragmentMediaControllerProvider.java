/*
 * Republishes the host activity's media controller stream to a fragment, for as long as the
 * fragment's lifecycle allows. The constructor registers the object as a lifecycle observer. Each
 * ON_START drops any earlier subscription and subscribes again to the MediaBrowserHelper of the
 * fragment's current activity, and ON_DESTROY drops the subscription. Incoming holders go into a
 * BehaviorRelay only when they differ by reference from the last one. mediaController exposes that
 * relay, so a late subscriber gets the latest holder at once.
 */
package ru.vellanix.apps.ultima.providers.mediacontroller;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

import ru.vellanix.apps.ultima.utils.SafeLog;
import ru.vellanix.core.util.Assertions;

public final class FragmentMediaControllerProvider implements MediaControllerProvider, LifecycleObserver {

    /**
     * Weak reference: the fragment may be collected while this object lives, so every read must
     * handle null.
     */
    private final WeakReference<Fragment> mFragmentRef;
    private final BehaviorRelay<MediaControllerHolder> mRelay = BehaviorRelay.create();

    private Disposable mDisposable;

    public FragmentMediaControllerProvider(@NonNull Fragment fragment) {
        Assertions.throwIfNull(fragment);
        mFragmentRef = new WeakReference<>(fragment);
        fragment.getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onFragmentDestroy() {
        unsubscribeMediaController();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onFragmentStart() {
        // Disposing first means a repeated ON_START never leaves two subscriptions feeding the
        // relay.
        unsubscribeMediaController();

        Fragment fragment = mFragmentRef.get();
        if (fragment == null) {
            return;
        }

        // A fragment that is not attached returns null here, and then nothing is subscribed until
        // the next start.
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        mDisposable = MediaBrowserHelper.getInstance(activity).mediaController()
                .subscribe(this::onMediaControllerUpdated, SafeLog::log);
    }

    private void onMediaControllerUpdated(@NonNull MediaControllerHolder holder) {
        Assertions.throwIfNull(holder);
        // Reference comparison, not equals: the same holder object is not pushed twice, but a
        // distinct holder that is equal to it is still pushed.
        if (mRelay.getValue() != holder) {
            mRelay.accept(holder);
        }
    }

    private void unsubscribeMediaController() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        mDisposable = null;
    }

    @NonNull
    @Override
    public Flowable<MediaControllerHolder> mediaController() {
        // LATEST keeps only the newest holder for a slow consumer, which fits a stream where only
        // the current controller matters.
        return mRelay.toFlowable(BackpressureStrategy.LATEST);
    }
}
