/*
 * Receives a view holder of type T when its view is clicked.
 */
package ru.vellanix.core.widget.recyclerview;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

public interface OnViewClickListener<T extends RecyclerView.ViewHolder> {
    void onViewClick(@NonNull T viewHolder);
}
