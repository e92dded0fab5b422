package ru.vellanix.apps.ultima.screen.favourites;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.LruCache;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

import ru.vellanix.apps.ultima.R;
import ru.vellanix.apps.ultima.model.entity.Track;
import ru.vellanix.apps.ultima.model.entity.radiotoolkit.RadioPlaylistItem;
import ru.vellanix.apps.ultima.model.entity.radiotoolkit.Song;
import ru.vellanix.apps.ultima.providers.art.ArtManager;
import ru.vellanix.apps.ultima.providers.art.ArtUri;
import ru.vellanix.apps.ultima.screen.playlist.PlaylistItem;
import ru.vellanix.apps.ultima.screen.playlist.PlaylistItemFactory;
import ru.vellanix.core.time.TimeProvider;
import ru.vellanix.core.util.Assertions;

/**
 * Turns favourite entries into display rows. Every row is liked; status text and art loaders are
 * made the same way as PlaylistItemFactory makes them for the radio playlist.
 */
final class FavouritesItemFactory {

    /**
     * One PrettyTime per thread, because createItem changes its reference time on every call.
     */
    private final ThreadLocal<PrettyTime> mPrettyTimeThreadLocal = prettyTimeThreadLocal();
    private final Resources mResources;
    private final ArtManager mArtManager;
    private final TimeProvider mTimeProvider;
    private final LruCache<Long, ArtUri> mImageCache;

    public FavouritesItemFactory(@NonNull Resources resources,
                                 @NonNull ArtManager artManager,
                                 @NonNull TimeProvider timeProvider,
                                 @NonNull LruCache<Long, ArtUri> imageCache) {
        Assertions.throwIfNull(resources, artManager, timeProvider, imageCache);
        mResources = resources;
        mArtManager = artManager;
        mTimeProvider = timeProvider;
        mImageCache = imageCache;
    }

    @NonNull
    private PlaylistItem createItem(@NonNull RadioPlaylistItem favourite, @NonNull Track currentTrack) {
        Assertions.throwIfNull(favourite, currentTrack);

        // The played-song id is both the row id and the key into the image cache.
        final long itemId = favourite.getPlayedSongId();
        final Song song = favourite.getSong();
        final String title = song == null ? null : song.getTitle();
        final String artist = song == null ? null : song.getArtist();

        final PrettyTime prettyTime = mPrettyTimeThreadLocal.get();
        prettyTime.setReference(new Date(mTimeProvider.getTimeMs()));

        // The repository stores a missing air time as 0, so the epoch counts as no time at all.
        final Date date = favourite.getTimestamp();
        final boolean hasDate = date != null && date.getTime() != 0;

        // The song on air shows the "play now" text, the others the relative air time.
        final boolean isCurrent = currentTrack != Track.NO_TRACK
                && PlaylistItemFactory.isSameTrack(favourite, currentTrack);
        final String status = isCurrent ? mResources.getString(R.string.playlist_play_now)
                : (hasDate ? prettyTime.format(date) : null);
        // Lookup errors become an empty result; each found URI is cached under itemId.
        final Maybe<ArtUri> image =
                mArtManager.getAlbumArtUri(artist, title, null)
                        .onErrorComplete()
                        .doOnSuccess((ArtUri artUri) -> mImageCache.put(itemId, artUri));
        // defer reads the cache at subscription time, so art found later is still used.
        final Maybe<ArtUri> cachedImage =
                Maybe.defer(() -> {
                    ArtUri artUri = mImageCache.get(itemId);
                    return artUri == null ? Maybe.empty() : Maybe.just(artUri);
                });

        return new PlaylistItem(itemId, title, artist, status, isCurrent, image, cachedImage, true);
    }

    @NonNull
    private static ThreadLocal<PrettyTime> prettyTimeThreadLocal() {
        return new ThreadLocal<PrettyTime>() {
            @Override
            protected PrettyTime initialValue() {
                return new PrettyTime();
            }
        };
    }

    /**
     * Keeps the input order (the provider gives the newest favourite first); an empty list yields
     * an empty list.
     */
    @NonNull
    public Single<List<PlaylistItem>> createItems(@NonNull List<RadioPlaylistItem> favourites,
                                                  @NonNull Track currentTrack) {
        Assertions.throwIfNull(favourites, currentTrack);
        return Observable.fromIterable(favourites)
                .map(favourite -> createItem(favourite, currentTrack))
                .toList();
    }
}
