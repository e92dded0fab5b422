package ru.vellanix.apps.ultima.screen.playlist;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Maybe;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

import ru.vellanix.apps.ultima.providers.art.ArtUri;

/**
 * One playlist row: the played-song id, song title, artist as subtitle, status text, whether it is
 * the song on air, art sources and the liked flag. The art sources are lazy and made anew for each
 * row, so they are left out of equality: a row with the same data is not rebound.
 */
@Getter
@EqualsAndHashCode
@RequiredArgsConstructor
public final class PlaylistItem {

    private final long id;

    @Nullable
    private final String title;

    @Nullable
    private final String subtitle;

    @Nullable
    private final String status;

    private final boolean current;

    /**
     * Looks the art up; the found address is also cached for {@link #cachedImage}.
     */
    @NonNull
    @EqualsAndHashCode.Exclude
    private final Maybe<ArtUri> image;

    /**
     * Art already found for this row, or empty.
     */
    @NonNull
    @EqualsAndHashCode.Exclude
    private final Maybe<ArtUri> cachedImage;

    private final boolean liked;
}
