/*
 * Single access point for the app's shared services: art lookup, HTTP client, radio playlist,
 * favourites, RadioToolkitClient, iTunes lookup and time. Every getter promises a non-null result;
 * whether instances are shared is left to implementations.
 */
package ru.vellanix.apps.ultima.providers;

import android.support.annotation.NonNull;

import okhttp3.OkHttpClient;

import ru.vellanix.apps.ultima.api.RadioToolkitClient;
import ru.vellanix.apps.ultima.providers.art.ArtManager;
import ru.vellanix.apps.ultima.providers.favorites.FavouritesProvider;
import ru.vellanix.apps.ultima.providers.itunes.ItunesProvider;
import ru.vellanix.core.time.TimeProvider;

public interface ProvidersFactory {

    @NonNull
    ArtManager getArtManager();

    @NonNull
    OkHttpClient getHttpClient();

    @NonNull
    RadioPlaylistProvider getRadioPlaylistProvider();

    @NonNull
    FavouritesProvider getFavouritesProvider();

    @NonNull
    RadioToolkitClient getRadioToolkitClient();

    @NonNull
    ItunesProvider getItunesProvider();

    @NonNull
    TimeProvider getTimeProvider();
}
