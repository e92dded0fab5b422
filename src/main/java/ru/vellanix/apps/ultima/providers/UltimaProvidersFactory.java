/*
 * Lazily builds and caches the app's services, with one factory per application context.
 * getInstance keeps the factories in a WeakHashMap keyed by application context. Each getter then
 * creates its service on first use and stores it in its own AtomicReference, locking on that
 * reference. Services reach each other through these getters: the art manager needs the iTunes
 * provider, which needs the HTTP client, and RadioToolkitClient and the playlist provider also
 * build on that client. The playlist and favourites providers are held only weakly, so a new one
 * is built after callers drop the old one.
 */
package ru.vellanix.apps.ultima.providers;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

import ru.vellanix.apps.ultima.api.RadioToolkitClient;
import ru.vellanix.apps.ultima.api.network.EmptyApiErrorParser;
import ru.vellanix.apps.ultima.api.network.RetrofitRadioToolkitClient;
import ru.vellanix.apps.ultima.model.util.GsonFactory;
import ru.vellanix.apps.ultima.network.UltimaHttpClientFactory;
import ru.vellanix.apps.ultima.providers.art.ArtManager;
import ru.vellanix.apps.ultima.providers.art.ITunesClient;
import ru.vellanix.apps.ultima.providers.art.UltimaArtManager;
import ru.vellanix.apps.ultima.providers.favorites.FavouritesProvider;
import ru.vellanix.apps.ultima.providers.favorites.FavouritesRepository;
import ru.vellanix.apps.ultima.providers.itunes.ItunesProvider;
import ru.vellanix.apps.ultima.providers.itunes.UltimaItunesProvider;
import ru.vellanix.core.time.ServerTimeProvider;
import ru.vellanix.core.time.TimeProvider;
import ru.vellanix.core.util.Assertions;
import ru.vellanix.core.util.function.Supplier;

public final class UltimaProvidersFactory implements ProvidersFactory {

    /**
     * Maps each application context to its factory; it is read and written only while synchronized
     * on the map itself.
     */
    private static WeakHashMap<Context, ProvidersFactory> INSTANCES = new WeakHashMap<>();

    @NonNull
    private final Context mContext;

    /**
     * Shared by the iTunes provider and RadioToolkitClient, so both use one OkHttpClient.
     */
    private final AtomicReference<OkHttpClient> mHttpClientRef = new AtomicReference<>();

    private final AtomicReference<RadioToolkitClient> mRadioToolkitClientRef = new AtomicReference<>();
    private final AtomicReference<WeakReference<RadioPlaylistProvider>> mPlaylistProviderRef = new AtomicReference<>();
    private final AtomicReference<ArtManager> mArtManagerRef = new AtomicReference<>();

    private final AtomicReference<ItunesProvider> mItunesProviderRef = new AtomicReference<>();

    private final AtomicReference<WeakReference<FavouritesProvider>> mFavouritesProviderRef = new AtomicReference<>();

    private UltimaProvidersFactory(@NonNull Context context) {
        mContext = context;
    }

    @NonNull
    private ArtManager createArtManager() {
        // Runs inside getArtManager's lock and takes the iTunes provider's lock and then the HTTP
        // client's lock, in that order.
        ItunesProvider itunesProvider = getItunesProvider();
        List providers = Collections.singletonList(new ITunesClient(itunesProvider));
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Images are sized to the shorter screen side, so a 1080 x 1920 display gives 1080 in
        // either orientation.
        int imageSize = Math.min(metrics.widthPixels, metrics.heightPixels);
        return new UltimaArtManager(providers, imageSize);
    }

    @NonNull
    private FavouritesProvider createFavouritesProvider() {
        return new FavouritesRepository(mContext, getTimeProvider());
    }

    @NonNull
    private ItunesProvider createItunesProvider() {
        OkHttpClient httpClient = getHttpClient();
        // The supplier reads the configuration each time it is called, so the provider follows
        // later language changes. From API 24 it takes the first entry of the LocaleList, the
        // user's top preference; before that it uses the single deprecated locale field.
        Supplier<Locale> localeSupplier = () -> {
            Configuration conf = mContext.getResources().getConfiguration();
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = conf.getLocales();
                locale = localeList.get(0);
            } else {
                //noinspection deprecation
                locale = conf.locale;
            }
            return locale;
        };
        return new UltimaItunesProvider(httpClient, localeSupplier);
    }

    @NonNull
    private RadioPlaylistProvider createPlaylistProvider() {
        return new UltimaRadioPlaylistProvider(getRadioToolkitClient());
    }

    @NonNull
    private RadioToolkitClient createRadioToolkitClient() {
        OkHttpClient httpClient = getHttpClient();
        Gson gson = GsonFactory.create();
        EmptyApiErrorParser apiErrorParser = new EmptyApiErrorParser();

        return new RetrofitRadioToolkitClient(httpClient, gson, apiErrorParser, mContext);
    }

    @NonNull
    public static ProvidersFactory getInstance(@NonNull Context context) {
        Assertions.throwIfNull(context);
        // Keys on the application context, so calls from different Activities of one process share
        // one factory. Lookup and insertion run in one synchronized block, so two threads cannot
        // create two factories.
        Context applicationContext = context.getApplicationContext();
        synchronized (INSTANCES) {
            ProvidersFactory instance = INSTANCES.get(applicationContext);
            if (instance == null) {
                instance = new UltimaProvidersFactory(applicationContext);
                INSTANCES.put(applicationContext, instance);
            }
            return instance;
        }
    }

    private static <T> T getOrInit(@NonNull AtomicReference<T> ref, @NonNull Supplier<T> initializer) {
        // The check and the creation both run under the lock on ref, so the initializer runs at
        // most once per ref as long as it returns non-null. A null result is not cached and is
        // retried on the next call. Every call takes the lock, even after the value exists.
        Assertions.throwIfNull(ref, initializer);
        synchronized (ref) {
            T instance = ref.get();
            if (instance == null) {
                instance = initializer.get();
                ref.set(instance);
            }
            return instance;
        }
    }

    @Override
    @NonNull
    public ArtManager getArtManager() {
        return getOrInit(mArtManagerRef, this::createArtManager);
    }

    @Override
    @NonNull
    public FavouritesProvider getFavouritesProvider() {
        // A new FavouritesRepository is built only after the previous one has been garbage
        // collected; callers holding one at the same time get the same object.
        synchronized (mFavouritesProviderRef) {
            WeakReference<FavouritesProvider> favProviderRef = mFavouritesProviderRef.get();
            FavouritesProvider provider = favProviderRef == null ? null : favProviderRef.get();
            if (provider == null) {
                provider = createFavouritesProvider();
                favProviderRef = new WeakReference<>(provider);
                mFavouritesProviderRef.set(favProviderRef);
            }
            return provider;
        }
    }

    @Override
    @NonNull
    public OkHttpClient getHttpClient() {
        return getOrInit(mHttpClientRef, () -> UltimaHttpClientFactory.createHttpClient(mContext));
    }

    @Override
    @NonNull
    public ItunesProvider getItunesProvider() {
        return getOrInit(mItunesProviderRef, this::createItunesProvider);
    }

    @Override
    @NonNull
    public RadioPlaylistProvider getRadioPlaylistProvider() {
        // Works like getFavouritesProvider. A rebuilt playlist provider starts with an empty cache
        // and a relay that holds no value.
        synchronized (mPlaylistProviderRef) {
            WeakReference<RadioPlaylistProvider> providerRef = mPlaylistProviderRef.get();
            RadioPlaylistProvider provider = providerRef == null ? null : providerRef.get();
            if (provider == null) {
                provider = createPlaylistProvider();
                providerRef = new WeakReference<>(provider);
                mPlaylistProviderRef.set(providerRef);
            }
            return provider;
        }
    }

    @Override
    @NonNull
    public RadioToolkitClient getRadioToolkitClient() {
        return getOrInit(mRadioToolkitClientRef, this::createRadioToolkitClient);
    }

    @Override
    @NonNull
    public TimeProvider getTimeProvider() {
        // Not cached here: each call returns whatever ServerTimeProvider.getInstance returns.
        return ServerTimeProvider.getInstance();
    }
}
