/*
 * One source of album art addresses, queried by track metadata and finishing empty when nothing
 * matches.
 */
package ru.vellanix.apps.ultima.providers.art;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Maybe;

public interface ArtProvider {
    @NonNull
    Maybe<ArtUri> getAlbumArt(@Nullable String artist, @Nullable String title, @Nullable String album);
}
