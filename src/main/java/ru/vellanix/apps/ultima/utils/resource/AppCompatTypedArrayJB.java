/*
 * Pre-API-23 implementation that stores the request instead of holding one TypedArray. Each getter
 * maps its index to an attribute id through the copied styleable array. It then resolves that
 * single attribute against the saved AttributeSet and default style, reads slot 0, and recycles
 * the temporary array in a finally block. One shared one-slot array carries the id, so lookups
 * must not overlap; the interface's main-thread annotation requires this.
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

import java.util.Arrays;

final class AppCompatTypedArrayJB implements AppCompatTypedArray {

    /**
     * Shared by all instances and rewritten on each lookup; it holds the single attribute id
     * passed to obtainStyledAttributes.
     */
    private static final int[] ATTR = new int[1];

    private final Context mContext;
    private final AttributeSet mAttributeSet;
    @AttrRes
    private final int mDefStyleAttr;
    @StyleRes
    private final int mDefStyleRes;
    @StyleableRes
    private final int[] mAttributes;

    private boolean mRecycled;

    AppCompatTypedArrayJB(@NonNull Context context, @Nullable AttributeSet attributeSet,
            @NonNull @StyleableRes int styleable[], @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        mContext = context;
        mAttributeSet = attributeSet;
        // Copied so that later changes to the caller's array do not change which attribute an
        // index maps to.
        mAttributes = Arrays.copyOf(styleable, styleable.length);
        mDefStyleAttr = defStyleAttr;
        mDefStyleRes = defStyleRes;
    }

    private void assertRecycled() {
        if (mRecycled) {
            throw new RuntimeException("Cannot make calls to a recycled instance!");
        }
    }

    @NonNull
    private TypedArray obtainStyledAttribute(@AttrRes int attr) {
        ATTR[0] = attr;
        return mContext.obtainStyledAttributes(mAttributeSet, ATTR, mDefStyleAttr, mDefStyleRes);
    }

    @Override
    public boolean getBoolean(int index, boolean defValue) {
        // index is a position in mAttributes, not an attribute id; a value outside its bounds
        // throws ArrayIndexOutOfBoundsException.
        TypedArray typedArray = obtainStyledAttribute(mAttributes[index]);
        try {
            return typedArray.getBoolean(0, defValue);
        } finally {
            // Recycling in finally returns the temporary array even when the read throws.
            typedArray.recycle();
        }
    }

    @Override
    public int getColor(int index, int defValue) {
        TypedArray typedArray = obtainStyledAttribute(mAttributes[index]);
        try {
            return typedArray.getColor(0, defValue);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    @Nullable
    public ColorStateList getColorStateList(int index) {
        TypedArray typedArray = obtainStyledAttribute(mAttributes[index]);
        try {
            return typedArray.getColorStateList(0);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public float getDimension(int index, float defValue) {
        TypedArray typedArray = obtainStyledAttribute(mAttributes[index]);
        try {
            return typedArray.getDimension(0, defValue);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public int getDimensionPixelSize(int index, int defValue) {
        TypedArray typedArray = obtainStyledAttribute(mAttributes[index]);
        try {
            return typedArray.getDimensionPixelSize(0, defValue);
        } finally {
            typedArray.recycle();
        }
    }

    @Nullable
    @Override
    public Drawable getDrawable(int index) {
        TypedArray typedArray = obtainStyledAttribute(mAttributes[index]);
        try {
            return typedArray.getDrawable(0);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public int getResourceId(int index, int defValue) {
        TypedArray typedArray = obtainStyledAttribute(mAttributes[index]);
        try {
            return typedArray.getResourceId(0, defValue);
        } finally {
            typedArray.recycle();
        }
    }

    @Nullable
    @Override
    public String getString(int index) {
        TypedArray typedArray = obtainStyledAttribute(mAttributes[index]);
        try {
            return typedArray.getString(0);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public void recycle() {
        // Only marks the instance. Every getter builds and recycles its own TypedArray, so no
        // framework array is held here to release.
        mRecycled = true;
    }

}
