package ru.vellanix.apps.ultima.network;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import ru.vellanix.core.network.interceptors.HttpDateInterceptor;
import ru.vellanix.core.network.interceptors.retry.RetryInterceptor;
import ru.vellanix.core.time.ServerTimeProvider;
import ru.vellanix.core.util.Assertions;
import ru.vellanix.core.util.throwables.Impossibru;

/**
 * Builds the OkHttp client that the app's network clients share.
 */
public final class UltimaHttpClientFactory {

    private static final String CACHE_DIR_NAME = "http";
    private static final long CACHE_SIZE_BYTES = 10L * 1024 * 1024; // 10 MB

    private UltimaHttpClientFactory() {
        throw new Impossibru();
    }

    /**
     * The client keeps an HTTP cache in the context's cache directory. Every response that reached
     * the network sets the server time of ServerTimeProvider.getInstance() from its Date header,
     * and a request that fails with an IOException is retried by the default retry policy.
     */
    @NonNull
    public static OkHttpClient createHttpClient(@NonNull Context context) {
        Assertions.throwIfNull(context);
        final Cache cache = new Cache(new File(context.getCacheDir(), CACHE_DIR_NAME), CACHE_SIZE_BYTES);
        return new OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(new HttpDateInterceptor(ServerTimeProvider.getInstance()))
                .addInterceptor(new RetryInterceptor())
                .build();
    }
}
