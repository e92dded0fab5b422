/*
 * Extends the unwrap chain for API 23 and up with the platform wrapper type. The parent steps
 * handle a support-library wrapper, and a platform wrapper is asked for its drawable only when
 * they return null.
 */
package ru.vellanix.apps.ultima.utils.drawable;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

@TargetApi(Build.VERSION_CODES.M)
class DrawableWrapperCompatMarshmallow extends DrawableWrapperCompatEclair {

    @SuppressLint("RestrictedApi")
    @Override
    @Nullable
    Drawable unwrap(@NonNull Drawable drawable) {
        final Drawable unwrappedDrawable = super.unwrap(drawable);
        // For a platform wrapper both parent steps return null, so getDrawable supplies the
        // result; a plain drawable still ends as null.
        return unwrappedDrawable == null && drawable instanceof DrawableWrapper
                ? ((DrawableWrapper) drawable).getDrawable() : unwrappedDrawable;
    }

}
