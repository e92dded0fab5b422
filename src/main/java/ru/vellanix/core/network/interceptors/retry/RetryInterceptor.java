/*
 * Re-sends a request through the rest of the OkHttp chain when it fails with an IOException, as
 * long as the RetryPolicy allows it. The policy sets the retry limit, decides whether a given
 * error is worth retrying and says how long to block the calling thread before each new attempt.
 * The no-argument constructor uses DefaultRetryPolicy.
 */
package ru.vellanix.core.network.interceptors.retry;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("WeakerAccess")
public final class RetryInterceptor implements Interceptor {

    public interface RetryPolicy {
        /**
         * Maximum retry attempts
         *
         * @return maximum retry count
         */
        long getMaxRetries();

        /**
         * Delay period before the next read attempt
         *
         * @param retryCount current retry count
         */
        long getRetryDelayMs(long retryCount);

        /**
         * Should we retry operation
         */
        boolean isRecoverableError(@NonNull IOException error, @NonNull Request request);
    }

    private final RetryPolicy mRetryPolicy;

    public RetryInterceptor() {
        this(new DefaultRetryPolicy());
    }

    public RetryInterceptor(@NonNull RetryPolicy policy) {
        mRetryPolicy = policy;
    }

    @Override
    public Response intercept(final @NonNull Chain chain) throws IOException {

        // The limit is read once per intercepted call.
        final long maxRetries = mRetryPolicy.getMaxRetries();
        long retries = 0;
        while (true) {
            try {
                return chain.proceed(chain.request());
            } catch (final IOException error) {
                // With maxRetries 3 a request is tried at most four times, the first call plus
                // three retries, and the last error is rethrown as is; an error the policy rejects
                // is thrown on its first occurrence.
                if (retries >= maxRetries || !mRetryPolicy.isRecoverableError(error, chain.request())) {
                    throw error;
                }
            }

            retries += 1;

            // before the next attempt call the delay policy
            final long retryDelay = mRetryPolicy.getRetryDelayMs(retries);
            if (retryDelay > 0) {
                // A zero or negative delay retries at once; otherwise the thread sleeps, and
                // SystemClock.sleep does not end early on interrupt.
                SystemClock.sleep(retryDelay);
            }
        }
    }
}
