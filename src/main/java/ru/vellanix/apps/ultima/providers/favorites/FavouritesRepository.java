/*
 * Keeps favourite tracks in the Room database and pushes the full list to subscribers through a
 * relay that holds the latest snapshot. Each add or remove converts the RadioPlaylistItem to a
 * stored row, writes it, re-reads every row and publishes the new list, all while holding the
 * relay's lock. The lock keeps writes and their emitted snapshots in the same order. Nothing is
 * read until the first subscription to items() triggers the initial load. The returned
 * Completables, and the first subscription, do their work on the subscribing thread and block on
 * database reads.
 */
package ru.vellanix.apps.ultima.providers.favorites;

import android.arch.persistence.room.Room;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.vellanix.apps.ultima.model.entity.radiotoolkit.RadioPlaylistItem;
import ru.vellanix.apps.ultima.model.entity.radiotoolkit.Song;
import ru.vellanix.core.time.TimeProvider;
import ru.vellanix.core.util.Assertions;

public final class FavouritesRepository implements FavouritesProvider {

    private static final String DB_NAME = "favourites-database";

    /**
     * Replays the last published list to each new subscriber; it stays empty until the first load
     * or write.
     */
    private final BehaviorRelay<List<RadioPlaylistItem>> mItemsRelay = BehaviorRelay.create();
    /**
     * Set by the first subscription, so the initial database read happens once rather than once
     * per subscriber.
     */
    private final AtomicBoolean mRelayInitialized = new AtomicBoolean(false);
    private final FavouritesDatabase mFavouritesDatabase;
    private final TimeProvider mTimeProvider;

    public FavouritesRepository(@NonNull Context context, @NonNull TimeProvider timeProvider) {
        Assertions.throwIfNull(context, timeProvider);
        // Room builds the database object here; the SQLite file itself is opened on first access.
        mFavouritesDatabase = Room.databaseBuilder(context, FavouritesDatabase.class, DB_NAME).build();
        mTimeProvider = timeProvider;
    }

    @NonNull
    private List<RadioPlaylistItem> getItems() {
        // Reads every stored row and converts it synchronously; blockingGet holds the calling
        // thread until the whole list is built.
        return Observable.fromIterable(mFavouritesDatabase.favouritePlaylistItemsDao().getFavouritePlaylistItems())
                .map(FavouritesRepository::toRadioPlaylistItem)
                .toList()
                .blockingGet();
    }

    private void publishItems() {
        // Every caller holds the lock on mItemsRelay, so a snapshot is never published out of
        // order with the write that produced it.
        mItemsRelay.accept(getItems());
    }

    @NonNull
    private FavouritePlaylistItem toFavouritePlaylistItem(@NonNull RadioPlaylistItem radioPlaylistItem) {
        Assertions.throwIfNull(radioPlaylistItem);

        Song song = radioPlaylistItem.getSong();
        String artist = song == null ? null : song.getArtist();
        String title = song == null ? null : song.getTitle();

        // A missing air time is stored as 0, so it reads back as the epoch Date rather than null;
        // favouriteTimestamp is set to the current time on every conversion, removals included.
        long airTimestamp = radioPlaylistItem.getTimestamp() == null ? 0 :radioPlaylistItem.getTimestamp().getTime();

        return new FavouritePlaylistItem(radioPlaylistItem.getPlayedSongId(),
                airTimestamp,
                mTimeProvider.getTimeMs(),
                artist,
                title);
    }

    @NonNull
    private static RadioPlaylistItem toRadioPlaylistItem(@NonNull FavouritePlaylistItem favouritePlaylistItem) {
        Assertions.throwIfNull(favouritePlaylistItem);
        Date airTime = new Date(favouritePlaylistItem.getAirTimestamp());
        Song song = new Song(favouritePlaylistItem.getArtist(), favouritePlaylistItem.getTitle());
        return new RadioPlaylistItem(favouritePlaylistItem.getPlayedSongId(), airTime, song);
    }

    @NonNull
    @Override
    public Completable addItem(@NonNull RadioPlaylistItem item) {
        Log.d("PLAYLIST", "addItem");
        // Nothing runs until the Completable is subscribed; the insert and the republish then
        // happen on the subscribing thread.
        return Completable.fromAction(() -> {
            synchronized (mItemsRelay) {
                mFavouritesDatabase.favouritePlaylistItemsDao().insert(toFavouritePlaylistItem(item));
                publishItems();
            }
        });
    }

    public void close() {
        mFavouritesDatabase.close();
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    @NonNull
    @Override
    public Flowable<List<RadioPlaylistItem>> items() {
        return mItemsRelay.toFlowable(BackpressureStrategy.LATEST)
                .doOnSubscribe(subscription -> {
                    // Init relay by first published data
                    if (!mRelayInitialized.getAndSet(true)) {
                        // getAndSet lets only the first subscriber trigger the load; later
                        // subscribers receive the relay's replayed or next value.
                        synchronized (mItemsRelay) {
                            publishItems();
                        }
                    }
                });
    }

    @NonNull
    @Override
    public Completable removeItem(@NonNull RadioPlaylistItem radioPlaylistItem) {
        return Completable.fromAction(() -> {
            synchronized (mItemsRelay) {
                int deleted =  mFavouritesDatabase.favouritePlaylistItemsDao().delete(toFavouritePlaylistItem(radioPlaylistItem));
                // Zero deleted rows means the item was not stored, so the Completable fails with
                // NoSuchElementException and no list is republished.
                if (deleted <= 0) {
                    throw new NoSuchElementException();
                }
                publishItems();
            }
        });
    }
}
