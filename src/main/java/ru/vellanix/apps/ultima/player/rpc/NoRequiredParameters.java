/*
 * Unchecked exception for a command that arrives without a parameter it needs; the message names
 * that command.
 */
package ru.vellanix.apps.ultima.player.rpc;

import android.support.annotation.NonNull;

public final class NoRequiredParameters extends RuntimeException {

    public NoRequiredParameters(@NonNull String command) {
        super("There are no required parameters fo command " + command);
    }
}
