/*
 * Builds an AppCompatTypedArray and chooses the implementation by SDK level. On API 23 and up it
 * holds one framework TypedArray; older levels resolve each attribute on demand. The shorter
 * overloads pass null for the attribute set and zero for the default style attribute and, except
 * for the styleRes overload, for the default style resource.
 */
package ru.vellanix.apps.ultima.utils.resource;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.annotation.StyleableRes;
import android.util.AttributeSet;

public final class TypedArrayCompat {

    private TypedArrayCompat() {
        // Static-only holder; any attempt to create an instance, reflection included, throws.
        throw new RuntimeException();
    }

    @NonNull
    public static AppCompatTypedArray obtainStyledAttributes(@NonNull Context context,
            @StyleRes int styleRes, @NonNull @StyleableRes int attrs[]) {
        // styleRes becomes the default style resource, so values come from that style and the
        // theme, with no XML attributes.
        return obtainStyledAttributes(context, null, attrs, 0, styleRes);
    }

    @NonNull
    public static AppCompatTypedArray obtainStyledAttributes(@NonNull Context context,
            @Nullable AttributeSet set, @NonNull @StyleableRes int attrs[]) {
        return obtainStyledAttributes(context, set, attrs, 0, 0);
    }

    @NonNull
    public static AppCompatTypedArray obtainStyledAttributes(@NonNull Context context,
            @Nullable AttributeSet set, @NonNull @StyleableRes int attrs[],
            @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new AppCompatTypedArrayMarshmallow(context, set, attrs, defStyleAttr, defStyleRes);
        } else {
            return new AppCompatTypedArrayJB(context, set, attrs, defStyleAttr, defStyleRes);
        }
    }

    @NonNull
    public static AppCompatTypedArray obtainStyledAttributes(@NonNull Context context,
            @NonNull @StyleableRes int attrs[]) {
        return obtainStyledAttributes(context, null, attrs, 0, 0);
    }

}
