package ru.vellanix.apps.ultima.player;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import ru.vellanix.core.util.Assertions;

/**
 * Service side of the sleep timer: at the scheduled time playback fades out and pauses. One time
 * at most is scheduled; scheduling again replaces it.
 */
public final class PlayerSleepTimer {

    /**
     * How long the volume takes to fade out at the sleep time.
     */
    private static final int FADEOUT_DURATION_MS = (int) TimeUnit.SECONDS.toMillis(10);

    private final PlaybackManager mPlaybackManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Nullable
    private Date mSleepTime;

    private final Runnable mSleepRunnable = new Runnable() {

        @Override
        public void run() {
            // Cleared first: once the time has come the timer reads as unset.
            mSleepTime = null;
            mPlaybackManager.pauseWithFadeout(FADEOUT_DURATION_MS);
        }
    };

    PlayerSleepTimer(@NonNull PlaybackManager playbackManager) {
        Assertions.throwIfNull(playbackManager);
        mPlaybackManager = playbackManager;
    }

    /**
     * @return the scheduled time, or null when no sleep is scheduled.
     */
    @Nullable
    public Date getSleepTime() {
        return mSleepTime == null ? null : new Date(mSleepTime.getTime());
    }

    /**
     * A time already past puts playback to sleep right away.
     */
    public void scheduleSleep(@NonNull Date date) {
        Assertions.throwIfNull(date);
        mHandler.removeCallbacks(mSleepRunnable);
        mSleepTime = new Date(date.getTime());
        final long delayMs = Math.max(0L, date.getTime() - System.currentTimeMillis());
        mHandler.postDelayed(mSleepRunnable, delayMs);
    }

    public void unscheduleSleep() {
        mHandler.removeCallbacks(mSleepRunnable);
        mSleepTime = null;
    }

    /**
     * Must be called when the service goes away.
     */
    public void release() {
        unscheduleSleep();
    }
}
