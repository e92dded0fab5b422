package ru.vellanix.apps.ultima.screen.player;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import io.reactivex.BackpressureStrategy;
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
import ru.vellanix.apps.ultima.model.entity.itunes.ITunesItem;
import ru.vellanix.apps.ultima.model.entity.radiotoolkit.RadioPlaylistItem;
import ru.vellanix.apps.ultima.player.ControllerUtility;
import ru.vellanix.apps.ultima.player.MusicContentHelper;
import ru.vellanix.apps.ultima.providers.RadioPlaylistProvider;
import ru.vellanix.apps.ultima.providers.art.ArtManager;
import ru.vellanix.apps.ultima.providers.favorites.FavouritesProvider;
import ru.vellanix.apps.ultima.providers.itunes.ItunesProvider;
import ru.vellanix.apps.ultima.providers.mediacontroller.MediaControllerHolder;
import ru.vellanix.apps.ultima.providers.mediacontroller.MediaControllerProvider;
import ru.vellanix.apps.ultima.screen.playlist.PlaylistItem;
import ru.vellanix.apps.ultima.screen.playlist.PlaylistItemFactory;
import ru.vellanix.apps.ultima.utils.SafeLog;
import ru.vellanix.core.util.Assertions;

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
    private final ArtManager mArtManager;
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
        mArtManager = artManager;
        mItunesProvider = itunesProvider;
        mFavouritesProvider = favouritesProvider;
        mFavouritesAnalyticsHelper = favouritesAnalyticsHelper;

        mLiveSongs = liveSongProvider.liveSongs().replay(1).refCount();
        // A new song cancels the art lookup of the previous one.
        mCurrentTrack = mLiveSongs.switchMap(this::withArt).replay(1).refCount();
        mFavourites = favouritesProvider.items().subscribeOn(Schedulers.io());
    }

    /**
     * Emits the track once: with the art found for its artist and title, or as it is when it
     * already has art, when nothing is found, or when the lookup fails.
     */
    @NonNull
    private Flowable<Track> withArt(@NonNull Track track) {
        Assertions.throwIfNull(track);
        if (track == Track.NO_TRACK || track.getImageUri() != null) {
            return Flowable.just(track);
        }
        return mArtManager.getAlbumArtUri(track.getSubtitle(), track.getTitle(), null)
                .subscribeOn(Schedulers.io())
                .map(artUri -> new Track(track.getTitle(), track.getSubtitle(), artUri))
                .doOnError(SafeLog::log)
                .onErrorComplete()
                .defaultIfEmpty(track)
                .toFlowable();
    }

    /**
     * The controller's current state first, then every change, until unsubscribed.
     */
    @NonNull
    private static Flowable<PlaybackState> playbackStates(@NonNull MediaControllerCompat controller) {
        Assertions.throwIfNull(controller);
        return Flowable.create(emitter -> {
            final MediaControllerCompat.Callback callback = new MediaControllerCompat.Callback() {
                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    emitter.onNext(toPlaybackState(state));
                }
            };
            emitter.onNext(toPlaybackState(controller.getPlaybackState()));
            controller.registerCallback(callback, new Handler(Looper.getMainLooper()));
            emitter.setCancellable(() -> controller.unregisterCallback(callback));
        }, BackpressureStrategy.LATEST);
    }

    @NonNull
    private static PlaybackState toPlaybackState(@Nullable PlaybackStateCompat state) {
        if (ControllerUtility.isPlayingState(state)) {
            return PlaybackState.PLAYING;
        }
        return state != null && state.getState() == PlaybackStateCompat.STATE_ERROR
                ? PlaybackState.ERROR
                : PlaybackState.NOT_PLAYING;
    }

    /**
     * Adds the row's song to the favourites, or removes every favourite with the same song (the
     * row shows liked for any of them), and reports it.
     */
    @NonNull
    private Completable toggleFavourite(long itemId,
                                        @NonNull List<RadioPlaylistItem> items,
                                        @NonNull List<RadioPlaylistItem> favourites) {
        RadioPlaylistItem item = null;
        for (RadioPlaylistItem candidate : items) {
            if (candidate.getPlayedSongId() == itemId) {
                item = candidate;
                break;
            }
        }
        if (item == null) {
            return Completable.error(new NoSuchElementException("No playlist item " + itemId));
        }

        final RadioPlaylistItem song = item;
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

    /**
     * Nothing loaded (no media id) starts the live stream; otherwise pauses while playing and
     * plays when not.
     */
    private static void togglePlayback(@NonNull MediaControllerCompat controller) {
        Assertions.throwIfNull(controller);
        if (MusicContentHelper.getMediaId(controller) == null) {
            controller.getTransportControls().playFromMediaId(MusicContentHelper.MEDIA_ID_LIVE, null);
        } else if (ControllerUtility.isPlayingState(controller.getPlaybackState())) {
            controller.getTransportControls().pause();
        } else {
            controller.getTransportControls().play();
        }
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

    /**
     * NOT_PLAYING while there is no controller, e.g. after the activity stops.
     */
    @NonNull
    @Override
    public Flowable<PlaybackState> playbackState() {
        return mMediaControllerProvider.mediaController()
                .switchMap(holder -> holder.hasMediaController()
                        ? playbackStates(holder.getMMediaController())
                        : Flowable.just(PlaybackState.NOT_PLAYING))
                .distinctUntilChanged();
    }

    /**
     * The page URL of the first iTunes song found for the row's artist and title; empty when none
     * has one.
     */
    @NonNull
    @Override
    public Maybe<String> itunesUrl(@NonNull PlaylistItem playlistItem) {
        Assertions.throwIfNull(playlistItem);
        return mItunesProvider.search(playlistItem.getSubtitle(), playlistItem.getTitle(), null)
                .flatMapMaybe(items -> {
                    for (ITunesItem item : items) {
                        if (!TextUtils.isEmpty(item.getTrackViewUrl())) {
                            return Maybe.just(item.getTrackViewUrl());
                        }
                    }
                    return Maybe.<String>empty();
                });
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
     * Acts on the first available controller; a tap made before the controller connects is
     * carried out once it does, unless stop() comes first.
     */
    @Override
    public void togglePlayback() {
        mStartedDisposables.add(mMediaControllerProvider.mediaController()
                .filter(MediaControllerHolder::hasMediaController)
                .firstElement()
                .subscribe(holder -> togglePlayback(holder.getMMediaController()), SafeLog::log));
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
