package ru.vellanix.core.util.function;

/**
 * Gives a value of type T on each call.
 */
public interface Supplier<T> {
    T get();
}
