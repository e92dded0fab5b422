package ru.vellanix.apps.ultima.utils;

import android.support.annotation.Nullable;
import android.util.Log;

import ru.vellanix.core.util.throwables.Impossibru;

/**
 * Logging that never throws itself, so it can serve as an error callback anywhere.
 */
public final class SafeLog {

    private static final String TAG = "SafeLog";

    private SafeLog() {
        throw new Impossibru();
    }

    /**
     * Logs the throwable with its stack trace as an error; null is logged as such. The message is
     * never null, since Log rejects a null message.
     */
    public static void log(@Nullable Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable == null ? null : throwable.getMessage()), throwable);
    }
}
