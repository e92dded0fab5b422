/*
 * Album art address that can be requested at a chosen pixel size.
 */
package ru.vellanix.apps.ultima.providers.art;

import android.net.Uri;
import android.support.annotation.NonNull;

public interface ArtUri {
    @NonNull
    Uri getUri(int size);
}
