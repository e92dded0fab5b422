package ru.vellanix.core.util.function;

/**
 * Tells whether a pair of values matches.
 */
public interface BiPredicate<T, U> {
    boolean test(T t, U u);
}
