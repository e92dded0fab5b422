package ru.vellanix.apps.ultima.screen.favourites;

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
 * MVP contract for the favourites screen: presenter callbacks, view updates and the model's data
 * streams.
 */
interface FavouritesContract {

    interface Presenter extends BasePresenter {

        // The current track's actions button
        void onActionsButtonClick();

        void onPlayButtonClick();

        void onPlaylistItemActionsButtonClick(@NonNull PlaylistItem playlistItem);

        void onPlaylistItemFavouriteButtonClick(@NonNull PlaylistItem playlistItem);
    }

    interface View extends BaseView<Presenter> {

        // Show the current track; all three are null when nothing is on air
        void setCurrentTrack(@Nullable String title, @Nullable String subtitle, @Nullable ArtUri artUri);

        // Show the empty state instead of the list
        void showNoPlaylistItems();

        // Show PAUSED state
        void showPausedState();

        // Show PLAYING state
        void showPlayingState();

        // Show the list of favourite items
        void showPlaylistItems(@NonNull List<PlaylistItem> playlistItems);

        // Show progress until the first list arrives
        void showProgress();
    }

    /**
     * Once the model is registered as a Lifecycle observer, start and stop run on ON_START and
     * ON_STOP.
     */
    interface Model extends LifecycleObserver {

        // Get the current track
        @NonNull
        Flowable<Track> currentTrack();

        // Favourite items, newest first
        @NonNull
        Flowable<List<PlaylistItem>> playlistItems();

        // Notification about the current playback state
        @NonNull
        Flowable<PlaybackState> playbackState();

        // Get the iTunes song URL for the specified song
        @NonNull
        Maybe<String> itunesUrl(@Nullable String title, @Nullable String subtitle);

        // Remove the favourite with this id, or add it back if it was removed here
        void togglePlaylistItemFavouriteStatus(long itemId);

        // Toggle play/pause
        void togglePlayback();

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void start();

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void stop();
    }
}
