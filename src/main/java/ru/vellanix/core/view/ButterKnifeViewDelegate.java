/*
 * Binds this delegate's ButterKnife-annotated fields to a view and later releases them; the single
 * stored Unbinder forces onViewCreated and onDestroyView to alternate, starting with
 * onViewCreated.
 */
package ru.vellanix.core.view;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import ru.vellanix.core.util.Assertions;

public abstract class ButterKnifeViewDelegate implements ViewDelegate<View> {

    private Unbinder mUnbinder;

    @Override
    @CallSuper
    public void onDestroyView() {
        // A null unbinder also means onViewCreated never ran, so destroying first throws too.
        if (mUnbinder == null) {
            throw new IllegalStateException("method onDestroyView() called twice");
        }
        mUnbinder.unbind();
        mUnbinder = null;
    }

    @Override
    @CallSuper
    public void onViewCreated(@NonNull View view) {
        Assertions.throwIfNull(view);
        if (mUnbinder != null) {
            throw new IllegalStateException("method onViewCreated() called twice");
        }
        mUnbinder = ButterKnife.bind(this, view);
    }
}
