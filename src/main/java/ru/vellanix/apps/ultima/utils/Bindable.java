package ru.vellanix.apps.ultima.utils;

/**
 * Something bound to data that can be released from it.
 */
public interface Bindable {

    /**
     * Drops whatever the last bind attached.
     */
    void unbind();
}
