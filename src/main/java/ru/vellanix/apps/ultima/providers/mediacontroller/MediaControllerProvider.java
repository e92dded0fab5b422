/*
 * Common source of media controller updates, implemented by the per-activity helper and by the
 * per-fragment provider.
 */
package ru.vellanix.apps.ultima.providers.mediacontroller;

import android.support.annotation.NonNull;

import io.reactivex.Flowable;

public interface MediaControllerProvider {
    @NonNull Flowable<MediaControllerHolder> mediaController();
}
