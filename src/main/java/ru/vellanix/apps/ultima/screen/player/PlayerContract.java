package ru.vellanix.apps.ultima.screen.player;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.List;

import ru.vellanix.apps.ultima.model.entity.PlaybackState;
import ru.vellanix.apps.ultima.model.entity.Track;
import ru.vellanix.apps.ultima.providers.art.ArtUri;
import ru.vellanix.apps.ultima.screen.playlist.PlaylistItem;
import ru.vellanix.core.presenter.BasePresenter;
import ru.vellanix.core.view.BaseView;

/**
 * MVP contract for the player screen: presenter callbacks, view updates and the model's data
 * streams.
 */
interface PlayerContract {

    interface Presenter extends BasePresenter {

        void onAlarmButtonClick();

        void onDislikeButtonClick();

        void onEqualizerButtonClick();

        void onFavourites();

        void onLikeButtonClick();

        void onPlayButtonClick();

        void onPlaylistItemActionsButtonClick(@NonNull PlaylistItem playlistItem);

        void onPlaylistItemFavouriteButtonClick(@NonNull PlaylistItem playlistItem);

        void onShareButtonClick();
    }

    interface View extends BaseView<Presenter> {

        // Update the background art image URI
        void setBackgroundImageUri(@Nullable ArtUri artUri);

        // Set the list of playlist items
        void setPlaylistItems(@NonNull List<PlaylistItem> playlistItems);

        // Show PAUSED state
        void showPausedState();

        // Show PLAYING state
        void showPlayingState();
    }

    /**
     * Once the model is registered as a Lifecycle observer, start and stop run on ON_START and
     * ON_STOP.
     */
    interface Model extends LifecycleObserver {

        // Get the current track
        @NonNull
        Flowable<Track> currentTrack();

        // Notification about the latest playlist items
        @NonNull
        Flowable<List<PlaylistItem>> playlistItems();

        // Notification about the current playback state
        @NonNull
        Flowable<PlaybackState> playbackState();

        // Get the iTunes song URL for the specified playlist item
        @NonNull
        Maybe<String> itunesUrl(@NonNull PlaylistItem playlistItem);

        // toggle favorites
        void togglePlaylistItemFavouriteStatus(long itemId);

        // Toggle play/pause
        void togglePlayback();

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void start();

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void stop();

    }
}
