/*
 * Closes Closeable objects while swallowing IOException, so a failing close is logged at debug
 * level instead of propagating. The overloads for one to five arguments and the varargs form all
 * delegate to the single-argument method and close in argument order. Null arguments are skipped,
 * and exceptions other than IOException still propagate. The class cannot be instantiated.
 */
package ru.vellanix.core.util;

import android.support.annotation.Nullable;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

import ru.vellanix.core.util.throwables.Impossibru;

public final class IOUtils {

    private static final String TAG = "IOUtils";

    private IOUtils() {
        throw new Impossibru();
    }

    public static void closeQuietly(@Nullable final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Concatenating with "" yields a non-null String even when getMessage returns
                // null.
                Log.d(TAG, e.getMessage() + "");
            }
        }
    }

    public static void closeQuietly(@Nullable final Closeable closeableOne, @Nullable final Closeable closeableTwo) {
        // Each close is independent, so a failure on the first is logged and the second is still
        // closed.
        closeQuietly(closeableOne);
        closeQuietly(closeableTwo);
    }

    public static void closeQuietly(@Nullable final Closeable closeableOne, @Nullable final Closeable closeableTwo, @Nullable final Closeable closeableThree) {
        closeQuietly(closeableOne);
        closeQuietly(closeableTwo);
        closeQuietly(closeableThree);
    }

    public static void closeQuietly(@Nullable final Closeable closeableOne, @Nullable final Closeable closeableTwo, @Nullable final Closeable closeableThree, @Nullable final Closeable closeableFour) {
        closeQuietly(closeableOne);
        closeQuietly(closeableTwo);
        closeQuietly(closeableThree);
        closeQuietly(closeableFour);
    }

    public static void closeQuietly(@Nullable final Closeable closeableOne, @Nullable final Closeable closeableTwo, @Nullable final Closeable closeableThree, @Nullable final Closeable closeableFour, @Nullable final Closeable closeableFive) {
        closeQuietly(closeableOne);
        closeQuietly(closeableTwo);
        closeQuietly(closeableThree);
        closeQuietly(closeableFour);
        closeQuietly(closeableFive);
    }

    /**
     * Java picks the fixed-arity overloads for one to five arguments, so this form runs for six or
     * more or for an explicit array, and null elements are skipped.
     */
    public static void closeQuietly(final Closeable ... closeables) {
        for (final Closeable closeable : closeables) {
            closeQuietly(closeable);
        }
    }

}
