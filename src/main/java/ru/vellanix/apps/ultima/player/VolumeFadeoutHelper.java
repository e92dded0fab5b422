package ru.vellanix.apps.ultima.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.vellanix.core.util.Assertions;

/**
 * Lowers a playable's volume in steps down to zero, then runs a callback. Steps run on the main
 * thread.
 */
final class VolumeFadeoutHelper {

    /**
     * Time between two volume steps.
     */
    private static final long STEP_MILLIS = 100;

    private final PlaybackManager.Playable mPlayable;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private float mStartVolume;
    private long mStartTimeMs;
    private long mDurationMs;
    @Nullable
    private Runnable mOnFadedOut;

    private final Runnable mStep = new Runnable() {

        @Override
        public void run() {
            final long elapsedMs = SystemClock.uptimeMillis() - mStartTimeMs;
            if (elapsedMs >= mDurationMs) {
                mPlayable.setVolume(0f);
                final Runnable onFadedOut = mOnFadedOut;
                mOnFadedOut = null;
                if (onFadedOut != null) {
                    onFadedOut.run();
                }
            } else {
                // Linear: half the time gone leaves half the start volume.
                mPlayable.setVolume(mStartVolume * (1f - (float) elapsedMs / mDurationMs));
                mHandler.postDelayed(this, Math.min(STEP_MILLIS, mDurationMs - elapsedMs));
            }
        }
    };

    VolumeFadeoutHelper(@NonNull PlaybackManager.Playable playable) {
        Assertions.throwIfNull(playable);
        mPlayable = playable;
    }

    /**
     * Starts fading from the playable's current volume; a fade already running is replaced by this
     * one. A duration of 0 or less fades out at once.
     *
     * @param durationMs  time to reach zero volume, in milliseconds.
     * @param onFadedOut  run once the volume is zero, unless cancelled before.
     */
    void fadeout(int durationMs, @NonNull Runnable onFadedOut) {
        Assertions.throwIfNull(onFadedOut);
        mHandler.removeCallbacks(mStep);
        mStartVolume = mPlayable.getVolume();
        mStartTimeMs = SystemClock.uptimeMillis();
        mDurationMs = Math.max(0, durationMs);
        mOnFadedOut = onFadedOut;
        mStep.run();
    }

    /**
     * Stops the fade where it is; the callback is not run. The volume is left as it is.
     */
    void cancel() {
        mHandler.removeCallbacks(mStep);
        mOnFadedOut = null;
    }
}
