package ru.vellanix.apps.ultima.providers.favorites;

import android.support.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.Flowable;

import java.util.List;

import ru.vellanix.apps.ultima.model.entity.radiotoolkit.RadioPlaylistItem;

/**
 * Callers see changes only through items(). addItem and removeItem return no data of their own.
 */
public interface FavouritesProvider {

    /**
     * @return - Persistent Flowable with favourite tracks items
     */
    @NonNull
    Flowable<List<RadioPlaylistItem>> items();

    @NonNull
    Completable addItem(@NonNull RadioPlaylistItem radioPlaylistItem);

    /**
     * Fails with NoSuchElementException if no such item
     */
    @NonNull
    Completable removeItem(@NonNull RadioPlaylistItem radioPlaylistItem);
}
