/*
 * Turns a played-songs list into display rows for the playlist screen. createItems drops the
 * entries before the currently playing track, then builds one row per remaining entry. Each row
 * carries title, artist, a status line, a liked flag and two lazy art sources: a cache lookup and
 * a remote lookup that fills the cache. The status is a fixed playing-now string for the current
 * track and otherwise a relative time against the injected clock.
 */
package ru.vellanix.apps.ultima.screen.playlist;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.util.ObjectsCompat;
import android.util.LruCache;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

import ru.vellanix.apps.ultima.R;
import ru.vellanix.apps.ultima.model.entity.Track;
import ru.vellanix.apps.ultima.model.entity.radiotoolkit.RadioPlaylistItem;
import ru.vellanix.apps.ultima.model.entity.radiotoolkit.Song;
import ru.vellanix.apps.ultima.providers.art.ArtManager;
import ru.vellanix.apps.ultima.providers.art.ArtUri;
import ru.vellanix.core.time.TimeProvider;
import ru.vellanix.core.util.Assertions;
import ru.vellanix.core.util.Lists;

public final class PlaylistItemFactory {

    /**
     * PrettyTime is mutated on each call through setReference, so each thread gets its own
     * instance.
     */
    private final ThreadLocal<PrettyTime> mPrettyTimeThreadLocal = prettyTimeThreadLocal();
    private final Resources mResources;
    private final ArtManager mArtManager;
    private TimeProvider mTimeProvider;
    /**
     * Art URIs keyed by played-song id, written when a remote lookup succeeds and read by the
     * deferred cache source.
     */
    private final LruCache<Long, ArtUri> mImageCache;

    public PlaylistItemFactory(@NonNull Resources resources,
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
    private PlaylistItem createItem(@NonNull RadioPlaylistItem radioPlaylistItem,
                                    @NonNull Track currentTrack,
                                    @NonNull List<RadioPlaylistItem> playlist) {

        final long itemId = radioPlaylistItem.getPlayedSongId();
        final Song song = radioPlaylistItem.getSong();
        final String title = song == null ? null : song.getTitle();
        final String artist = song == null ? null : song.getArtist();

        final PrettyTime prettyTime = mPrettyTimeThreadLocal.get();
        // Reset for every item so that times stay relative to the provider's current time, not to
        // when the instance was created.
        prettyTime.setReference(new Date(mTimeProvider.getTimeMs()));

        final Date date = radioPlaylistItem.getTimestamp();

        // NO_TRACK never counts as current, so in that case no row gets the playing-now status.
        final boolean isCurrent = currentTrack != Track.NO_TRACK
                && isSameTrack(radioPlaylistItem, currentTrack);
        final String status = isCurrent ? mResources.getString(R.string.playlist_play_now)
                : (date == null ? null : prettyTime.format(date));
        // A failed art lookup ends as an empty Maybe instead of an error; a found URI is cached
        // under this item's id.
        final Maybe<ArtUri> image =
                mArtManager.getAlbumArtUri(artist, title, null)
                        .onErrorComplete()
                        .doOnSuccess((ArtUri artUri) -> mImageCache.put(itemId, artUri));
        // Deferred so the cache is read when a holder subscribes, which picks up entries stored
        // after this item was built.
        final Maybe<ArtUri> cachedImage =
                Maybe.defer(() -> {
                    ArtUri artUri = mImageCache.get(itemId);
                    return artUri == null ? Maybe.empty() : Maybe.just(artUri);
                });
        // Liked when any entry of the third list passed to createItems has the same song as this
        // one.
        final boolean isLiked = Lists.indexOf(playlist,
                playlistItem -> playlistItem.hasSameSong(radioPlaylistItem)) != Lists.NO_INDEX;

        return new PlaylistItem(itemId, title, artist, status, isCurrent, image, cachedImage, isLiked);
    }

    /**
     * Matches artist against the track subtitle and title against title. Null-safe equality means
     * two null fields match, but an entry without a song never does.
     */
    public static boolean isSameTrack(@NonNull RadioPlaylistItem radioPlaylistItem,
                                       @NonNull Track currentTrack) {
        Assertions.throwIfNull(radioPlaylistItem, currentTrack);
        final Song song = radioPlaylistItem.getSong();
        return song != null
                && ObjectsCompat.equals(song.getArtist(), currentTrack.getSubtitle())
                && ObjectsCompat.equals(song.getTitle(), currentTrack.getTitle());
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
     * Example: entries A, B, C with B current give B, C. With no match, or with NO_TRACK, the
     * input list itself comes back unchanged. The first match starts the copy, and every later
     * entry is kept.
     */
    private static List<RadioPlaylistItem> trimToCurrent(@NonNull List<RadioPlaylistItem> radioPlaylist,
                                                         @NonNull Track currentTrack) {
        Assertions.throwIfNull(radioPlaylist, currentTrack);

        if (currentTrack == Track.NO_TRACK) {
            return radioPlaylist;
        }

        boolean trimmed = true;

        final List<RadioPlaylistItem> trimmedPlaylist = new ArrayList<>(radioPlaylist.size());
        for (RadioPlaylistItem item : radioPlaylist) {
            if (isSameTrack(item, currentTrack)) {
                trimmed = false;
            }
            if (!trimmed) {
                trimmedPlaylist.add(item);
            }
        }
        return trimmed ? radioPlaylist : trimmedPlaylist;
    }

    @NonNull
    public Single<List<PlaylistItem>> createItems(@NonNull List<RadioPlaylistItem> radioPlaylist,
                                                  @NonNull Track currentTrack,
                                                  @NonNull List<RadioPlaylistItem> originalPlaylist) {
        Assertions.throwIfNull(radioPlaylist, currentTrack);
        // Runs synchronously on the subscribing thread and emits the rows in playlist order as one
        // list.
        return Observable.just(radioPlaylist)
                .map(playlist -> trimToCurrent(playlist, currentTrack))
                .flatMap(Observable::fromIterable)
                .map(item -> createItem(item, currentTrack, originalPlaylist))
                .toList();
    }
}
