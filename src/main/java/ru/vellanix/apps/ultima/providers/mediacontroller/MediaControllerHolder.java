/*
 * Immutable wrapper around an optional MediaControllerCompat, so a stream can carry "no
 * controller" as a value instead of null.
 */
package ru.vellanix.apps.ultima.providers.mediacontroller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.session.MediaControllerCompat;

import lombok.Value;

@Value
public class MediaControllerHolder {

    @Nullable
    private MediaControllerCompat mMediaController;

    public MediaControllerHolder() {
        mMediaController = null;
    }

    public MediaControllerHolder(@NonNull MediaControllerCompat mediaController) {
        mMediaController = mediaController;
    }

    public boolean hasMediaController() {
        return mMediaController != null;
    }
}
