/*
 * First unwrap step: it takes the inner drawable out of a support-library wrapper and returns null
 * for any other drawable. Subclasses call it first and only add their own check when it returns
 * null.
 */
package ru.vellanix.apps.ultima.utils.drawable;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.graphics.drawable.DrawableWrapper;

class DrawableWrapperCompatBase {

    @SuppressLint("RestrictedApi")
    @Nullable
    @CallSuper
    Drawable unwrap(@NonNull Drawable drawable) {
        if (drawable instanceof DrawableWrapper) {
            return ((DrawableWrapper) drawable).getWrappedDrawable();
        }
        return null;
    }

}
