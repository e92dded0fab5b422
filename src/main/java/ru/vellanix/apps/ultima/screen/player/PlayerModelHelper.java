package ru.vellanix.apps.ultima.screen.player;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import ru.vellanix.apps.ultima.model.entity.PlaybackState;
import ru.vellanix.apps.ultima.model.entity.Track;
import ru.vellanix.apps.ultima.model.entity.itunes.ITunesItem;
import ru.vellanix.apps.ultima.player.ControllerUtility;
import ru.vellanix.apps.ultima.player.MusicContentHelper;
import ru.vellanix.apps.ultima.providers.art.ArtManager;
import ru.vellanix.apps.ultima.providers.itunes.ItunesProvider;
import ru.vellanix.apps.ultima.providers.mediacontroller.MediaControllerHolder;
import ru.vellanix.apps.ultima.providers.mediacontroller.MediaControllerProvider;
import ru.vellanix.apps.ultima.utils.SafeLog;
import ru.vellanix.core.util.Assertions;
import ru.vellanix.core.util.throwables.Impossibru;

/**
 * Streams and actions that the player and favourites models share: the song on air with its art,
 * the session's playback state, play/pause and the iTunes page of a song.
 */
public final class PlayerModelHelper {

    private PlayerModelHelper() {
        throw new Impossibru();
    }

    /**
     * Each live song once, with the art found for its artist and title. A new song cancels the
     * lookup of the previous one; one upstream subscription is shared and the last track replayed.
     */
    @NonNull
    public static Flowable<Track> currentTrack(@NonNull Flowable<Track> liveSongs, @NonNull ArtManager artManager) {
        Assertions.throwIfNull(liveSongs, artManager);
        return liveSongs.switchMap(track -> withArt(track, artManager)).replay(1).refCount();
    }

    /**
     * Emits the track once: with the art found, or as it is when it already has art, when nothing
     * is found, or when the lookup fails.
     */
    @NonNull
    private static Flowable<Track> withArt(@NonNull Track track, @NonNull ArtManager artManager) {
        Assertions.throwIfNull(track);
        if (track == Track.NO_TRACK || track.getImageUri() != null) {
            return Flowable.just(track);
        }
        return artManager.getAlbumArtUri(track.getSubtitle(), track.getTitle(), null)
                .subscribeOn(Schedulers.io())
                .map(artUri -> new Track(track.getTitle(), track.getSubtitle(), artUri))
                .doOnError(SafeLog::log)
                .onErrorComplete()
                .defaultIfEmpty(track)
                .toFlowable();
    }

    /**
     * PLAYING, NOT_PLAYING or ERROR of the current controller; NOT_PLAYING while there is none,
     * e.g. after the activity stops.
     */
    @NonNull
    public static Flowable<PlaybackState> playbackState(@NonNull MediaControllerProvider mediaControllerProvider) {
        Assertions.throwIfNull(mediaControllerProvider);
        return mediaControllerProvider.mediaController()
                .switchMap(holder -> holder.hasMediaController()
                        ? playbackStates(holder.getMMediaController())
                        : Flowable.just(PlaybackState.NOT_PLAYING))
                .distinctUntilChanged();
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
     * Acts on the first available controller, so a tap made before the controller connects is
     * carried out once it does; disposing the result drops a tap still waiting.
     */
    @NonNull
    public static Disposable togglePlayback(@NonNull MediaControllerProvider mediaControllerProvider) {
        Assertions.throwIfNull(mediaControllerProvider);
        return mediaControllerProvider.mediaController()
                .filter(MediaControllerHolder::hasMediaController)
                .firstElement()
                .subscribe(holder -> togglePlayback(holder.getMMediaController()), SafeLog::log);
    }

    /**
     * Pauses while playing; otherwise plays, starting the live stream when nothing is loaded (no
     * media id).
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

    /**
     * The page URL of the first iTunes song found for the artist and title; empty when none has
     * one.
     */
    @NonNull
    public static Maybe<String> itunesUrl(@NonNull ItunesProvider itunesProvider,
                                          @Nullable String artist,
                                          @Nullable String title) {
        Assertions.throwIfNull(itunesProvider);
        return itunesProvider.search(artist, title, null)
                .flatMapMaybe(items -> {
                    for (ITunesItem item : items) {
                        if (!TextUtils.isEmpty(item.getTrackViewUrl())) {
                            return Maybe.just(item.getTrackViewUrl());
                        }
                    }
                    return Maybe.<String>empty();
                });
    }
}
