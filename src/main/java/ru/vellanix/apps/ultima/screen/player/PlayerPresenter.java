/*
 * Player screen presenter that turns PlayerContract.Model streams into View calls and forwards
 * clicks to the model or to the MainRouter. start() subscribes to the current track, playback
 * state and playlist, each observed on the Android main thread. Share and item-action clicks open
 * one-shot subscriptions in the same container, so stop() cancels any that are still pending along
 * with the three streams.
 */
package ru.vellanix.apps.ultima.screen.player;

import android.support.annotation.NonNull;
import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.vellanix.apps.ultima.model.entity.PlaybackState;
import ru.vellanix.apps.ultima.model.entity.Track;
import ru.vellanix.apps.ultima.providers.sharedtext.SharedTextProvider;
import ru.vellanix.apps.ultima.router.MainRouter;
import ru.vellanix.apps.ultima.screen.playlist.PlaylistItem;
import ru.vellanix.apps.ultima.utils.SafeLog;
import ru.vellanix.core.util.Assertions;
import ru.vellanix.core.util.throwables.Impossibru;

final class PlayerPresenter implements PlayerContract.Presenter {

    /**
     * Upper bound on waiting for an iTunes link before song actions open without one: 2 * 1000 =
     * 2000 ms.
     */
    private static final int ITUNES_URL_TIMEOUT_MS = 2 * 1000;

    /**
     * Collects the subscriptions from start() and from the click handlers so that stop() can
     * cancel them together.
     */
    @NonNull
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @NonNull
    private final PlayerContract.Model mModel;

    @NonNull
    private final MainRouter mRouter;

    @NonNull
    private final SharedTextProvider mSharedTextProvider;

    @NonNull
    private final PlayerContract.View mView;

    public PlayerPresenter(
            @NonNull PlayerContract.View view,
            @NonNull PlayerContract.Model model,
            @NonNull MainRouter router,
            @NonNull SharedTextProvider sharedTextProvider) {

        Assertions.throwIfNull(view, model, router);
        mView = view;
        mModel = model;
        mRouter = router;
        mSharedTextProvider = sharedTextProvider;
    }

    private void onCurrentTrackChanged(@NonNull Track track) {
        Assertions.throwIfNull(track);
        mView.setBackgroundImageUri(track.getImageUri());
    }

    private void onPlaybackState(@NonNull PlaybackState playbackState) {
        Assertions.throwIfNull(playbackState);
        // ERROR is shown like NOT_PLAYING; any value outside these three throws Impossibru.
        switch (playbackState) {
            case PLAYING:
                mView.showPlayingState();
                break;
            case NOT_PLAYING:
                mView.showPausedState();
                break;
            case ERROR:
                mView.showPausedState();
                break;
            default:
                throw new Impossibru();
        }
    }

    private void onPlaylistChanged(@NonNull List<PlaylistItem> items) {
        Assertions.throwIfNull(items);
        mView.setPlaylistItems(items);
    }

    @Override
    public void destroy() {
    }

    @Override
    public void onAlarmButtonClick() {
    }

    @Override
    public void onDislikeButtonClick() {
    }

    @Override
    public void onEqualizerButtonClick() {
    }

    @Override
    public void onFavourites() {
        mRouter.openFavourites();
    }

    @Override
    public void onLikeButtonClick() {
    }

    @Override
    public void onPlayButtonClick() {
        mModel.togglePlayback();
    }

    @Override
    public void onPlaylistItemActionsButtonClick(@NonNull PlaylistItem item) {

        Assertions.throwIfNull(item);

        // The lookup runs on the io scheduler and the result arrives on the main thread. A
        // timeout, an error or an empty completion each fall back to the empty string, so the
        // router still runs when no link arrives. For example, with no link after 2000 ms, timeout
        // signals an error, onErrorReturn yields "", and the actions open without a URL.
        Disposable disposable = mModel.itunesUrl(item)
                .timeout(ITUNES_URL_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .onErrorReturn(throwable -> "")
                .defaultIfEmpty("")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    // The empty-string fallback is replaced by null, so openActionsWithSong gets
                    // no URL; the subtitle is passed first, then the title.
                    if (s == "") {
                        s = null;
                    }
                    mRouter.openActionsWithSong(item.getSubtitle(), item.getTitle(), s);
                }, SafeLog::log);

        mDisposables.add(disposable);
    }

    @Override
    public void onPlaylistItemFavouriteButtonClick(@NonNull PlaylistItem item) {
        Log.d("PLAYLIST", "onPlaylistItemFavouriteButtonClick");
        // Only the item id goes to the model; nothing in the view is changed here.
        mModel.togglePlaylistItemFavouriteStatus(item.getId());
    }

    @Override
    public void onShareButtonClick() {

        // Opens share once, for the current track, unless stop() is called first.
        Disposable disposable = mModel.currentTrack()
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(track -> mRouter.openShare(mSharedTextProvider.getText(track)), SafeLog::log);

        mDisposables.add(disposable);
    }

    private void subscribeCurrentTrack() {

        // Each emission replaces the background image with that track's image URI.
        Disposable disposable = mModel.currentTrack()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(track -> onCurrentTrackChanged(track), SafeLog::log);

        mDisposables.add(disposable);
    }

    private void subscribePlaybackState() {

        Disposable disposable = mModel.playbackState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playbackState -> onPlaybackState(playbackState), SafeLog::log);

        mDisposables.add(disposable);
    }

    private void subscribePlaylist() {

        Disposable disposable = mModel.playlistItems()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> onPlaylistChanged(items), SafeLog::log);

        mDisposables.add(disposable);
    }

    @Override
    public void start() {
        // Each call adds three new subscriptions, so calling start() twice without stop() in
        // between doubles every view update.
        subscribeCurrentTrack();
        subscribePlaybackState();
        subscribePlaylist();
    }

    @Override
    public void stop() {
        // Uses clear() rather than dispose(), so the container stays usable and start() can
        // subscribe again after stop().
        mDisposables.clear();
    }
}
