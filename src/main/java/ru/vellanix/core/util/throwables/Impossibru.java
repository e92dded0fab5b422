package ru.vellanix.core.util.throwables;

/**
 * Unchecked exception thrown where execution must never arrive: constructors of static-only
 * classes and branches that no value can reach.
 */
public final class Impossibru extends RuntimeException {

    public Impossibru() {
        super("This code must never be reached");
    }
}
