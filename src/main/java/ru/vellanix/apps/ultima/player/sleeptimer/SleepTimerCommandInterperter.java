/*
 * Service-side handler for the commands SleepTimer sends. onCommand dispatches by name to
 * PlayerSleepTimer: GET_SLEEP_TIME replies through the receiver with the current time under
 * FIELD_DATE, SCHEDULE_SLEEP reads a Date from the extras, and UNSCHEDULE_SLEEP clears the timer.
 * Any other name throws UnknownCommandException.
 */
package ru.vellanix.apps.ultima.player.sleeptimer;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;

import ru.vellanix.apps.ultima.player.PlayerSleepTimer;
import ru.vellanix.apps.ultima.player.rpc.CommandInterperter;
import ru.vellanix.apps.ultima.player.rpc.NoRequiredParameters;
import ru.vellanix.apps.ultima.player.rpc.UnknownCommandException;
import ru.vellanix.core.util.Assertions;

public final class SleepTimerCommandInterperter implements CommandInterperter {

    /**
     * Bundle key shared with SleepTimer, used both for the request date and for the reply.
     */
    public static final String FIELD_DATE = "date";

    public static final String GET_SLEEP_TIME = "get_sleep_time";
    public static final String SCHEDULE_SLEEP = "schedule_sleep";
    public static final String UNSCHEDULE_SLEEP = "unschedule_sleep";

    private final PlayerSleepTimer mSleepTimer;

    public SleepTimerCommandInterperter(@NonNull PlayerSleepTimer sleepTimer) {
        Assertions.throwIfNull(sleepTimer);
        mSleepTimer = sleepTimer;
    }

    private void sendSleepTime(@NonNull ResultReceiver rr) {
        // GET_SLEEP_TIME needs a receiver. The reply always uses result code 0, and its value may
        // be null, which SleepTimer turns into an empty Maybe.
        Assertions.throwIfNull(rr);
        Bundle b = new Bundle();
        b.putSerializable(FIELD_DATE, mSleepTimer.getSleepTime());
        rr.send(0, b);
    }

    private void scheduleSleep(@NonNull Bundle args) {
        Assertions.throwIfNull(args);
        // A missing entry throws NoRequiredParameters, and an entry of another type fails the cast
        // with ClassCastException.
        Date date = (Date) args.getSerializable(FIELD_DATE);
        if (date == null) {
            throw new NoRequiredParameters(SCHEDULE_SLEEP);
        }
        mSleepTimer.scheduleSleep(date);
    }

    @Override
    public void onCommand(@NonNull String command, @Nullable Bundle extras, @Nullable ResultReceiver rr) {
        Assertions.throwIfNull(command);
        switch (command) {
            case GET_SLEEP_TIME: {
                sendSleepTime(rr);
            } break;
            case SCHEDULE_SLEEP: {
                scheduleSleep(extras);
            } break;
            case UNSCHEDULE_SLEEP: {
                mSleepTimer.unscheduleSleep();
            } break;
            default: {
                throw new UnknownCommandException(command);
            }
        }
    }

}
