/*
 * Source of radio playlist entries: the item playing now, a stream of recent items, and a
 * Completable that refreshes that stream.
 */
package ru.vellanix.apps.ultima.providers;

import android.support.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.List;

import ru.vellanix.apps.ultima.model.entity.radiotoolkit.RadioPlaylistItem;

public interface RadioPlaylistProvider {

    @NonNull
    Maybe<RadioPlaylistItem> currentItem();

    @NonNull
    Flowable<List<RadioPlaylistItem>> lastItems();

    @NonNull
    Completable updateLastItems();
}
