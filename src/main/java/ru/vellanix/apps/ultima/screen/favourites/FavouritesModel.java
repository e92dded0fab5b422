package ru.vellanix.apps.ultima.screen.favourites;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.vellanix.apps.ultima.analytics.FavouritesAnalyticsHelper;
import ru.vellanix.apps.ultima.model.entity.PlaybackState;
import ru.vellanix.apps.ultima.model.entity.Track;
import ru.vellanix.apps.ultima.model.entity.radiotoolkit.RadioPlaylistItem;
import ru.vellanix.apps.ultima.providers.art.ArtManager;
import ru.vellanix.apps.ultima.providers.favorites.FavouritesProvider;
import ru.vellanix.apps.ultima.providers.itunes.ItunesProvider;
import ru.vellanix.apps.ultima.providers.mediacontroller.MediaControllerProvider;
import ru.vellanix.apps.ultima.screen.player.LiveSongProvider;
import ru.vellanix.apps.ultima.screen.player.PlayerModelHelper;
import ru.vellanix.apps.ultima.screen.playlist.PlaylistItem;
import ru.vellanix.apps.ultima.utils.SafeLog;
import ru.vellanix.core.util.Assertions;
import ru.vellanix.core.util.Lists;

/**
 * Favourites screen data: the stored favourites as rows, the song on air with its art and the
 * playback state of the media session, the same way the player screen has them. A play/pause tap
 * made before the media controller connects waits for it until stop().
 */
final class FavouritesModel implements FavouritesContract.Model {

    @NonNull
    private final MediaControllerProvider mMediaControllerProvider;
    @NonNull
    private final FavouritesItemFactory mFavouritesItemFactory;
    @NonNull
    private final ItunesProvider mItunesProvider;
    @NonNull
    private final FavouritesProvider mFavouritesProvider;
    @NonNull
    private final FavouritesAnalyticsHelper mAnalyticsHelper;

    /**
     * Live songs as broadcast, without art lookup; one upstream subscription shared by all
     * subscribers, and the last song is replayed to a new one.
     */
    @NonNull
    private final Flowable<Track> mLiveSongs;
    @NonNull
    private final Flowable<Track> mCurrentTrack;
    /**
     * Subscribed on io: the repository reads the database on the subscribing thread.
     */
    @NonNull
    private final Flowable<List<RadioPlaylistItem>> mFavourites;

    /**
     * Favourites removed here, by played-song id, so that a second toggle can add them back.
     * Guarded by itself: toggles run on io threads.
     */
    @NonNull
    private final Map<Long, RadioPlaylistItem> mRemovedItems = new HashMap<>();

    /**
     * Work that lasts until stop().
     */
    private final CompositeDisposable mStartedDisposables = new CompositeDisposable();

    FavouritesModel(@NonNull MediaControllerProvider mediaControllerProvider,
                    @NonNull LiveSongProvider liveSongProvider,
                    @NonNull FavouritesItemFactory favouritesItemFactory,
                    @NonNull ArtManager artManager,
                    @NonNull ItunesProvider itunesProvider,
                    @NonNull FavouritesProvider favouritesProvider,
                    @NonNull FavouritesAnalyticsHelper analyticsHelper) {

        Assertions.throwIfNull(mediaControllerProvider, liveSongProvider, favouritesItemFactory, artManager);
        Assertions.throwIfNull(itunesProvider, favouritesProvider, analyticsHelper);

        mMediaControllerProvider = mediaControllerProvider;
        mFavouritesItemFactory = favouritesItemFactory;
        mItunesProvider = itunesProvider;
        mFavouritesProvider = favouritesProvider;
        mAnalyticsHelper = analyticsHelper;

        mLiveSongs = liveSongProvider.liveSongs().replay(1).refCount();
        mCurrentTrack = PlayerModelHelper.currentTrack(mLiveSongs, artManager);
        mFavourites = favouritesProvider.items().subscribeOn(Schedulers.io());
    }

    /**
     * Removes the stored favourite with this id and keeps it, so the next toggle of the same id
     * adds it back (as the newest favourite). An id neither stored nor removed here is an error.
     */
    @NonNull
    private Completable toggleFavourite(long itemId, @NonNull List<RadioPlaylistItem> favourites) {
        Assertions.throwIfNull(favourites);
        final int index = Lists.indexOf(favourites, favourite -> favourite.getPlayedSongId() == itemId);
        if (index != Lists.NO_INDEX) {
            final RadioPlaylistItem favourite = favourites.get(index);
            return mFavouritesProvider.removeItem(favourite)
                    .doOnComplete(() -> {
                        synchronized (mRemovedItems) {
                            mRemovedItems.put(itemId, favourite);
                        }
                        mAnalyticsHelper.reportRemoveFromFavorites(favourite);
                    });
        }

        final RadioPlaylistItem removed;
        synchronized (mRemovedItems) {
            removed = mRemovedItems.get(itemId);
        }
        if (removed == null) {
            return Completable.error(new IllegalArgumentException("No favourite " + itemId));
        }
        return mFavouritesProvider.addItem(removed)
                .doOnComplete(() -> {
                    synchronized (mRemovedItems) {
                        mRemovedItems.remove(itemId);
                    }
                    mAnalyticsHelper.reportAddToFavorites(removed);
                });
    }

    @NonNull
    @Override
    public Flowable<Track> currentTrack() {
        return mCurrentTrack;
    }

    /**
     * Rebuilt whenever the favourites or the song on air change; a rebuild still in progress is
     * dropped for the newer one. The favourites are shown before the song on air is known.
     */
    @NonNull
    @Override
    public Flowable<List<PlaylistItem>> playlistItems() {
        return Flowable.combineLatest(
                mFavourites,
                mLiveSongs.startWith(Track.NO_TRACK).distinctUntilChanged(),
                mFavouritesItemFactory::createItems)
                .switchMap(Single::toFlowable);
    }

    /**
     * NOT_PLAYING while there is no controller, e.g. after the activity stops.
     */
    @NonNull
    @Override
    public Flowable<PlaybackState> playbackState() {
        return PlayerModelHelper.playbackState(mMediaControllerProvider);
    }

    /**
     * The iTunes page of the song (artist is the subtitle).
     */
    @NonNull
    @Override
    public Maybe<String> itunesUrl(@Nullable String title, @Nullable String subtitle) {
        return PlayerModelHelper.itunesUrl(mItunesProvider, subtitle, title);
    }

    /**
     * Runs on io and is not cancelled by stop(), so a tap is stored even when the screen is left.
     * The rows follow through playlistItems().
     */
    @Override
    public void togglePlaylistItemFavouriteStatus(long itemId) {
        mFavourites.firstOrError()
                .flatMapCompletable(favourites -> toggleFavourite(itemId, favourites))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, SafeLog::log);
    }

    /**
     * A tap still waiting for the controller is dropped by stop().
     */
    @Override
    public void togglePlayback() {
        mStartedDisposables.add(PlayerModelHelper.togglePlayback(mMediaControllerProvider));
    }

    /**
     * Nothing to refresh: the favourites and the song on air are pushed to their subscribers.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
        mStartedDisposables.clear();
    }
}
