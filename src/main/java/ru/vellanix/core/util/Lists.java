/*
 * Static list helpers: wrapping varargs, reading the first and last elements, copying leading or
 * trailing slices, finding indexes by Predicate, and removing or replacing elements in place
 * through iterators. The slice methods return new ArrayList copies detached from the source.
 * removeIf and the two replace methods change the passed list and report whether anything matched.
 * The class cannot be instantiated.
 */
package ru.vellanix.core.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import ru.vellanix.core.util.function.Function;
import ru.vellanix.core.util.function.Predicate;
import ru.vellanix.core.util.throwables.Impossibru;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class Lists {

    public static final int NO_INDEX = -1;

    private Lists() {
        throw new Impossibru();
    }

    @NonNull
    public static <T> List<T> from(@NonNull final T... objects) {
        // Arrays.asList gives a fixed-size list backed by the array, so add or remove throws
        // UnsupportedOperationException and writes show up in the array.
        return Arrays.asList(objects);
    }

    @Nullable
    public static <T> T head(@NonNull final List<T> list) {
        // On an empty list get(0) throws IndexOutOfBoundsException; null comes back only for a
        // null first element.
        return list.get(0);
    }

    @NonNull
    public static <T> List<T> headSlice(@NonNull final List<T> list, final int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max count mustn't be less than 0");
        }

        // max is clamped to the size: size 3 and max 5 copies all three, and max 0 gives an empty
        // list.
        final int headCount = Math.min(list.size(), max);
        return new ArrayList<>(list.subList(0, headCount));
    }

    public static <T> int indexOf(@NonNull final List<T> list, @NonNull final Predicate<T> predicate) {
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            if (predicate.test(list.get(i))) {
                return i;
            }
        }

        return NO_INDEX;
    }

    // Scans forward over the whole list, keeping the latest match: matches at 1 and 4 in a list of
    // six give 4.
    public static <T> int lastIndexOf(@NonNull final List<T> list, @NonNull final Predicate<T> predicate) {
        final int size = list.size();
        int lastIndex = NO_INDEX;
        for (int i = 0; i < size; i++) {
            if (predicate.test(list.get(i))) {
                lastIndex = i;
            }
        }
        return lastIndex;
    }

    public static <T> boolean removeIf(@NonNull final List<T> list, @NonNull final Predicate<T> predicate) {
        // Removing through the iterator avoids ConcurrentModificationException, but the iterator
        // must support remove, so a list from from() throws on the first match.
        final Iterator<T> iterator = list.iterator();
        boolean hit = false;
        while (iterator.hasNext()) {
            if (predicate.test(iterator.next())) {
                iterator.remove();
                hit = true;
            }
        }
        return hit;
    }

    public static <T> boolean replaceAllByCondition(@NonNull final List<T> list, @NonNull final Predicate<T> condition, @NonNull final Function<T, T> factory) {
        boolean hit = false;
        final ListIterator<T> iterator = list.listIterator();
        while (iterator.hasNext()) {
            T next = iterator.next();
            if (condition.test(next)) {
                hit = true;
                // set replaces the element just returned by next, so the size and positions stay
                // the same.
                iterator.set(factory.apply(next));
            }
        }

        return hit;
    }

    public static <T> boolean replaceByCondition(@NonNull final List<T> list, @NonNull final Predicate<T> condition, @NonNull final Function<T, T> factory) {
        final ListIterator<T> iterator = list.listIterator();
        while (iterator.hasNext()) {
            T next = iterator.next();
            if (condition.test(next)) {
                // Stops after the first match, so later matching elements stay unchanged.
                iterator.set(factory.apply(next));
                return true;
            }
        }

        return false;
    }

    @NonNull
    public static <T> List<T> sliceFrom(@NonNull final List<T> list, final int index) {
        if (index < 0) {
            throw new IllegalArgumentException("fromIndex mustn't be less than 0");
        }

        // An index past the end is clamped to the size: size 3 and index 5 give an empty list.
        final int fromIndex = Math.min(list.size(), index);
        return new ArrayList<>(list.subList(fromIndex, list.size()));
    }

    @Nullable
    public static <T> T tail(@NonNull final List<T> list) {
        // On an empty list get(-1) throws IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }

    @NonNull
    public static <T> List<T> tailSlice(@NonNull final List<T> list, final int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max count mustn't be less than 0");
        }

        final int end = list.size();
        // Size 5 with max 2 copies indexes 3 and 4; max 9 clamps start to 0 and copies the whole
        // list.
        final int start = Math.max(0, list.size() - max);
        return new ArrayList<>(list.subList(start, end));
    }
}
