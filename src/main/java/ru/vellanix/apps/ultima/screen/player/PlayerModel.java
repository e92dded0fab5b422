package ru.vellanix.apps.ultima.screen.player;

import android.support.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import ru.vellanix.apps.ultima.analytics.FavouritesAnalyticsHelper;
import ru.vellanix.apps.ultima.model.entity.PlaybackState;
import ru.vellanix.apps.ultima.model.entity.Track;
import ru.vellanix.apps.ultima.model.entity.radiotoolkit.RadioPlaylistItem;
import ru.vellanix.apps.ultima.providers.RadioPlaylistProvider;
import ru.vellanix.apps.ultima.providers.art.ArtManager;
import ru.vellanix.apps.ultima.providers.favorites.FavouritesProvider;
import ru.vellanix.apps.ultima.providers.itunes.ItunesProvider;
import ru.vellanix.apps.ultima.providers.mediacontroller.MediaControllerProvider;
import ru.vellanix.apps.ultima.screen.playlist.PlaylistItem;
import ru.vellanix.apps.ultima.screen.playlist.PlaylistItemFactory;
import ru.vellanix.apps.ultima.utils.SafeLog;
import ru.vellanix.core.util.Assertions;
import ru.vellanix.core.util.Lists;

/**
 * Player screen data: the song on air with its art, the playback state of the media session and
 * the recent playlist with liked flags. Between start() and stop() the playlist is refreshed, and
 * a pending play/pause tap waits for the media controller.
 */
final class PlayerModel implements PlayerContract.Model {

    @NonNull
    private final MediaControllerProvider mMediaControllerProvider;
    @NonNull
    private final RadioPlaylistProvider mRadioPlaylistProvider;
    @NonNull
    private final PlaylistItemFactory mPlaylistItemFactory;
    @NonNull
    private final ItunesProvider mItunesProvider;
    @NonNull
    private final FavouritesProvider mFavouritesProvider;
    @NonNull
    private final FavouritesAnalyticsHelper mFavouritesAnalyticsHelper;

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
     * Work that lasts from start() to stop().
     */
    private final CompositeDisposable mStartedDisposables = new CompositeDisposable();

    PlayerModel(@NonNull MediaControllerProvider mediaControllerProvider,
                @NonNull RadioPlaylistProvider radioPlaylistProvider,
                @NonNull LiveSongProvider liveSongProvider,
                @NonNull PlaylistItemFactory playlistItemFactory,
                @NonNull ArtManager artManager,
                @NonNull ItunesProvider itunesProvider,
                @NonNull FavouritesProvider favouritesProvider,
                @NonNull FavouritesAnalyticsHelper favouritesAnalyticsHelper) {

        Assertions.throwIfNull(mediaControllerProvider, radioPlaylistProvider, liveSongProvider, playlistItemFactory);
        Assertions.throwIfNull(artManager, itunesProvider, favouritesProvider, favouritesAnalyticsHelper);

        mMediaControllerProvider = mediaControllerProvider;
        mRadioPlaylistProvider = radioPlaylistProvider;
        mPlaylistItemFactory = playlistItemFactory;
        mItunesProvider = itunesProvider;
        mFavouritesProvider = favouritesProvider;
        mFavouritesAnalyticsHelper = favouritesAnalyticsHelper;

        mLiveSongs = liveSongProvider.liveSongs().replay(1).refCount();
        mCurrentTrack = PlayerModelHelper.currentTrack(mLiveSongs, artManager);
        mFavourites = favouritesProvider.items().subscribeOn(Schedulers.io());
    }

    /**
     * Adds the row's song to the favourites, or removes every favourite with the same song (the
     * row shows liked for any of them), and reports it.
     */
    @NonNull
    private Completable toggleFavourite(long itemId,
                                        @NonNull List<RadioPlaylistItem> items,
                                        @NonNull List<RadioPlaylistItem> favourites) {
        final int index = Lists.indexOf(items, item -> item.getPlayedSongId() == itemId);
        if (index == Lists.NO_INDEX) {
            return Completable.error(new NoSuchElementException("No playlist item " + itemId));
        }

        final RadioPlaylistItem song = items.get(index);
        final List<Completable> removals = new ArrayList<>();
        for (RadioPlaylistItem favourite : favourites) {
            if (favourite.hasSameSong(song)) {
                removals.add(mFavouritesProvider.removeItem(favourite));
            }
        }
        if (removals.isEmpty()) {
            return mFavouritesProvider.addItem(song)
                    .doOnComplete(() -> mFavouritesAnalyticsHelper.reportAddToFavorites(song));
        }
        return Completable.concat(removals)
                .doOnComplete(() -> mFavouritesAnalyticsHelper.reportRemoveFromFavorites(song));
    }

    @NonNull
    @Override
    public Flowable<Track> currentTrack() {
        return mCurrentTrack;
    }

    /**
     * Rebuilt whenever the playlist, the song on air or the favourites change; a rebuild still in
     * progress is dropped for the newer one.
     */
    @NonNull
    @Override
    public Flowable<List<PlaylistItem>> playlistItems() {
        return Flowable.combineLatest(
                mRadioPlaylistProvider.lastItems(),
                mLiveSongs,
                mFavourites,
                mPlaylistItemFactory::createItems)
                .switchMap(Single::toFlowable);
    }

    @NonNull
    @Override
    public Flowable<PlaybackState> playbackState() {
        return PlayerModelHelper.playbackState(mMediaControllerProvider);
    }

    /**
     * The iTunes page of the row's song (artist is the subtitle).
     */
    @NonNull
    @Override
    public Maybe<String> itunesUrl(@NonNull PlaylistItem playlistItem) {
        Assertions.throwIfNull(playlistItem);
        return PlayerModelHelper.itunesUrl(mItunesProvider, playlistItem.getSubtitle(), playlistItem.getTitle());
    }

    /**
     * Runs on io and is not cancelled by stop(), so a tap is stored even when the screen is left.
     * The row's liked flag follows through playlistItems().
     */
    @Override
    public void togglePlaylistItemFavouriteStatus(long itemId) {
        Single.zip(
                mRadioPlaylistProvider.lastItems().firstOrError(),
                mFavourites.firstOrError(),
                (items, favourites) -> toggleFavourite(itemId, items, favourites))
                .flatMapCompletable(completable -> completable)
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
     * Refreshes the playlist now and whenever the song on air changes.
     */
    @Override
    public void start() {
        // NO_TRACK first gives the refresh on start; distinctUntilChanged then keeps a replayed
        // NO_TRACK from refreshing twice.
        mStartedDisposables.add(mLiveSongs
                .startWith(Track.NO_TRACK)
                .distinctUntilChanged()
                .concatMapCompletable(track -> mRadioPlaylistProvider.updateLastItems()
                        .subscribeOn(Schedulers.io())
                        .doOnError(SafeLog::log)
                        .onErrorComplete())
                .subscribe());
    }

    @Override
    public void stop() {
        mStartedDisposables.clear();
    }
}
