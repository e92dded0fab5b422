/*
 * Callbacks for when a delegate's view is created and destroyed.
 */
package ru.vellanix.core.view;

import android.support.annotation.NonNull;
import android.view.View;

public interface ViewDelegate<T extends View> {
    void onViewCreated(@NonNull T view);
    void onDestroyView();
}
