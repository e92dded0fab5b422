/*
 * Keeps a newest-first cache of up to 100 played songs for one fixed station and publishes it
 * through a relay. updateLastItems fetches only what is new. With an empty cache it takes the
 * server's default first page. Otherwise it pages back until it reaches the cached head item, then
 * appends the old cache, drops duplicate song ids and caps the list. The semaphore lets only one
 * update at a time read and rewrite mItems. currentItem queries the server directly and leaves the
 * cache alone.
 */
package ru.vellanix.apps.ultima.providers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

import ru.vellanix.apps.ultima.api.RadioToolkitClient;
import ru.vellanix.apps.ultima.model.entity.radiotoolkit.RadioPlaylistItem;
import ru.vellanix.core.util.ArraysCompat;
import ru.vellanix.core.util.Assertions;

public final class UltimaRadioPlaylistProvider implements RadioPlaylistProvider {

    /**
     * Station id sent with every playlist request.
     */
    private static final String RADIO_ID = "596f10ac9611400008869ce1";
    private static final int MAX_ITEMS = 100;
    /**
     * Pages of 20 give MAX_ITEMS / ITEMS_PER_PAGE + 1 = 6 pages at offsets 0 to 100, so up to 120
     * items can be fetched before take(100) trims them.
     */
    private static final int ITEMS_PER_PAGE = 20;

    /**
     * Newest-first cache that is read and replaced only inside updateLastItems while mLock is
     * held.
     */
    private final List<RadioPlaylistItem> mItems = new ArrayList<>();
    private final BehaviorRelay<List<RadioPlaylistItem>> mLastItemsRelay = BehaviorRelay.create();
    private final Semaphore mLock = new Semaphore(1);

    private final RadioToolkitClient mRadioToolkitClient;

    public UltimaRadioPlaylistProvider(@NonNull RadioToolkitClient radioToolkitClient) {
        Assertions.throwIfNull(radioToolkitClient);
        mRadioToolkitClient = radioToolkitClient;
    }

    private void addToCache(@NonNull List<RadioPlaylistItem> items) {
        mItems.clear();
        mItems.addAll(items);
    }

    @NonNull
    private Observable<RadioPlaylistItem> initialItems() {
        return mRadioToolkitClient.playlist(RADIO_ID, null, null)
            .flatMapObservable(Observable::fromArray);
    }

    @NonNull
    private Observable<RadioPlaylistItem> itemsNewerThan(@NonNull RadioPlaylistItem ourFirstItem) {
        Assertions.throwIfNull(ourFirstItem);
        long ourFirstItemId = ourFirstItem.getPlayedSongId();
        long ourFirstItemTimestamp = timestampToTime(ourFirstItem.getTimestamp());
        // Pages are fetched in order, and takeWhile stops at the first item that is the cached
        // head or older than it; after that no further page is requested. For example, with a
        // cached head id 42 at 12:00, a page of 50 (12:10), 47 (12:05) and 42 yields 50 and 47.
        return Observable.range(0, MAX_ITEMS / ITEMS_PER_PAGE + 1)
            .concatMap(page -> mRadioToolkitClient.playlist(RADIO_ID, page * ITEMS_PER_PAGE, ITEMS_PER_PAGE).toObservable())
            .flatMap(Observable::fromArray)
            .takeWhile(item -> item.getPlayedSongId() != ourFirstItemId && ourFirstItemTimestamp <= timestampToTime(item.getTimestamp()))
            .distinct(RadioPlaylistItem::getPlayedSongId)
            .take(MAX_ITEMS);
    }

    @NonNull
    private Observable<RadioPlaylistItem> newItems() {
        // defer checks the cache at subscription, which is after the lock is taken, not when
        // updateLastItems is called.
        return Observable.defer(() -> mItems.isEmpty()
            ? initialItems()
            : itemsNewerThan(mItems.get(0)));
    }

    private static long timestampToTime(@Nullable Date date) {
        // A missing timestamp counts as 0, the epoch.
        return date == null ? 0 : date.getTime();
    }

    @Override
    @NonNull
    public Maybe<RadioPlaylistItem> currentItem() {
        // Asks for one item; an empty array makes the Maybe complete without a value.
        return mRadioToolkitClient.playlist(RADIO_ID, null, 1)
            .filter(ArraysCompat::isNotEmpty)
            .map(arr -> arr[0]);
    }

    @Override
    @NonNull
    public Flowable<List<RadioPlaylistItem>> lastItems() {
        // Replays the latest list to new subscribers; a slow subscriber skips straight to the
        // newest list.
        return mLastItemsRelay.toFlowable(BackpressureStrategy.LATEST);
    }

    @Override
    @NonNull
    public Completable updateLastItems() {
        // New items come before cached ones, then duplicates by song id are removed and the list
        // is capped at 100, keeping it newest-first. The cache is written before the lock is
        // released. On error or disposal neither cache nor relay changes, and using releases the
        // lock only when it was acquired.
        return Single.using(() -> {
                // Blocks the subscribing thread until a running update releases the single permit.
                mLock.acquire();
                return mLock;
            }, lock -> newItems()
            .concatWith(Observable.fromIterable(mItems))
            .distinct(RadioPlaylistItem::getPlayedSongId)
            .take(MAX_ITEMS)
            .toList()
            .doOnSuccess(items -> addToCache(items)), Semaphore::release)
            .doOnSuccess(mLastItemsRelay::accept)
            .toCompletable();
    }
}
