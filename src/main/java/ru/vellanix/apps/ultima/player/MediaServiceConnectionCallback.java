/*
 * Single-method callback that is handed a non-null MediaControllerCompat when the media service
 * connects.
 */
package ru.vellanix.apps.ultima.player;

import android.support.annotation.NonNull;
import android.support.v4.media.session.MediaControllerCompat;

public interface MediaServiceConnectionCallback {

    void dispatchMediaServiceConnected(@NonNull MediaControllerCompat controller);
}
