/*
 * Packs media-controller custom commands as "target ! command" strings and unpacks them on the
 * session side. sendCommand joins the target and command and sends them through a
 * MediaControllerCompat. onCommand splits the string at the first divider and passes the rest to
 * the interpreter for its target. The sleep-timer target is the only one.
 */
package ru.vellanix.apps.ultima.player;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.session.MediaControllerCompat;

import java.util.regex.Pattern;

import ru.vellanix.apps.ultima.player.rpc.CommandInterperter;
import ru.vellanix.core.util.Assertions;

/**
 * Routes MediaControllerCompat commands to appropriate targets.
 */
public final class PlayerCommandRouter {

    private static final String DIVIDER = " ! ";
    /**
     * split is called with limit 2, so the command part may itself contain " ! ".
     */
    private static final Pattern DIVIDER_PATTERN = Pattern.compile(DIVIDER);

    public static final String TARGET_SLEEP_TIMER = "SleepTimer";

    private CommandInterperter mSleepTimerInterpreter;

    public PlayerCommandRouter(final @NonNull CommandInterperter sleepTimerInterpreter) {
        Assertions.throwIfNull(sleepTimerInterpreter);
        mSleepTimerInterpreter = sleepTimerInterpreter;
    }

    private static @NonNull
    String getCommand(final @NonNull String target, final @NonNull String command) {
        Assertions.throwIfNull(target, command);
        // For example, target SleepTimer and command start give "SleepTimer ! start".
        return target + DIVIDER + command;
    }

    public static @NonNull
    void sendCommand(final @NonNull MediaControllerCompat mediaController, final @NonNull String target, final @NonNull String command,
                     final @Nullable Bundle arguments, final @Nullable ResultReceiver cb) {

        Assertions.throwIfNull(mediaController, target, command);
        // A null receiver is replaced with an empty ResultReceiver, so the controller always gets
        // a non-null one.
        mediaController.sendCommand(getCommand(target, command), arguments, cb == null ? new ResultReceiver(null) : cb);
    }

    public void onCommand(final @NonNull String command, final @Nullable Bundle arguments, final @Nullable ResultReceiver cb) {

        Assertions.throwIfNull(command);

        final String[] parts = DIVIDER_PATTERN.split(command, 2);
        // A string without the divider yields one part and is rejected.
        if (parts.length < 2) {
            throw new IllegalArgumentException("wrong command format");
        }
        final String target = parts[0];
        final String cmd = parts[1];

        switch (target) {
            case TARGET_SLEEP_TIMER:
                mSleepTimerInterpreter.onCommand(cmd, arguments, cb);
                break;
            // An unknown target throws instead of being ignored.
            default:
                throw new IllegalArgumentException("unknown command");
        }
    }
}
