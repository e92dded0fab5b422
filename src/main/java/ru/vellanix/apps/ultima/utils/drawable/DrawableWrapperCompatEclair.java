/*
 * Adds a second unwrap step after the base one. The base result is kept when it is non-null;
 * otherwise a support-library wrapper is asked for its wrapped drawable, and any other drawable
 * yields null.
 */
package ru.vellanix.apps.ultima.utils.drawable;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.graphics.drawable.DrawableWrapper;

class DrawableWrapperCompatEclair extends DrawableWrapperCompatBase {

    @SuppressLint("RestrictedApi")
    @Override
    @Nullable
    Drawable unwrap(@NonNull Drawable drawable) {
        final Drawable unwrappedDrawable = super.unwrap(drawable);
        return unwrappedDrawable == null && drawable instanceof DrawableWrapper
                ? ((DrawableWrapper) drawable).getWrappedDrawable() : unwrappedDrawable;
    }

}
