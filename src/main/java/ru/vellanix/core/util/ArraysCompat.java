/*
 * Static helpers for plain arrays: membership and index lookups by equals, emptiness checks,
 * linear max and min by a Comparator, and first-match search by a Predicate. The class cannot be
 * instantiated, since its constructor throws.
 */
package ru.vellanix.core.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Comparator;

import ru.vellanix.core.util.function.Predicate;
import ru.vellanix.core.util.throwables.Impossibru;

@SuppressWarnings("WeakerAccess")
public final class ArraysCompat {

    /**
     * Returned by indexOf when nothing matches; contains tests against it.
     */
    public static final int NO_INDEX = -1;

    private ArraysCompat() {
        throw new Impossibru();
    }

    public static <T> boolean contains(@NonNull final T[] objs, final @NonNull T object) {
        return indexOf(objs, object) != NO_INDEX;
    }

    public static <T> int indexOf(@NonNull final T[] objs, final @NonNull T object) {
        final int size = objs.length;

        for (int i = 0; i < size; i++) {
            // equals is called on the searched value, so null array elements are compared without
            // error, while a null object throws NullPointerException.
            if (object.equals(objs[i])) {
                return i;
            }
        }

        return NO_INDEX;
    }

    public static <T> boolean isEmpty(@NonNull final T[] objs) {
        return objs.length == 0;
    }

    public static <T> boolean isNotEmpty(@NonNull final T[] objs) {
        return objs.length > 0;
    }

    @Nullable
    public static <T> T max(@NonNull final T[] objs, @NonNull final Comparator<T> comparator) {
        final int size = objs.length;
        if (size == 0) {
            return null;
        }

        // Only a strictly greater element replaces the current max, so ties keep the earlier one:
        // for [3, 7, 7] in natural order the first 7 is returned.
        T max = objs[0];
        for (int i = 1; i < size; i++) {
            T current = objs[i];
            if (comparator.compare(max, objs[i]) < 0) {
                max = current;
            }
        }

        return max;
    }

    @Nullable
    public static <T> T min(@NonNull final T[] objs, @NonNull final Comparator<T> comparator) {
        final int size = objs.length;
        if (size == 0) {
            return null;
        }

        T min = objs[0];
        for (int i = 1; i < size; i++) {
            T current = objs[i];
            // Only a strictly smaller element replaces min, so the first of equal minima wins.
            if (comparator.compare(min, objs[i]) > 0) {
                min = current;
            }
        }

        return min;
    }

    @Nullable
    public static <T> T search(@NonNull final T[] objects, @NonNull final Predicate<T> predicate) {
        // Returns the first accepted element, or null; a matching null element looks the same as
        // no match.
        for (final T object : objects) {
            if (predicate.test(object)) {
                return object;
            }
        }

        return null;
    }
}
