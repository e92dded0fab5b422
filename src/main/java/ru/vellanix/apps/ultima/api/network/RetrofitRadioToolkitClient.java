/*
 * Network implementation of the playlist client: the constructor builds a Retrofit instance once,
 * and the request method delegates to the generated API proxy.
 */
package ru.vellanix.apps.ultima.api.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import io.reactivex.Single;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.vellanix.apps.ultima.R;
import ru.vellanix.apps.ultima.api.RadioToolkitClient;
import ru.vellanix.apps.ultima.model.entity.radiotoolkit.RadioPlaylistItem;
import ru.vellanix.core.util.Assertions;
import ru.vellanix.core.util.retrofit.ApiErrorParser;
import ru.vellanix.core.util.retrofit.RxJavaErrorHandlingCallAdapterFactory;

public final class RetrofitRadioToolkitClient implements RadioToolkitClient {
	private final RadioToolkitApi mApi;

	public RetrofitRadioToolkitClient(@NonNull OkHttpClient httpClient, @NonNull Gson gson, @NonNull ApiErrorParser<?> errorParser, Context context) {
		// The context is used right away to read the base URL, so it must not be null either.
		Assertions.throwIfNull(httpClient, gson, errorParser);

		// Gson converts response bodies into RadioPlaylistItem arrays.
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(context.getString(R.string.RADIO_TOOLKIT_SERVER_URL))
				.addConverterFactory(GsonConverterFactory.create(gson))
				.addCallAdapterFactory(RxJavaErrorHandlingCallAdapterFactory.create(errorParser))
				.client(httpClient)
				.build();
		mApi = retrofit.create(RadioToolkitApi.class);
	}

	@NonNull
	@Override
	public Single<RadioPlaylistItem[]> playlist(@NonNull String playlistId, @Nullable Integer offset, @Nullable Integer count) {
		// An empty id is rejected before any request is made; a null offset or count is passed
		// through unchanged.
		Assertions.throwIfEmpty(playlistId);
		return mApi.playlist(playlistId, offset, count);
	}
}
