/*
 * Routes unwrap calls to a strategy chosen once by SDK level, returning the drawable that a
 * recognized wrapper holds, or null for anything else.
 */
package ru.vellanix.apps.ultima.utils.drawable;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class DrawableWrapperCompat {

    private static final DrawableWrapperCompatBase IMPL;

    static {
        // The check runs once, when the class loads, so every later call reuses the same strategy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            IMPL = new DrawableWrapperCompatMarshmallow();
        } else {
            IMPL = new DrawableWrapperCompatEclair();
        }
    }

    @Nullable
    public static Drawable unwrap(@NonNull Drawable drawable) {
        return IMPL.unwrap(drawable);
    }

}
