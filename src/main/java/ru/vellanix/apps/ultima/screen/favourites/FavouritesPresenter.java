/*
 * Presenter between a model of Rx streams and a view and router. start() shows progress and then
 * subscribes to the current-track, playback-state and playlist streams, each delivered on the main
 * thread to a handler that updates the view. Button clicks either go straight to the model or run
 * a time-limited iTunes URL lookup before opening the actions screen through the router. Every
 * subscription goes into one CompositeDisposable that stop() clears, so calling start() twice
 * without stop() would leave two subscriptions per stream.
 */
package ru.vellanix.apps.ultima.screen.favourites;

import android.support.annotation.NonNull;
import android.util.Pair;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.vellanix.apps.ultima.model.entity.PlaybackState;
import ru.vellanix.apps.ultima.model.entity.Track;
import ru.vellanix.apps.ultima.router.MainRouter;
import ru.vellanix.apps.ultima.screen.playlist.PlaylistItem;
import ru.vellanix.apps.ultima.utils.SafeLog;
import ru.vellanix.core.util.Assertions;
import ru.vellanix.core.util.throwables.Impossibru;

final class FavouritesPresenter implements FavouritesContract.Presenter {

    /**
     * Applied separately to waiting for the first track and to the URL lookup, so the
     * actions-button path can take up to about 4 seconds before the router is called or the
     * attempt is dropped.
     */
    private static final int ITUNES_URL_TIMEOUT_MS = 2000;

    @NonNull private final FavouritesContract.View mView;
    @NonNull private final FavouritesContract.Model mModel;
    @NonNull private final MainRouter mRouter;
    /**
     * stop() calls clear() rather than dispose(), which keeps the container usable, so disposables
     * added by a later start() or click are tracked instead of being disposed as soon as they are
     * added.
     */
    @NonNull private final CompositeDisposable mDisposables = new CompositeDisposable();

    public FavouritesPresenter(@NonNull FavouritesContract.View view, @NonNull FavouritesContract.Model model,
                               @NonNull MainRouter router) {
        Assertions.throwIfNull(view, model, router);
        mView = view;
        mModel = model;
        mRouter = router;
    }

    @Override
    public void destroy() { }

    /**
     * Only the first current track is used. If none arrives in time, the error goes to SafeLog and
     * no screen opens, whereas a slow or failing lookup turns into an empty string. Example: the
     * track arrives at 1.5 s and the lookup is still pending 2 s later, so the router opens with a
     * null URL at about 3.5 s.
     */
    @Override
    public void onActionsButtonClick() {
        // An empty string stands in for a missing iTunes URL and is passed on as null.
        final Disposable disposable = mModel.currentTrack()
                .firstElement()
                .timeout(ITUNES_URL_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .flatMap((track) ->
                        mModel.itunesUrl(track.getTitle(), track.getSubtitle())
                                .timeout(ITUNES_URL_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                                .onErrorReturn((error) -> "")
                                .defaultIfEmpty("")
                                .map((iTunesUrl) -> Pair.create(track, iTunesUrl))
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (pair) -> {
                            final Track track = pair.first;
                            final String iTunesUrl = pair.second != "" ? pair.second : null;
                            mRouter.openActionsWithSong(track.getSubtitle(), track.getTitle(), iTunesUrl);
                        },
                        SafeLog::log
                );
        // Adding the disposable lets stop() cancel a pending lookup, so the router is not called
        // after the screen has stopped.
        mDisposables.add(disposable);
    }

    @Override
    public void onPlayButtonClick() {
        mModel.togglePlayback();
    }

    @Override
    public void onPlaylistItemActionsButtonClick(@NonNull PlaylistItem playlistItem) {
        Assertions.throwIfNull(playlistItem);
        final String title = playlistItem.getTitle();
        final String artist = playlistItem.getSubtitle();
        Assertions.throwIfNull(playlistItem);
        // Title and artist come from the clicked item, so there is no wait for the current track
        // and only the single 2000 ms limit applies.
        final Disposable disposable = mModel.itunesUrl(title, artist)
                .timeout(ITUNES_URL_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .onErrorReturn((error) -> "")
                .defaultIfEmpty("")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (iTunesUrl) -> {
                            final String iTunesUrlNullable = iTunesUrl != "" ? iTunesUrl : null;
                            mRouter.openActionsWithSong(artist, title, iTunesUrlNullable);
                        },
                        SafeLog::log
                );
        mDisposables.add(disposable);
    }

    @Override
    public void onPlaylistItemFavouriteButtonClick(@NonNull PlaylistItem playlistItem) {
        mModel.togglePlaylistItemFavouriteStatus(playlistItem.getId());
    }

    @Override
    public void start() {
        mView.showProgress();
        subscribeCurrentTrack();
        subscribePlaybackState();
        subscribePlaylist();
    }

    @Override
    public void stop() {
        mDisposables.clear();
    }

    private void onCurrentTrackChanged(@NonNull Track track) {
        Assertions.throwIfNull(track);
        // Identity comparison against the NO_TRACK sentinel. A match clears all three view fields
        // with nulls instead of showing the sentinel's own values.
        if (track == Track.NO_TRACK) {
            mView.setCurrentTrack(null, null, null);
        } else {
            mView.setCurrentTrack(track.getTitle(), track.getSubtitle(), track.getImageUri());
        }
    }

    private void onPlaybackState(@NonNull PlaybackState state) {
        Assertions.throwIfNull(state);
        switch (state) {
            case PLAYING:
                mView.showPlayingState();
                break;
            case NOT_PLAYING:
                mView.showPausedState();
                break;
            // An error is shown the same way as a pause. Any other PlaybackState constant falls to
            // the default branch and throws.
            case ERROR:
                mView.showPausedState();
                break;
            default:
                throw new Impossibru();
        }
    }

    private void onPlaylistChanged(@NonNull List<PlaylistItem> items) {
        Assertions.throwIfNull(items);
        if (items.isEmpty()) {
            mView.showNoPlaylistItems();
        } else {
            mView.showPlaylistItems(items);
        }
    }

    /**
     * An error is only logged and ends this subscription, so the view keeps its last track until
     * stop() and start() subscribe again.
     */
    private void subscribeCurrentTrack() {
        final Disposable disposable = mModel.currentTrack()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onCurrentTrackChanged,
                        SafeLog::log
                );
        mDisposables.add(disposable);
    }

    private void subscribePlaybackState() {
        final Disposable disposable = mModel.playbackState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onPlaybackState,
                        SafeLog::log
                );
        mDisposables.add(disposable);
    }

    private void subscribePlaylist() {
        final Disposable disposable = mModel.playlistItems()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onPlaylistChanged,
                        SafeLog::log
                );
        mDisposables.add(disposable);
    }
}
