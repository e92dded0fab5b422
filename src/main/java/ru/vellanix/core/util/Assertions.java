package ru.vellanix.core.util;

import android.support.annotation.NonNull;

import java.util.Collection;

import ru.vellanix.core.util.throwables.Impossibru;

/**
 * checkNotNull always throws on null; the throwIf* checks throw only while ASSERTIONS_ENABLED is
 * true.
 */
@SuppressWarnings("WeakerAccess")
public final class Assertions {

    /**
     * Enables the throwIf* checks
     */
    private static final boolean ASSERTIONS_ENABLED = true;

    private Assertions() {
        throw new Impossibru();
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling
     * method is not null.
     *
     * @param reference an object reference
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling
     * method is not null.
     *
     * @param reference     an object reference
     * @param errorMessage the exception message to use if the check fails
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * A null argument throws NullPointerException from length() rather than
     * IllegalArgumentException.
     */
    public static void throwIfEmpty(CharSequence charSequence) {
        if (ASSERTIONS_ENABLED && charSequence.length() == 0) {
            throw new IllegalArgumentException("Char sequence must be not empty!");
        }
    }

    public static void throwIfEmpty(Collection<?> collection) {
        if (ASSERTIONS_ENABLED && collection.isEmpty()) {
            throw new IllegalArgumentException("Collection must be not empty!");
        }
    }

    /**
     * A null array throws NullPointerException; an empty one gets a message that says
     * "Collection".
     */
    public static <T> void throwIfEmpty(T[] objects) {
        if (ASSERTIONS_ENABLED && objects.length == 0) {
            throw new IllegalArgumentException("Collection must be not empty!");
        }
    }

    /**
     * Throws AssertionError, an Error, which a catch of Exception does not stop.
     */
    public static <T> void throwIfFalse(boolean condition, @NonNull String message) {
        if (ASSERTIONS_ENABLED && !condition) {
            throw new AssertionError(message);
        }
    }

    /**
     * Unlike checkNotNull, this gives no message, returns nothing and never throws while the flag
     * is off.
     */
    public static void throwIfNull(Object one) {
        if (ASSERTIONS_ENABLED && one == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Throws if any argument is null; the exception does not say which one.
     */
    public static void throwIfNull(Object one, Object two) {
        if (ASSERTIONS_ENABLED && (one == null || two == null)) {
            throw new NullPointerException();
        }
    }

    public static void throwIfNull(Object one, Object two, Object three) {
        if (ASSERTIONS_ENABLED && (one == null || two == null || three == null)) {
            throw new NullPointerException();
        }
    }

    public static void throwIfNull(Object one, Object two, Object three, Object four) {
        if (ASSERTIONS_ENABLED && (one == null || two == null || three == null || four == null)) {
            throw new NullPointerException();
        }
    }

    public static void throwIfNull(Object one, Object two, Object three, Object four, Object five) {
        if (ASSERTIONS_ENABLED && (one == null || two == null || three == null || four == null || five == null)) {
            throw new NullPointerException();
        }
    }

    public static <T> void throwIfTrue(boolean condition, @NonNull String message) {
        if (ASSERTIONS_ENABLED && condition) {
            throw new AssertionError(message);
        }
    }
}
