package ru.vellanix.core.router;

import android.support.annotation.NonNull;

import ru.vellanix.core.Parameters;

/**
 * Delivers a result as {@link Parameters}
 */
public interface ResultHandler {

    /**
     * Implementations choose where the result goes; result must not be null.
     */
    void setResult(@NonNull Parameters result);
}
