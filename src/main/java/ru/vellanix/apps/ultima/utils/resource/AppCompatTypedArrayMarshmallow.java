/*
 * Implementation for API 23 and up. It obtains one TypedArray for the whole styleable array in the
 * constructor and forwards each getter to it with the same index, so the index is a position in
 * that array. The held array stays open until recycle hands it back to the framework, and reading
 * after that is not supported.
 */
package ru.vellanix.apps.ultima.utils.resource;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.annotation.StyleableRes;
import android.util.AttributeSet;

final class AppCompatTypedArrayMarshmallow implements AppCompatTypedArray {

    private final TypedArray mArray;

    AppCompatTypedArrayMarshmallow(@NonNull Context context, @Nullable AttributeSet attributeSet,
            @NonNull @StyleableRes int styleable[], @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        // Values are resolved here against the context's theme and the given defaults, so later
        // getters only read what was captured at construction.
        mArray = context.obtainStyledAttributes(attributeSet, styleable, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean getBoolean(int index, boolean defValue) {
        return mArray.getBoolean(index, defValue);
    }

    @Override
    public int getColor(int index, int defValue) {
        return mArray.getColor(index, defValue);
    }

    @Nullable
    @Override
    public ColorStateList getColorStateList(int index) {
        return mArray.getColorStateList(index);
    }

    @Override
    public float getDimension(int index, float defValue) {
        return mArray.getDimension(index, defValue);
    }

    @Override
    public int getDimensionPixelSize(int index, int defValue) {
        return mArray.getDimensionPixelSize(index, defValue);
    }

    @Override
    @Nullable
    public Drawable getDrawable(int index) {
        return mArray.getDrawable(index);
    }

    @Override
    public int getResourceId(int index, int defValue) {
        return mArray.getResourceId(index, defValue);
    }

    @Nullable
    @Override
    public String getString(int index) {
        return mArray.getString(index);
    }

    @Override
    public void recycle() {
        // After this the wrapped TypedArray must not be read, so callers must drop the instance.
        mArray.recycle();
    }

}
