/*
 * Holds the media ids, the fixed live-stream metadata and the helpers that build browser items,
 * media ids and metadata for the player. The browser service uses the root id for its tree, the
 * live id and metadata to build live queues, and the index search to find the requested item in a
 * queue. The isLive overloads all reduce to one string comparison with the live id, and each is
 * null-safe. Titles of the form artist, spaced hyphen, name are split into artist and title
 * metadata.
 */
package ru.vellanix.apps.ultima.player;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

import ru.vellanix.apps.ultima.R;
import ru.vellanix.apps.ultima.model.entity.Audio;

public final class MusicContentHelper {
    public static final String MEDIA_ID_LIVE = "ID_LIVE_STREAM";
    public static final String MEDIA_ID_PLAYED_SONGS_LAST_HOUR = "ID_PLAYED_SONGS_LAST_HOUR";
    public static final String MEDIA_ID_ROOT = "ID_ROOT";

    public static final String MEDIA_ID_AUDIO_PREFIX = "ID_AUDIO";
    private static final String MEDIA_ID_AUDIO_FORMAT = "%s_%d_%s_%s";

    /**
     * Fixed live metadata carrying only a media id and a URI, with no title; used when a live
     * request has no metadata of its own.
     */
    public static final MediaMetadataCompat MEDIA_METADATA_LIVE =
            new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, MEDIA_ID_LIVE)
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, "http://radio.example/live")
                    .build();

    public static final MediaBrowserCompat.MediaItem MEDIA_ITEM_LIVE =
            new MediaBrowserCompat.MediaItem(MEDIA_METADATA_LIVE.getDescription(),
                    MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);

    private MusicContentHelper() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    @Nullable
    public static MediaBrowserCompat.MediaItem createLiveMediaItemForBrowser(@NonNull Context context) {
        MediaDescriptionCompat desc = new MediaDescriptionCompat.Builder()
                .setMediaId(MEDIA_ID_LIVE)
                .setMediaUri(Uri.parse("http://radio.example/live"))
                .setTitle(context.getString(R.string.live_stream_title))
                .build();
        return new MediaBrowserCompat.MediaItem(desc, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    @NonNull
    public static String createMediaId(@NonNull Audio audio) {
        // Locale.ENGLISH keeps the id digits ASCII. Example: id 42, artist "Foo", title null gives
        // "ID_AUDIO_42_Foo_null", since String.valueOf turns null into "null".
        return String.format(Locale.ENGLISH,
                MEDIA_ID_AUDIO_FORMAT,
                MEDIA_ID_AUDIO_PREFIX,
                audio.getId(),
                String.valueOf(audio.getArtist()),
                String.valueOf(audio.getTitle()));
    }

    @Nullable
    public static MediaBrowserCompat.MediaItem createPlayedSongsLastHourItemForBrowser(@NonNull Context context) {
        MediaDescriptionCompat desc = new MediaDescriptionCompat.Builder()
                .setMediaId(MEDIA_ID_PLAYED_SONGS_LAST_HOUR)
                .setTitle(context.getString(R.string.played_songs_last_hour_title))
                .build();
        return new MediaBrowserCompat.MediaItem(desc, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    /**
     * Returns the index of the first item whose description media id equals mediaId, or -1; a null
     * mediaId matches only items with a null id.
     */
    public static int findQueueItemIndex(@NonNull List<MediaSessionCompat.QueueItem> queue, String mediaId) {
        for (int i = 0, size = queue.size(); i < size; i++) {
            if (TextUtils.equals(queue.get(i).getDescription().getMediaId(), mediaId)) {
                return i;
            }
        }
        return -1;
    }

    public static String getMediaId(@Nullable MediaControllerCompat controller) {
        // Null when there is no controller, no metadata, or no media id in the metadata.
        return controller != null && controller.getMetadata() != null
                ? controller.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) : null;
    }

    public static boolean isLive(@Nullable MediaBrowserCompat.MediaItem mediaItem) {
        return mediaItem != null && MusicContentHelper.isLive(mediaItem.getMediaId());
    }

    public static boolean isLive(@Nullable MediaSessionCompat.QueueItem item) {
        return item != null && isLive(item.getDescription().getMediaId());
    }

    public static boolean isLive(@Nullable String mediaId) {
        return MEDIA_ID_LIVE.equals(mediaId);
    }

    @NonNull
    public static MediaMetadataCompat parseTitleMetadata(@Nullable String mediaId,
                                                         @Nullable Uri mediaUri,
                                                         @Nullable String title) {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        if (!TextUtils.isEmpty(title)) {
            // Splits on a hyphen with one space on each side. Example: "Artist - Song" gives
            // artist "Artist" and title "Song"; "A - B - C" keeps only "A" and "B"; "A-B" is not
            // split and becomes the whole title.
            String[] split = title.split("[ ]\\-[ ]");
            if (split.length > 1) {
                String artist = split[0];
                String name = split[1];
                builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, artist)
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, name);
            } else {
                builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);

            }
        }
        // The media id is always set, even when null; the URI is added only when present.
        builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId);
        if (mediaUri != null) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, String.valueOf(mediaUri));
        }
        return builder.build();
    }
}
