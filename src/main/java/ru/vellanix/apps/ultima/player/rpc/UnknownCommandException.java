/*
 * Unchecked exception for a command name that no case handles; the message starts with that name.
 */
package ru.vellanix.apps.ultima.player.rpc;

import android.support.annotation.NonNull;

public final class UnknownCommandException extends RuntimeException {

    public UnknownCommandException(@NonNull String command) {
        super(command + " is unknown command");
    }
}
