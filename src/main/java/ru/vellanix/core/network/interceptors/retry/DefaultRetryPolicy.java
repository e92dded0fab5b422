/*
 * Retry policy that allows up to three retries of every IOException, with waits that double from
 * 250 ms.
 */
package ru.vellanix.core.network.interceptors.retry;

import android.support.annotation.NonNull;

import java.io.IOException;

import okhttp3.Request;

public final class DefaultRetryPolicy implements RetryInterceptor.RetryPolicy {

    private static final int RETRY_COUNT = 3;
    private static final long START_DELAY_MS = 250; // 250 ms

    @Override
    public long getMaxRetries() {
        return RETRY_COUNT;
    }

    @Override
    public long getRetryDelayMs(final long retryCount) {
        // RetryInterceptor passes counts starting at 1, so retries 1, 2 and 3 wait 250, 500 and
        // 1000 ms.
        return (long) Math.pow(2, retryCount - 1) * START_DELAY_MS;
    }

    @SuppressWarnings("UnusedParameters")
    @Override
    public boolean isRecoverableError(@NonNull final IOException error, @NonNull final Request request) {
        return true;
    }
}
