package ru.vellanix.apps.ultima.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Single;

import ru.vellanix.apps.ultima.model.entity.radiotoolkit.RadioPlaylistItem;

/**
 * Abstraction over fetching a playlist's items by id, with optional offset and count, returned as
 * a single asynchronous result.
 */
public interface RadioToolkitClient {
	@NonNull
	Single<RadioPlaylistItem[]> playlist(@NonNull String id, @Nullable Integer offset, @Nullable Integer count);
}
