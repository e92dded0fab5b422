package ru.vellanix.apps.ultima.model.entity;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import ru.vellanix.apps.ultima.providers.art.ArtUri;
import ru.vellanix.core.util.Assertions;

/**
 * The track shown on the screens: title, subtitle (the artist) and art. Compared by value, so a
 * stream of tracks can drop repeats with distinctUntilChanged.
 */
@Getter
@EqualsAndHashCode
public final class Track {

    /**
     * Nothing is playing. Callers compare against it by identity.
     */
    public static final Track NO_TRACK = new Track(null, null, null);

    @Nullable
    private final String title;
    @Nullable
    private final String subtitle;
    @Nullable
    private final ArtUri imageUri;

    public Track(@Nullable String title, @Nullable String subtitle, @Nullable ArtUri imageUri) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageUri = imageUri;
    }

    /**
     * Title from METADATA_KEY_TITLE, subtitle from METADATA_KEY_ARTIST, and the image from
     * METADATA_KEY_ALBUM_ART_URI when the metadata has one, else null.
     */
    @NonNull
    public static Track fromMediaMetadata(@NonNull MediaMetadataCompat metadata) {
        Assertions.throwIfNull(metadata);
        final String title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
        final String artist = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
        final String artUri = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
        final ArtUri imageUri = TextUtils.isEmpty(artUri) ? null : new FixedArtUri(Uri.parse(artUri));
        return new Track(title, artist, imageUri);
    }

    /**
     * An art address that does not depend on the requested size; equal when the addresses are.
     */
    @EqualsAndHashCode
    private static final class FixedArtUri implements ArtUri {

        @NonNull
        private final Uri mUri;

        FixedArtUri(@NonNull Uri uri) {
            mUri = uri;
        }

        @NonNull
        @Override
        public Uri getUri(int size) {
            return mUri;
        }
    }
}
