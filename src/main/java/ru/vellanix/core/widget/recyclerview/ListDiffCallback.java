/*
 * Feeds two possibly null lists to DiffUtil, treating a null list as empty in the size callbacks;
 * subclasses decide item identity from the items themselves, while content equality defaults to
 * equals.
 */
package ru.vellanix.core.widget.recyclerview;

import android.support.annotation.Nullable;
import android.support.v4.util.ObjectsCompat;
import android.support.v7.util.DiffUtil;

import java.util.List;

public abstract class ListDiffCallback<T> extends DiffUtil.Callback {

    private final List<T> mOldItems;
    private final List<T> mNewItems;

    public ListDiffCallback(@Nullable List<T> oldItems, @Nullable List<T> newItems) {
        mOldItems = oldItems;
        mNewItems = newItems;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        T oldItem = mOldItems.get(oldItemPosition);
        T newItem = mNewItems.get(newItemPosition);
        // Null elements are allowed here, and two nulls compare equal.
        return ObjectsCompat.equals(oldItem, newItem);
    }

    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        T oldItem = mOldItems.get(oldItemPosition);
        T newItem = mNewItems.get(newItemPosition);
        return areItemsTheSame(oldItem, newItem);
    }

    public abstract boolean areItemsTheSame(T oldItem, T newItem);

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // DiffUtil asks for this only for items that are the same but whose contents differ, and
        // the payload handed to the adapter is simply the new item.
        return mNewItems.get(newItemPosition);
    }

    @Override
    public final int getNewListSize() {
        return mNewItems == null ? 0 : mNewItems.size();
    }

    @Override
    public final int getOldListSize() {
        return mOldItems == null ? 0 : mOldItems.size();
    }
}
