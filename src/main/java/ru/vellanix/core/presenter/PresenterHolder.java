/*
 * Contract for objects that are handed a presenter and give it back; getPresenter may return null.
 */
package ru.vellanix.core.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface PresenterHolder<T extends BasePresenter> {

    void setPresenter(@NonNull T presenter);

    @Nullable
    T getPresenter();
}
