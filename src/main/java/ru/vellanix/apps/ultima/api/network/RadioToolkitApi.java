/*
 * Retrofit interface for the playlist GET; offset and count go in the query.
 */
package ru.vellanix.apps.ultima.api.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.vellanix.apps.ultima.model.entity.radiotoolkit.RadioPlaylistItem;

interface RadioToolkitApi {

	/**
	 * A leading slash resolves from the host root, so any path in the base URL is dropped.
	 */
	@GET("/playlist/{id}/")
	Single<RadioPlaylistItem[]> playlist(@Path("id") @NonNull String id, @Query("offset") @Nullable Integer offset, @Query("count") @Nullable Integer count);
}
