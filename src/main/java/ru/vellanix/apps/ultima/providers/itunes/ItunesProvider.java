/*
 * Contract for looking up iTunes items by optional artist, title and album text, delivered as a
 * Single.
 */
package ru.vellanix.apps.ultima.providers.itunes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Single;

import ru.vellanix.apps.ultima.model.entity.itunes.ITunesItem;

public interface ItunesProvider {
	@NonNull
	Single<ITunesItem[]> search(@Nullable String artist,@Nullable String title, @Nullable String album);
}
