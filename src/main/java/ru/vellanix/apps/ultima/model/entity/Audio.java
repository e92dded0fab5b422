package ru.vellanix.apps.ultima.model.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaMetadataCompat;

import ru.vellanix.apps.ultima.player.MusicContentHelper;

/**
 * One playable audio of a queue; a list of them travels in the EXTRA_MEDIA_QUEUE_AUDIOS extra of
 * playFromMediaId.
 */
public final class Audio implements Parcelable {

    public static final Creator<Audio> CREATOR = new Creator<Audio>() {
        @Override
        public Audio createFromParcel(Parcel source) {
            return new Audio(source);
        }

        @Override
        public Audio[] newArray(int size) {
            return new Audio[size];
        }
    };

    private final long mId;
    @Nullable
    private final String mArtist;
    @Nullable
    private final String mTitle;
    @Nullable
    private final Uri mMediaUri;

    public Audio(long id, @Nullable String artist, @Nullable String title, @Nullable Uri mediaUri) {
        mId = id;
        mArtist = artist;
        mTitle = title;
        mMediaUri = mediaUri;
    }

    private Audio(@NonNull Parcel source) {
        mId = source.readLong();
        mArtist = source.readString();
        mTitle = source.readString();
        mMediaUri = Uri.CREATOR.createFromParcel(source);
    }

    public long getId() {
        return mId;
    }

    @Nullable
    public String getArtist() {
        return mArtist;
    }

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    @Nullable
    public Uri getMediaUri() {
        return mMediaUri;
    }

    /**
     * The media id comes from MusicContentHelper.createMediaId, so it names this audio's id,
     * artist and title. A null media URI is left out.
     */
    @NonNull
    public MediaMetadataCompat getMediaMetadata() {
        final MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, MusicContentHelper.createMediaId(this))
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, mArtist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, mArtist)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, mTitle);
        if (mMediaUri != null) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, mMediaUri.toString());
        }
        return builder.build();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mArtist);
        dest.writeString(mTitle);
        // Writes a null marker for a null URI, which the CREATOR reads back as null.
        Uri.writeToParcel(dest, mMediaUri);
    }
}
