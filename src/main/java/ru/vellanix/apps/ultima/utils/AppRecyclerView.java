/*
 * RecyclerView that reports to one optional listener whenever its adapter is set or swapped, and
 * whenever that adapter's data changes as a whole or gains or loses items. setAdapter and
 * swapAdapter move a single observer from the old adapter to the new one, then call the listener
 * at once with the new adapter, which may be null. setLayoutManager also switches off the change
 * animations of a DefaultItemAnimator.
 */
package ru.vellanix.apps.ultima.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public final class AppRecyclerView extends RecyclerView {

    /**
     * Item changes and moves are not overridden, so notifyItemChanged or notifyItemMoved alone
     * never reach the listener; each handled event passes the whole adapter, not the affected
     * range.
     */
    private final AdapterDataObserver mAdapterDataObserver = new AdapterDataObserver() {

        @Override
        public void onChanged() {
            if (mOnDataSetChangedListener != null) {
                mOnDataSetChangedListener.onDataSetChanged(getAdapter());
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (mOnDataSetChangedListener != null) {
                mOnDataSetChangedListener.onDataSetChanged(getAdapter());
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (mOnDataSetChangedListener != null) {
                mOnDataSetChangedListener.onDataSetChanged(getAdapter());
            }
        }

    };

    private OnDataSetChangedListener mOnDataSetChangedListener;

    public AppRecyclerView(Context context) {
        super(context);
    }

    public AppRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AppRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer comes off the old adapter before super replaces it, so the old adapter can
        // no longer trigger the listener; registering on the new one afterwards keeps a single
        // registration.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(mAdapterDataObserver);
        }
        super.setAdapter(adapter);
        if (getAdapter() != null) {
            getAdapter().registerAdapterDataObserver(mAdapterDataObserver);
        }
        if (mOnDataSetChangedListener != null) {
            mOnDataSetChangedListener.onDataSetChanged(getAdapter());
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // Runs only on each setLayoutManager call, so an item animator set later keeps its change
        // animations; with them off, notifyItemChanged rebinds the holder in place instead of
        // cross-fading.
        if (getItemAnimator() instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    public void setOnDataSetChangedListener(OnDataSetChangedListener onDataSetChangedListener) {
        mOnDataSetChangedListener = onDataSetChangedListener;
    }

    @Override
    public void swapAdapter(Adapter adapter, boolean removeAndRecycleExistingViews) {
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(mAdapterDataObserver);
        }
        super.swapAdapter(adapter, removeAndRecycleExistingViews);
        if (getAdapter() != null) {
            getAdapter().registerAdapterDataObserver(mAdapterDataObserver);
        }
        if (mOnDataSetChangedListener != null) {
            mOnDataSetChangedListener.onDataSetChanged(getAdapter());
        }
    }

    public static interface OnDataSetChangedListener {
        void onDataSetChanged(@Nullable Adapter adapter);
    }
}
