/*
 * Client side of the player's sleep timer: each method packs a command name and an optional Bundle
 * and sends them with PlayerCommandRouter to the sleep-timer target, where
 * SleepTimerCommandInterperter carries them out. Only getSleepTime waits for a reply. It passes a
 * SleepTimeResultReceiver that wraps the Maybe's emitter. The request is sent inside subscribe, so
 * each subscription makes a new request and nothing is sent before subscribing.
 */
package ru.vellanix.apps.ultima.player.sleeptimer;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.v4.media.session.MediaControllerCompat;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;

import java.util.Date;

import ru.vellanix.apps.ultima.player.PlayerCommandRouter;
import ru.vellanix.core.util.Assertions;

public final class SleepTimer {

    /**
     * All three commands go through this controller.
     */
    private final MediaControllerCompat mMediaController;

    public SleepTimer(@NonNull MediaControllerCompat mediaController) {
        Assertions.throwIfNull(mediaController);
        mMediaController = mediaController;
    }

    /**
     * If at the moment of subscribe sleep timer's not set,
     * then {@link MaybeEmitter#onComplete} is called
     */
    public Maybe<Date> getSleepTime() {
        return Maybe.create(new MaybeOnSubscribe<Date>() {

            @Override
            public void subscribe(MaybeEmitter<Date> emitter) {
                SleepTimeResultReceiver rr = new SleepTimeResultReceiver(emitter);
                PlayerCommandRouter.sendCommand(mMediaController, PlayerCommandRouter.TARGET_SLEEP_TIMER,
                        SleepTimerCommandInterperter.GET_SLEEP_TIME, null, rr);
            }
        });
    }

    /**
     * The date travels as a Serializable under FIELD_DATE; the interpreter throws
     * NoRequiredParameters when it is missing.
     */
    public void scheduleSleep(@NonNull Date date) {
        Bundle args = new Bundle();
        args.putSerializable(SleepTimerCommandInterperter.FIELD_DATE, date);
        PlayerCommandRouter.sendCommand(mMediaController, PlayerCommandRouter.TARGET_SLEEP_TIMER,
                SleepTimerCommandInterperter.SCHEDULE_SLEEP, args, null);
    }

    public void unscheduleSleep() {
        PlayerCommandRouter.sendCommand(mMediaController, PlayerCommandRouter.TARGET_SLEEP_TIMER,
                SleepTimerCommandInterperter.UNSCHEDULE_SLEEP, null, null);
    }

    /**
     * Passing null to super means no Handler, so onReceiveResult runs on whichever thread delivers
     * the result, not necessarily the main thread.
     */
    private static class SleepTimeResultReceiver extends ResultReceiver {

        private final MaybeEmitter<Date> mDateEmitter;

        public SleepTimeResultReceiver(@NonNull MaybeEmitter<Date> emitter) {
            super(null);
            Assertions.throwIfNull(emitter);
            mDateEmitter = emitter;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Even if timer's not set SleepTimerCommandInterperter sends result with null value
            Date result = (Date) resultData.getSerializable(SleepTimerCommandInterperter.FIELD_DATE);
            // A result that arrives after the subscriber has disposed is dropped.
            if (!mDateEmitter.isDisposed()) {
                if (result != null) {
                    mDateEmitter.onSuccess(result);
                } else {
                    mDateEmitter.onComplete();
                }
            }
        }
    }
}
