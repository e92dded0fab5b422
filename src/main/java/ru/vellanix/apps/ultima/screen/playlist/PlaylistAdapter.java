/*
 * Backs the playlist list by binding each row with the current color scheme and one shared row
 * listener. That listener maps a clicked holder back to its item and forwards it to the external
 * InteractionListener. Row identity is the item id, used both for stable ids and for item
 * sameness. Changing the scheme re-notifies every row with the scheme as payload, so bound rows
 * retint.
 */
package ru.vellanix.apps.ultima.screen.playlist;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ObjectsCompat;
import android.util.Log;
import android.view.ViewGroup;

import ru.vellanix.apps.ultima.screen.player.colorscheme.ColorScheme;
import ru.vellanix.core.util.Assertions;
import ru.vellanix.core.widget.recyclerview.SimpleListAdapter;

public final class PlaylistAdapter extends SimpleListAdapter<PlaylistItem, PlaylistItemViewHolder> {

    /**
     * Default scheme until setColorScheme is called; rows bound before then use it.
     */
    private ColorScheme mColorScheme = new ColorScheme(Color.WHITE, Color.BLACK);
    private InteractionListener mInteractionListener;
    /**
     * One instance is shared by all holders, and it resolves positions at click time instead of
     * capturing items at bind time.
     */
    private final PlaylistItemViewHolder.Listener mListener = new PlaylistItemViewHolder.Listener() {

        @Override
        public void onActionsButtonClick(@NonNull PlaylistItemViewHolder viewHolder) {
            Assertions.throwIfNull(viewHolder);
            // getAdapterPosition is negative while the holder is removed or awaiting layout, so
            // such clicks are dropped. The listener is read once so that the check and the call
            // use the same reference.
            final int position = viewHolder.getAdapterPosition();
            final InteractionListener listener = mInteractionListener;
            if (listener != null && position >= 0 && position < getItemCount()) {
                Log.d("PLAYLISY", "onActionsButtonClick");
                listener.onActionsButtonClick(getItem(position));
            }
        }

        @Override
        public void onFavouriteButtonClick(@NonNull PlaylistItemViewHolder viewHolder) {
            Assertions.throwIfNull(viewHolder);
            final int position = viewHolder.getAdapterPosition();
            final InteractionListener listener = mInteractionListener;
            if (listener != null && position >= 0 && position < getItemCount()) {
                listener.onFavouriteButtonClick(getItem(position));
            }
        }
    };

    public PlaylistAdapter() {
        super(true);
        // Relies on getItemId returning the same id for an item across updates.
        setHasStableIds(true);
    }

    @Override
    protected boolean areItemsSame(@NonNull PlaylistItem item, @NonNull PlaylistItem item1) {
        return item.getId() == item1.getId();
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    protected void onBindViewHolder(@NonNull PlaylistItemViewHolder holder,
                                    @Nullable PlaylistItem item,
                                    int position) {
        holder.bind(item, mColorScheme, mListener);
    }

    @Override
    public PlaylistItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistItemViewHolder(parent);
    }

    @Override
    public void onViewRecycled(PlaylistItemViewHolder holder) {
        super.onViewRecycled(holder);
        holder.unbind();
    }

    /**
     * Returns early for an equal scheme, judged by ColorScheme.equals, so no needless rebind
     * happens.
     */
    public void setColorScheme(@NonNull ColorScheme colorScheme) {
        Assertions.throwIfNull(colorScheme);
        if (!ObjectsCompat.equals(mColorScheme, colorScheme)) {
            this.mColorScheme = colorScheme;
            for (int i = 0; i < getItemCount(); ++i) {
                notifyItemChanged(i, colorScheme);
            }
        }
    }

    public void setInteractionListener(InteractionListener interactionListener) {
        mInteractionListener = interactionListener;
    }

    public interface InteractionListener {
        void onFavouriteButtonClick(@NonNull PlaylistItem item);
        void onActionsButtonClick(@NonNull PlaylistItem item);
    }
}
