/*
 * Builds the text to share for a track; the track may be null, and the result is never null.
 */
package ru.vellanix.apps.ultima.providers.sharedtext;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.vellanix.apps.ultima.model.entity.Track;

public interface SharedTextProvider {

    @NonNull
    String getText(@Nullable Track track);
}
