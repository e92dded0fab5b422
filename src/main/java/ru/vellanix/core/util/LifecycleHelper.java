/*
 * Registers one to seven LifecycleObserver instances on a LifecycleOwner's Lifecycle in one call.
 * Each overload adds its observers in argument order, and all but the single-observer form fetch
 * the Lifecycle once into a local. There is no varargs form, so more than seven observers need
 * several calls. The class cannot be instantiated, since its constructor throws.
 */
package ru.vellanix.core.util;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.NonNull;

import ru.vellanix.core.util.throwables.Impossibru;

public final class LifecycleHelper {

    private LifecycleHelper() {
        throw new Impossibru();
    }

    public static void addObservers(@NonNull final LifecycleOwner owner, @NonNull final LifecycleObserver one) {
        // A single observer is added without holding the Lifecycle in a local.
        owner.getLifecycle().addObserver(one);
    }

    public static void addObservers(@NonNull final LifecycleOwner owner, @NonNull final LifecycleObserver one, @NonNull final LifecycleObserver two) {
        // Fetching the Lifecycle once sends both observers to the same object.
        final Lifecycle lifecycle = owner.getLifecycle();
        // addObserver brings a new observer up to the owner's current state at once, so
        // registering after ON_START still delivers ON_CREATE and ON_START to it.
        lifecycle.addObserver(one);
        lifecycle.addObserver(two);
    }

    /**
     * Same pattern for three observers, added in argument order.
     */
    public static void addObservers(@NonNull final LifecycleOwner owner, @NonNull final LifecycleObserver one, @NonNull final LifecycleObserver two, @NonNull final LifecycleObserver three) {
        final Lifecycle lifecycle = owner.getLifecycle();
        lifecycle.addObserver(one);
        lifecycle.addObserver(two);
        lifecycle.addObserver(three);
    }

    /**
     * Same pattern for four observers; each receives the catch-up events before the next is added.
     */
    public static void addObservers(@NonNull final LifecycleOwner owner, @NonNull final LifecycleObserver one, @NonNull final LifecycleObserver two, @NonNull final LifecycleObserver three, @NonNull final LifecycleObserver four) {
        final Lifecycle lifecycle = owner.getLifecycle();
        lifecycle.addObserver(one);
        lifecycle.addObserver(two);
        lifecycle.addObserver(three);
        lifecycle.addObserver(four);
    }

    /**
     * Same pattern for five observers, in argument order.
     */
    public static void addObservers(@NonNull final LifecycleOwner owner, @NonNull final LifecycleObserver one, @NonNull final LifecycleObserver two, @NonNull final LifecycleObserver three, @NonNull final LifecycleObserver four, @NonNull final LifecycleObserver five) {
        final Lifecycle lifecycle = owner.getLifecycle();
        lifecycle.addObserver(one);
        lifecycle.addObserver(two);
        lifecycle.addObserver(three);
        lifecycle.addObserver(four);
        lifecycle.addObserver(five);
    }

    /**
     * Same pattern for six observers, in argument order.
     */
    public static void addObservers(@NonNull final LifecycleOwner owner, @NonNull final LifecycleObserver one, @NonNull final LifecycleObserver two, @NonNull final LifecycleObserver three, @NonNull final LifecycleObserver four, @NonNull final LifecycleObserver five, @NonNull final LifecycleObserver six) {
        final Lifecycle lifecycle = owner.getLifecycle();
        lifecycle.addObserver(one);
        lifecycle.addObserver(two);
        lifecycle.addObserver(three);
        lifecycle.addObserver(four);
        lifecycle.addObserver(five);
        lifecycle.addObserver(six);
    }

    /**
     * The largest overload, taking seven observers.
     */
    public static void addObservers(@NonNull final LifecycleOwner owner, @NonNull final LifecycleObserver one, @NonNull final LifecycleObserver two, @NonNull final LifecycleObserver three, @NonNull final LifecycleObserver four, @NonNull final LifecycleObserver five, @NonNull final LifecycleObserver six, @NonNull final LifecycleObserver seven) {
        final Lifecycle lifecycle = owner.getLifecycle();
        lifecycle.addObserver(one);
        lifecycle.addObserver(two);
        lifecycle.addObserver(three);
        lifecycle.addObserver(four);
        lifecycle.addObserver(five);
        lifecycle.addObserver(six);
        lifecycle.addObserver(seven);
    }

}
