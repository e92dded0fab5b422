package ru.vellanix.core.time;

/**
 * Source of the current time.
 */
public interface TimeProvider {

    /**
     * @return the current time in milliseconds since the epoch
     */
    long getTimeMs();
}
