package ru.vellanix.apps.ultima.providers.itunes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.vellanix.apps.ultima.model.entity.itunes.ITunesSearchResult;

interface ITunesApi {

	/**
	 * The iTunes Search API: term, entity ("song" or "album") and country select the results. The
	 * term comes from ItunesProviderUtils.prepareQuery with its words already joined by "+", so it
	 * is sent as encoded. The artist, title and album it was made from go along as their own query
	 * values, which the API does not use; Retrofit leaves null ones out.
	 */
	@GET("/search")
	Single<ITunesSearchResult> search(@Query(value = "term", encoded = true) @NonNull String term,
	                                  @Query("artist") @Nullable String artist,
	                                  @Query("title") @Nullable String title,
	                                  @Query("album") @Nullable String album,
	                                  @Query("entity") @NonNull String entity,
	                                  @Query("country") @NonNull String country);
}
