package ru.vellanix.core.util.rxjava;

import android.support.annotation.Nullable;

import ru.vellanix.core.util.throwables.Impossibru;

/**
 * Ready-made callbacks for subscriptions whose results are not needed.
 */
public final class RxObserver {

    private RxObserver() {
        throw new Impossibru();
    }

    /**
     * Drops the value or the error; usable as both the onNext and the onError consumer.
     */
    public static <T> void ignore(@Nullable T ignored) {
    }
}
