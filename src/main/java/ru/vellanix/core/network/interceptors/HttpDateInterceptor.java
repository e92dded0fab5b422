/*
 * Passes each request down the chain and, when the response has a network part, reads its Date
 * header and hands that time to the ServerTimeProvider so later reads follow the server clock. The
 * response is returned unchanged, and a missing, unparsable or non-positive date leaves the stored
 * time as it was.
 */
package ru.vellanix.core.network.interceptors;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.internal.http.HttpDate;

import ru.vellanix.core.time.ServerTimeProvider;
import ru.vellanix.core.util.Assertions;

/**
 * <p> Interceptor that sets dateprovider in server time </p>
 */
public final class HttpDateInterceptor implements Interceptor {

    private static final String DATE_HEADER = "Date";

    private final ServerTimeProvider mServerTimeProvider;

    public HttpDateInterceptor(@NonNull final ServerTimeProvider serverTimeProvider) {
        Assertions.throwIfNull(serverTimeProvider);
        mServerTimeProvider = serverTimeProvider;
    }

    @Override
    public Response intercept(@NonNull final Chain chain) throws IOException {

        final Response response = chain.proceed(chain.request());
        // A response served only from cache has no network response and carries the Date stored
        // with the cached entry, so only responses with a network part update the time.
        if (response.cacheResponse() == null || response.networkResponse() != null) {
            final String date = response.header(DATE_HEADER);
            if (date != null) {
                // HttpDate.parse returns null for a value it cannot parse, so a malformed header
                // is skipped instead of throwing.
                final Date serverDate = HttpDate.parse(date);
                if (serverDate != null) {
                    final long dateTime = serverDate.getTime();
                    // Zero or negative epoch times are ignored.
                    if (dateTime > 0) {
                        mServerTimeProvider.setServerTime(dateTime, TimeUnit.MILLISECONDS);
                    }
                }
            }
        }

        return response;
    }
}
