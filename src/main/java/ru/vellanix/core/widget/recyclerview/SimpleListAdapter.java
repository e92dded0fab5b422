/*
 * Backs a RecyclerView adapter with its own list and updates it by diffing, so subclasses supply
 * only item identity and binding. setItems hands the stored list to the helper, which replaces its
 * contents and dispatches the changes, either at once or, in async mode, after computing the diff
 * on a computation thread and applying it on the main thread.
 */
package ru.vellanix.core.widget.recyclerview;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final List<T> mItems = new ArrayList<>();
    /**
     * Holds the pending async diff; each new setItems clears it, cancelling any earlier diff that
     * has not finished.
     */
    private final CompositeDisposable mDisposable = new CompositeDisposable();
    /**
     * Fixed at construction; it chooses between the two update paths.
     */
    private boolean mAsyncItemSetting;

    public SimpleListAdapter() {
        this(false);
    }

    public SimpleListAdapter(boolean asyncItemSetting) {
        mAsyncItemSetting = asyncItemSetting;
    }


    protected abstract boolean areItemsSame(@NonNull T item1, @NonNull T item2);

    protected T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public final int getItemCount() {
        return mItems.size();
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, mItems.get(position), position);
    }

    protected abstract void onBindViewHolder(@NonNull VH holder, @Nullable T item, int position);

    @CallSuper
    public final void setItems(@Nullable List<T> items) {
        if (mAsyncItemSetting) {
            RecyclerViewAdapterHelper.setAdapterItemsAsync(this,
                    mItems,
                    items,
                    this::areItemsSame,
                    mDisposable);
        } else {
            RecyclerViewAdapterHelper.setAdapterItems(this,
                    mItems,
                    items,
                    this::areItemsSame);
        }
    }
}
