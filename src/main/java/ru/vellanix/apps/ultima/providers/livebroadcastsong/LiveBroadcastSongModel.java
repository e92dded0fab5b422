/*
 * Keeps the current live-broadcast song up to date by polling a playlist provider on a timer and
 * reporting changes to one listener. loadTrack waits, marks a load as running, records the request
 * time, fetches and converts the current item, then hands the result back on the main thread. Each
 * result handler cancels the old load, dispatches the song and schedules the next load. The next
 * load waits for the song's end when that is known, otherwise until 20 s after the last request,
 * and never comes sooner than 5 s after it; an error retries after 10 s. The request time and the
 * song persist in the repository, so a restart within 20 s reuses the cached song.
 */
package ru.vellanix.apps.ultima.providers.livebroadcastsong;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import ru.vellanix.apps.ultima.model.entity.radiotoolkit.RadioPlaylistItem;
import ru.vellanix.apps.ultima.providers.RadioPlaylistProvider;
import ru.vellanix.apps.ultima.utils.Utils;
import ru.vellanix.core.time.TimeProvider;
import ru.vellanix.core.util.Assertions;

final class LiveBroadcastSongModel {

    /**
     * Marks a missing request time, duration or timestamp; it matches the -1 sentinels in Song.
     */
    private static final long UNKNOWN_TIME = -1L;

    private static final long RETRY_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(10L);
    private static final long EXPIRATION_TIME_MILLIS = TimeUnit.SECONDS.toMillis(20L);
    private static final long THROTTLING_TIME_MILLIS = TimeUnit.SECONDS.toMillis(5L);

    @NonNull
    private final RadioPlaylistProvider mPlaylistProvider;
    @NonNull
    private final TimeProvider mTimeProvider;
    @NonNull
    private final LiveBroadcastSongRepository mRepository ;
    @Nullable
    private Disposable mDisposable;
    private boolean mLoadingInProgress;
    @Nullable
    private Song mCurrentSong;
    @Nullable
    private Listener mListener;

    /**
     * Written on the io scheduler by saveLastRequestTime and read on the main thread, hence
     * volatile.
     */
    private volatile long mLastRequestTimeMs = UNKNOWN_TIME;

    public LiveBroadcastSongModel(@NonNull RadioPlaylistProvider playlistProvider,
                                  @NonNull TimeProvider timeProvider,
                                  @NonNull LiveBroadcastSongRepository repository,
                                  @NonNull Listener listener) {
        Assertions.throwIfNull(playlistProvider, timeProvider, repository, listener);

        mPlaylistProvider = playlistProvider;
        mTimeProvider = timeProvider;
        mRepository = repository;
        mListener = listener;

        // Needs mListener and mRepository assigned first, because it may call the listener during
        // construction.
        loadState(repository);
    }

    private void cancelTrackLoading() {
        // Clearing the flag lets the next loadTrack schedule again; every result handler relies on
        // this.
        mLoadingInProgress = false;

        if (mDisposable != null) {
            mDisposable.dispose();
        }

        mDisposable = null;
    }

    private void dispatchTrack(@Nullable Song song) {
        // Equal songs are dropped, so repeated polls of the same item cause no repository write
        // and no callback.
        if (!Utils.equalsObjects(mCurrentSong, song)) {
            mCurrentSong = song;
            mRepository.saveSong(song);
            mListener.onSongChanged(song);
        }
    }

    private void loadSongWithThrottling(long minDelayMs) {
        // With no request on record, the elapsed time counts as unlimited, so throttling adds no
        // delay.
        final long sinceLastRequestMs = mLastRequestTimeMs == UNKNOWN_TIME
                ? Long.MAX_VALUE
                : mTimeProvider.getTimeMs() - mLastRequestTimeMs;

        final long throttlingDelayMs = Math.max(0,
                THROTTLING_TIME_MILLIS - sinceLastRequestMs);

        // Example: forceUpdate 2 s after the last request gives max(0, 5000 - 2000) = 3000 ms.
        loadTrack(Math.max(minDelayMs, throttlingDelayMs));
    }

    private void loadState(@NonNull LiveBroadcastSongRepository repository) {
        final long lastRequestMs = repository.getLastRequestTimeMs();

        if (lastRequestMs != LiveBroadcastSongRepository.UNKNOWN_VALUE) {
            mLastRequestTimeMs  = lastRequestMs;

            // The cached song is trusted only while the last request is under 20 s old; otherwise
            // mCurrentSong stays null and start() loads at once.
            if (mTimeProvider.getTimeMs() - mLastRequestTimeMs < EXPIRATION_TIME_MILLIS) {
                mCurrentSong = mRepository.getSong();
                mListener.onSongChanged(mCurrentSong);
            }
        }
    }

    private void loadTrack(long delayMillis) {
        // Only a load whose timer has fired is protected; a pending wait is cancelled and replaced
        // by the new delay.
        if (mLoadingInProgress) {
            return;
        }

        cancelTrackLoading();

        // The flag is set on the main thread where it is read, and the request time is saved just
        // before the fetch so that throttling counts from the real request.
        mDisposable = Completable.timer(delayMillis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> mLoadingInProgress = true)
                .observeOn(Schedulers.io())
                .doOnComplete(() -> saveLastRequestTime())
                .andThen(mPlaylistProvider.currentItem())
                .map(item -> toTrack(item))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(track -> onCurrentTrackReceived(track),
                        throwable -> onError(throwable),
                        () -> onNoTrackReceived());
    }

    private void onCurrentTrackReceived(@NonNull Song song) {
        // Cancelling first clears mLoadingInProgress; otherwise the loadTrack reached through
        // scheduleLoading would return early.
        cancelTrackLoading();
        Assertions.throwIfNull(song);
        dispatchTrack(song);
        scheduleLoading(song);
    }

    private void onError(@NonNull Throwable throwable) {
        cancelTrackLoading();
        Assertions.throwIfNull(throwable);
        dispatchTrack(null);
        // The retry bypasses throttling and always waits a fixed 10 s.
        loadTrack(RETRY_DELAY_MILLIS);
    }

    private void onNoTrackReceived() {
        cancelTrackLoading();
        dispatchTrack(null);
        scheduleLoading(null);
    }

    private void saveLastRequestTime() {

        mLastRequestTimeMs = mTimeProvider.getTimeMs();

        mRepository.saveLastRequestTimeMs(mLastRequestTimeMs);
    }

    private void scheduleLoading(@Nullable Song song) {
        final long nowMs = mTimeProvider.getTimeMs();

        final long scheduledDelayMs;

        // Songs built by toTrack carry UNKNOWN_TIME as duration, so only songs with both values
        // set take this branch.
        if (song != null && song.getDuration() != UNKNOWN_TIME && song.getPlayedAt() != UNKNOWN_TIME) {
            final long endTimeMs = song.getPlayedAt() + song.getDuration();

            final boolean expired = nowMs >= endTimeMs;

            // Example: played at 100000 with duration 180000 and now at 250000 gives 280000 -
            // 250000 = 30000 ms.
            scheduledDelayMs = expired ? 0L : endTimeMs - nowMs;
        } else {
            final long sinceLastRequestMs = mLastRequestTimeMs == UNKNOWN_TIME
                    ? Long.MAX_VALUE
                    : mTimeProvider.getTimeMs() - mLastRequestTimeMs;

            // Example: last request 8 s ago gives 20000 - 8000 = 12000 ms; throttling then adds
            // nothing, since 5000 - 8000 is below zero.
            scheduledDelayMs = Math.max(EXPIRATION_TIME_MILLIS - sinceLastRequestMs, 0L);
        }

        loadSongWithThrottling(scheduledDelayMs);
    }

    @NonNull
    private Song toTrack(@NonNull RadioPlaylistItem item) {
        Assertions.throwIfNull(item);

        final ru.vellanix.apps.ultima.model.entity.radiotoolkit.Song song = item.getSong();

        final String artist = song == null ? null : song.getArtist();
        final String title = song == null ? null : song.getTitle();
        // A missing song gives a null artist and title; a missing timestamp gives UNKNOWN_TIME.
        final long timestamp = item.getTimestamp() == null
                ? UNKNOWN_TIME
                : item.getTimestamp().getTime();

        return new Song(artist, title, UNKNOWN_TIME, timestamp);
    }

    public void forceUpdate() {
        loadSongWithThrottling(0L);
    }

    public void start() {
        // Bases the first delay on the song restored in the constructor, if any.
        scheduleLoading(mCurrentSong);
    }

    public void stop() {
        // Drops any pending or running load and its result; a later start() resumes polling.
        cancelTrackLoading();
    }

    interface Listener {
        void onSongChanged(@Nullable Song song);
}
}
