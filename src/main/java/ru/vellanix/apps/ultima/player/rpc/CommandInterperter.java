/*
 * Contract for a handler that receives a named command, optional extras and an optional receiver
 * for its reply.
 */
package ru.vellanix.apps.ultima.player.rpc;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface CommandInterperter {

    void onCommand(@NonNull String command, @Nullable Bundle extras, @Nullable ResultReceiver rr);
}
