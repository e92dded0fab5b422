/*
 * Read-only view over styled attributes, addressed by position in the styleable array the instance
 * was built from rather than by attribute id. Getters that take a default return it when the
 * attribute is unset, and the nullable getters return null.
 */
package ru.vellanix.apps.ultima.utils.resource;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.AnyRes;
import android.support.annotation.ColorInt;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.annotation.StyleableRes;

@MainThread
public interface AppCompatTypedArray {

    boolean getBoolean(@StyleableRes int index, boolean defValue);

    @ColorInt
    int getColor(@StyleableRes int index, @ColorInt int defValue);

    @Nullable
    ColorStateList getColorStateList(@StyleableRes int index);

    float getDimension(@StyleableRes int index, float defValue);

    int getDimensionPixelSize(@StyleableRes int index, int defValue);

    @Nullable
    Drawable getDrawable(@StyleableRes int index);

    @AnyRes
    int getResourceId(@StyleableRes int index, int defValue);

    @Nullable
    String getString(@StyleableRes int index);

    /**
     * Ends use of the instance, so no getter should be called after it.
     */
    void recycle();

}
