/*
 * Contract for looking up album art by track metadata or by image address, with results delivered
 * as RxJava sources that may finish empty or fail.
 */
package ru.vellanix.apps.ultima.providers.art;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Maybe;
import io.reactivex.Single;

public interface ArtManager {
    @NonNull
    Maybe<AlbumArt> getAlbumArt(@Nullable String artist, @Nullable String title, @Nullable String album);

    @NonNull
    Single<AlbumArt> getAlbumArt(@NonNull Uri uri);

    @NonNull
    Maybe<ArtUri> getAlbumArtUri(@Nullable String artist, @Nullable String title, @Nullable String album);
}
