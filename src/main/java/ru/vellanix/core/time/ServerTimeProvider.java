package ru.vellanix.core.time;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Provides server time
 */

public final class ServerTimeProvider implements TimeProvider {

    private static final ServerTimeProvider INSTANCE;

    static {
        INSTANCE = new ServerTimeProvider();
    }

    /**
     * Server time minus elapsedRealtime at the last sync, so device wall-clock changes do not
     * affect it.
     */
    private final AtomicLong mDeltaTimeMillis;

    public ServerTimeProvider() {
        mDeltaTimeMillis = new AtomicLong();
        // Until a server time is set, getTimeMs follows the device clock.
        setServerTime(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    @NonNull
    public static ServerTimeProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public long getTimeMs() {
        return mDeltaTimeMillis.get() + SystemClock.elapsedRealtime();
    }

    /**
     * <p> Stores the offset between the given server time and the elapsed realtime </p>
     *
     * @param time server time
     * @param timeUnit time unit type
     */
    public void setServerTime(final long time, @NonNull final TimeUnit timeUnit) {
        // Example: server time 10000 ms at elapsed 3000 ms stores 7000; at elapsed 5000 getTimeMs
        // returns 12000.
        final long delta = timeUnit.toMillis(time) - SystemClock.elapsedRealtime();
        mDeltaTimeMillis.set(delta);
    }
}
