package ru.vellanix.core.util.function;

/**
 * Turns a value of type T into a value of type R.
 */
public interface Function<T, R> {
    R apply(T t);
}
