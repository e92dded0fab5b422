/*
 * Analytics hooks for adding and removing favourite songs, plus a helper that turns a playlist
 * item into a readable song label for event data.
 */
package ru.vellanix.apps.ultima.analytics;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import ru.vellanix.apps.ultima.model.entity.radiotoolkit.RadioPlaylistItem;
import ru.vellanix.apps.ultima.model.entity.radiotoolkit.Song;
import ru.vellanix.apps.ultima.utils.Utils;
import ru.vellanix.core.util.Assertions;

public final class FavouritesAnalyticsHelper {
    private static final String TAG = Utils.tag(FavouritesAnalyticsHelper.class);

    private static final String SONG_PARAMETER = "song";
    private static final String EVENT_ADD = "LikeSong";
    private static final String EVENT_REMOVE = "DislikeSong";

    public void reportAddToFavorites(@NonNull RadioPlaylistItem song) {
    }

    public void reportRemoveFromFavorites(@NonNull RadioPlaylistItem song) {
    }

    private void log(@NonNull String event) {
    }

    /**
     * Joins artist and title with " - " only when both are non-empty; e.g. artist "A" with an
     * empty title gives "A", and an empty artist with title "T" gives "T".
     */
    @NonNull
    private String songName(@NonNull RadioPlaylistItem song) {
        Assertions.throwIfNull(song);
        Song data = song.getSong();
        // A missing song object is treated the same as an empty artist and title, so it yields the
        // placeholder instead of throwing.
        String artist = data == null ? null : data.getArtist();
        String title = data == null ? null : data.getTitle();

        boolean hasNoArtist = TextUtils.isEmpty(artist);
        boolean hasNoTitle = TextUtils.isEmpty(title);

        if (hasNoArtist && hasNoTitle) {
            return "unknown song";
        }

        StringBuilder builder = new StringBuilder();
        if (!hasNoArtist) {
            builder.append(artist);
        }

        if (!hasNoTitle) {
            if (!hasNoArtist) {
                builder.append(" - ");
            }
            builder.append(title);
        }

        return builder.toString();
    }
}
