package ru.vellanix.core.util.function;

/**
 * Tells whether a value of type T matches.
 */
public interface Predicate<T> {
    boolean test(T t);
}
