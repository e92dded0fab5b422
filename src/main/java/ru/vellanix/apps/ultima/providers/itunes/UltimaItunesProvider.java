/*
 * Searches the iTunes API through Retrofit, sending a cleaned query, an entity type and a
 * two-letter country taken from the current locale. search builds an album query when an album is
 * given, and otherwise a song query from artist and title. It skips the network entirely when the
 * cleaned key is empty. Responses are parsed with Gson and unwrapped to their results array.
 */
package ru.vellanix.apps.ultima.providers.itunes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import io.reactivex.Single;

import java.util.Locale;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.vellanix.apps.ultima.model.entity.itunes.ITunesItem;
import ru.vellanix.apps.ultima.model.entity.itunes.ITunesSearchResult;
import ru.vellanix.core.util.Assertions;
import ru.vellanix.core.util.function.Supplier;

public final class UltimaItunesProvider implements ItunesProvider {

	/**
	 * Only two-letter region codes are used. Others, such as an empty code or a numeric region
	 * like "419", fall back to DEFAULT_COUNTRY.
	 */
	private static final int COUNTRY_LEN = 2;

	private static final String DEFAULT_COUNTRY = "ru";

	/**
	 * Read on each search, so a locale change applies to the next request.
	 */
	private final Supplier<Locale> mLocaleSupplier;

	private final ITunesApi mITunesApi;

	public UltimaItunesProvider(@NonNull OkHttpClient okHttpClient, @NonNull Supplier<Locale> localeSupplier) {
		Assertions.throwIfNull(okHttpClient, localeSupplier);
		mLocaleSupplier = localeSupplier;

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("https://itunes.apple.com")
				.addConverterFactory(GsonConverterFactory.create(ItunesProviderUtils.createGson()))
				.client(okHttpClient)
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.build();
		mITunesApi = retrofit.create(ITunesApi.class);
	}

	@Nullable
	private static String createKey(@Nullable CharSequence artist, @Nullable CharSequence songTitle, @Nullable CharSequence albumTitle) {
		String key;

		// A non-empty album replaces the song title in the key: artist "Foo", title "Bar" and
		// album "Baz Qux" give "Foo+Baz+Qux".
		if (!TextUtils.isEmpty(albumTitle)) {
			key = ItunesProviderUtils.prepareQuery(artist, albumTitle);
		} else {
			key = ItunesProviderUtils.prepareQuery(artist, songTitle);
		}

		return key;
	}

	private String getCountry() {
 		String country = DEFAULT_COUNTRY;

		Locale locale = mLocaleSupplier.get();

		if (locale != null) {
			// Locale("en", "US") yields "US", while Locale("es", "419") yields "419", whose length
			// of 3 keeps the default.
			String territory = locale.getCountry();
			if (territory != null && territory.length() == COUNTRY_LEN) {
				country = territory;
			}
		}

		return country;
	}

	@Nullable
	@Override
	public Single<ITunesItem[]> search(@Nullable String artist, @Nullable String title, @Nullable String album) {
		String country = getCountry();
		boolean isAlbumSearch = !TextUtils.isEmpty(album);
		String key = createKey(artist, title, album);
		// An empty key, for example all inputs null or only punctuation such as "!!!", returns an
		// empty array without making a request.
		if (TextUtils.isEmpty(key)) {
			return Single.just(new ITunesItem[0]);
		}
		// The entity follows the album check above, so album searches and song searches ask for
		// different result kinds.
		String entity = isAlbumSearch ? "album" : "song";

		return mITunesApi.search(key, artist, title, album, entity, country)
				.map(ITunesSearchResult::getResults)
				;
	}
}
