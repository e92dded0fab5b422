package ru.vellanix.apps.ultima.screen.favourites;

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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.vellanix.apps.ultima.analytics.FavouritesAnalyticsHelper;
import ru.vellanix.apps.ultima.model.entity.PlaybackState;
import ru.vellanix.apps.ultima.model.entity.Track;
import ru.vellanix.apps.ultima.model.entity.itunes.ITunesItem;
import ru.vellanix.apps.ultima.model.entity.radiotoolkit.RadioPlaylistItem;
import ru.vellanix.apps.ultima.player.ControllerUtility;
import ru.vellanix.apps.ultima.player.MusicContentHelper;
import ru.vellanix.apps.ultima.providers.art.ArtManager;
import ru.vellanix.apps.ultima.providers.favorites.FavouritesProvider;
import ru.vellanix.apps.ultima.providers.itunes.ItunesProvider;
import ru.vellanix.apps.ultima.providers.mediacontroller.MediaControllerHolder;
import ru.vellanix.apps.ultima.providers.mediacontroller.MediaControllerProvider;
import ru.vellanix.apps.ultima.screen.player.LiveSongProvider;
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
    private final ArtManager mArtManager;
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
        mArtManager = artManager;
        mItunesProvider = itunesProvider;
        mFavouritesProvider = favouritesProvider;
        mAnalyticsHelper = analyticsHelper;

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

    /**
     * Pauses while playing; otherwise plays, starting the live stream when nothing is loaded (no
     * media id), as on the player screen.
     */
    private static void togglePlayback(@NonNull MediaControllerCompat controller) {
        Assertions.throwIfNull(controller);
        if (ControllerUtility.isPlayingState(controller.getPlaybackState())) {
            controller.getTransportControls().pause();
        } else if (MusicContentHelper.getMediaId(controller) == null) {
            controller.getTransportControls().playFromMediaId(MusicContentHelper.MEDIA_ID_LIVE, null);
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
        return mMediaControllerProvider.mediaController()
                .switchMap(holder -> holder.hasMediaController()
                        ? playbackStates(holder.getMMediaController())
                        : Flowable.just(PlaybackState.NOT_PLAYING))
                .distinctUntilChanged();
    }

    /**
     * The page URL of the first iTunes song found for the artist (subtitle) and title; empty when
     * none has one.
     */
    @NonNull
    @Override
    public Maybe<String> itunesUrl(@Nullable String title, @Nullable String subtitle) {
        return mItunesProvider.search(subtitle, title, null)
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
