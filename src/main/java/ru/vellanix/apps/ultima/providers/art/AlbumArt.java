package ru.vellanix.apps.ultima.providers.art;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;

import ru.vellanix.core.util.Assertions;

/**
 * Loaded album art: the address it came from, the large art bitmap and the small icon bitmap.
 */
public final class AlbumArt {

    @NonNull
    private final Uri mUri;
    @NonNull
    private final Bitmap mArt;
    @NonNull
    private final Bitmap mIcon;

    public AlbumArt(@NonNull Uri uri, @NonNull Bitmap art, @NonNull Bitmap icon) {
        Assertions.throwIfNull(uri, art, icon);
        mUri = uri;
        mArt = art;
        mIcon = icon;
    }

    @NonNull
    public Uri getUri() {
        return mUri;
    }

    @NonNull
    public Bitmap getArt() {
        return mArt;
    }

    @NonNull
    public Bitmap getIcon() {
        return mIcon;
    }
}
