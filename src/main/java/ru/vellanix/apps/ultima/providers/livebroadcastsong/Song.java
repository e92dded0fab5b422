/*
 * Immutable value for one broadcast song: artist, title, duration and play time in ms, with -1
 * meaning unknown for the two numbers. Value equality over all four fields lets the model skip
 * repeated songs, Gson stores it in the repository, and toMediaMetadataBuilder turns it into media
 * metadata for the service's clients.
 */
package ru.vellanix.apps.ultima.providers.livebroadcastsong;

import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import ru.vellanix.apps.ultima.player.MusicContentHelper;

final class Song {

    static final long UNKNOWN_DURATION = -1L;
    static final long UNKNOWN_TIME = -1L;

    private final String artist;
    private final String title;
    private final long duration;
    private final long playedAt;

    public Song(String artist, String title, long duration, long playedAt) {
        this.artist = artist;
        this.title = title;
        this.duration = duration;
        this.playedAt = playedAt;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // Song is final, so the instanceof check keeps equals symmetric.
        if (!(o instanceof Song)) return false;
        final Song other = (Song) o;
        final Object this$artist = this.getArtist();
        final Object other$artist = other.getArtist();
        if (this$artist == null ? other$artist != null : !this$artist.equals(other$artist)) return false;
        final Object this$title = this.getTitle();
        final Object other$title = other.getTitle();
        if (this$title == null ? other$title != null : !this$title.equals(other$title)) return false;
        if (this.getDuration() != other.getDuration()) return false;
        if (this.getPlayedAt() != other.getPlayedAt()) return false;
        return true;
    }

    public String getArtist() {
        return artist;
    }

    public long getDuration() {
        return duration;
    }

    public long getPlayedAt() {
        return playedAt;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $artist = this.getArtist();
        // Null fields contribute 43 instead of a hash code.
        result = result * PRIME + ($artist == null ? 43 : $artist.hashCode());
        final Object $title = this.getTitle();
        result = result * PRIME + ($title == null ? 43 : $title.hashCode());
        final long $duration = this.getDuration();
        // Folds the long into an int; for -1 the xor gives 0xFFFFFFFF00000000, which the cast
        // turns into 0.
        result = result * PRIME + (int) ($duration ^ ($duration >>> 32));
        final long $playedAt = this.getPlayedAt();
        result = result * PRIME + (int) ($playedAt ^ ($playedAt >>> 32));
        return result;
    }

    @NonNull
    public MediaMetadataCompat.Builder toMediaMetadataBuilder() {
        final MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);

        // Songs from the model's toTrack have duration -1, so this key is left out for them.
        if (duration != UNKNOWN_DURATION) {
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
        }

        if (playedAt != UNKNOWN_TIME) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(playedAt);
            // The year and date use the default calendar and time zone; the date string has no
            // zone suffix.
            builder.putLong(MediaMetadataCompat.METADATA_KEY_YEAR, calendar.get(Calendar.YEAR));
            builder.putString(MediaMetadataCompat.METADATA_KEY_DATE, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(playedAt));
        }

        final MediaBrowserCompat.MediaItem liveItem = MusicContentHelper.MEDIA_ITEM_LIVE;
        // The media ID and URI are added only when the live item is set; a missing URI is stored
        // as null.
        if (liveItem != null) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, liveItem.getMediaId())
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, liveItem.getDescription().getMediaUri() == null
                            ? null
                            : String.valueOf(liveItem.getDescription().getMediaUri()));
        }

        return builder;
    }

    @Override
    public String toString() {
        return "Song(artist=" + this.getArtist() + ", title=" + this.getTitle() + ", duration=" + this.getDuration() + ", playedAt=" + this.getPlayedAt() + ")";
    }
}
