/*
 * Keeps metadata per media id in a map, sends the item to show to a MetadataLitener and fills in
 * album art in the background. Each notification cancels unfinished art loads and starts one when
 * the metadata has a title but lacks any of the three art keys; the loaded art is stored and
 * notified again. Live song metadata arrives from a flowable subscribed at construction and again
 * on each init; it updates the map and replaces the shown metadata only while the last shown item
 * is live. init loads the map, shutdown clears it and pending art loads, and destroy also ends the
 * live song subscription.
 */
package ru.vellanix.apps.ultima.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import ru.vellanix.apps.ultima.providers.art.AlbumArt;
import ru.vellanix.apps.ultima.providers.art.ArtManager;
import ru.vellanix.apps.ultima.providers.livebroadcastsong.LiveBroadcastSongObserver;
import ru.vellanix.apps.ultima.utils.SafeLog;
import ru.vellanix.core.util.Assertions;
import ru.vellanix.core.util.rxjava.RxObserver;

final class MetadataHelper {

    private final ArtManager mArtManager;
    private final Context mContext;

    private final MetadataLitener mListener;

    /**
     * Keyed by media id; replaced by init and updated by art loads, player reports and live songs.
     */
    private final Map<String, MediaMetadataCompat> mMetadataMap = new ArrayMap<>();
    /**
     * Pending art loads; cleared on every notification and on shutdown.
     */
    private final CompositeDisposable mMetadataSubscription = new CompositeDisposable();
    /**
     * Live song updates with the NO_METADATA marker filtered out by reference comparison.
     */
    private final Flowable<MediaMetadataCompat> mLiveSongMetadataSource;
    private final CompositeDisposable mLiveSongSubscription = new CompositeDisposable();

    /** We'll use this reference to automatically prevent overwriting of live stream metadata with content metadata. */
    private MediaMetadataCompat mLastNotificationMetadata;

    /**
     * Latest live song received; it outlives init and shutdown, init puts it back into the map,
     * and only destroy clears it.
     */
    private MediaMetadataCompat mLiveSongCachedMetadata;

    public MetadataHelper(@NonNull Context context, @NonNull ArtManager artManager, @NonNull MetadataLitener listener) {
        Assertions.throwIfNull(context, artManager, listener);
        mContext = context;
        mArtManager = artManager;
        mListener = listener;
        mLiveSongMetadataSource = LiveBroadcastSongObserver.asFlowable(context, true, true)
                .filter(metadata -> metadata != LiveBroadcastSongObserver.NO_METADATA);
        subscribeLiveSongMetadata();
    }

    public void destroy() {
        shutdown();
        mLiveSongCachedMetadata = null;
        cancelLiveSongSubscription();
    }

    /**
     * @param uuid Unique identifier of the media.
     * @return Metadata of the media having {@code uuid}.
     */
    @Nullable
    public MediaMetadataCompat getMetadata(@NonNull String uuid) {
        Assertions.throwIfNull(uuid);
        // Returns null for an id that is not in the map.
        return mMetadataMap.get(uuid);
    }

    public void init(@Nullable Map<String, MediaMetadataCompat> source) {
        mMetadataMap.clear();
        if (source != null) {
            mMetadataMap.putAll(source);
        }
        // A live song received earlier replaces the source's entry, but only when the source
        // already holds its id; a source without that id leaves it out of the map.
        MediaMetadataCompat cachedLiveSong = mLiveSongCachedMetadata;
        if (cachedLiveSong != null) {
            String liveSongUuid = cachedLiveSong.getDescription().getMediaId();
            if (mMetadataMap.containsKey(liveSongUuid)) {
                mMetadataMap.put(liveSongUuid, cachedLiveSong);
            }
        }
        // Cancelling before subscribing keeps a single live song subscription.
        cancelLiveSongSubscription();
        subscribeLiveSongMetadata();
    }

    public void notifyMetadata(@NonNull String uuid) {
        Assertions.throwIfNull(uuid);
        // An unknown id is notified as null metadata, which clears what is shown.
        notifyMetadataChanged(mMetadataMap.get(uuid));
    }

    public void notifyNoMetadata() {
        notifyMetadataChanged(null);
    }

    public void onMetadataChangedByPlayer(@NonNull MediaMetadataCompat playerMetadata) {
        String uuid = playerMetadata.getDescription().getMediaId();
        // Only live ids are handled; a report is stored and shown when there is no entry yet or
        // its title or subtitle differs, and then a refresh of the live song data is requested.
        if (MusicContentHelper.isLive(uuid)) {
            MediaMetadataCompat ourMetadata = mMetadataMap.get(uuid);
            MediaDescriptionCompat ourDescription = ourMetadata == null ? null : ourMetadata.getDescription();
            MediaDescriptionCompat newDescription = playerMetadata.getDescription();
            if (ourDescription == null || isSongChanged(ourDescription, newDescription)) {
                // Song changed
                storeMetadataAndNotify(playerMetadata);
                scheduleLiveSongMetadataUpdate();
            }
        }
    }

    public void shutdown() {
        // The live song subscription and cached live song are kept, so live updates still reach
        // the map until destroy.
        mMetadataMap.clear();
        cancelMetadataSubscription();
        mLastNotificationMetadata = null;
    }

    @NonNull
    private static MediaMetadataCompat addArt(@NonNull MediaMetadataCompat metadata, @Nullable Uri artUri, @Nullable Bitmap art, @Nullable Bitmap icon) {
        Assertions.throwIfNull(metadata);
        // Only non-null pieces are written, so a missing piece keeps any value the metadata
        // already had.
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder(metadata);
        if (artUri != null) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, artUri.toString());
        }
        if (art != null) {
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, art);
        }
        if (icon != null) {
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, icon);
        }
        return builder.build();
    }

    private void cancelLiveSongSubscription() {
        mLiveSongSubscription.clear();
    }

    private void cancelMetadataSubscription() {
        mMetadataSubscription.clear();
    }

    private Consumer<AlbumArt> createArtLoadedCallback(@NonNull MediaMetadataCompat metadata) {
        Assertions.throwIfNull(metadata);
        // The art is added to the metadata captured when loading began; when every piece was
        // returned, the new notification finds all three keys set and starts no further load.
        return albumArt -> {
            MediaMetadataCompat newMetadata = addArt(metadata, albumArt.getUri(), albumArt.getArt(), albumArt.getIcon());
            storeMetadataAndNotify(newMetadata);
        };
    }

    private static boolean hasArt(@NonNull MediaMetadataCompat metadata) {
        Assertions.throwIfNull(metadata);
        // All three keys are needed, so metadata with a URI but no bitmaps still counts as lacking
        // art.
        return metadata.containsKey(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)
                && metadata.containsKey(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)
                && metadata.containsKey(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON);
    }

    private static boolean hasTitle(@NonNull MediaMetadataCompat metadata) {
        Assertions.throwIfNull(metadata);
        return metadata.containsKey(MediaMetadataCompat.METADATA_KEY_TITLE);
    }

    private static boolean isSongChanged(@NonNull MediaDescriptionCompat oldDescription, @NonNull MediaDescriptionCompat newDescription) {
        // TextUtils.equals treats two nulls as equal, so null titles and subtitles on both sides
        // count as the same song.
        return !TextUtils.equals(oldDescription.getTitle(), newDescription.getTitle()) ||
                !TextUtils.equals(oldDescription.getSubtitle(), newDescription.getSubtitle());
    }

    private void loadArt(@NonNull MediaMetadataCompat metadata) {
        String artUriString = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
        Maybe<AlbumArt> albumArtMaybe;
        // Without an art URI the lookup is by text: artist falls back to album artist and then the
        // description subtitle, and title falls back to the description title. When artist, title
        // and album are all empty the Maybe is empty and the callback never runs.
        if (TextUtils.isEmpty(artUriString)) {
            String artist = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            if (TextUtils.isEmpty(artist)) {
                artist = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST);
                if (TextUtils.isEmpty(artist)) {
                    CharSequence descriptionSubtitle = metadata.getDescription().getSubtitle();
                    artist = descriptionSubtitle == null ? null : descriptionSubtitle.toString();
                }
            }
            String track = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            if (TextUtils.isEmpty(track)) {
                CharSequence descriptionTitle = metadata.getDescription().getTitle();
                track = descriptionTitle == null ? null : descriptionTitle.toString();
            }
            String album = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);
            if (TextUtils.isEmpty(artist) && TextUtils.isEmpty(track) && TextUtils.isEmpty(album)) {
                albumArtMaybe = Maybe.empty();
            } else {
                albumArtMaybe = mArtManager.getAlbumArt(artist, track, album);
            }
        } else {
            albumArtMaybe = mArtManager.getAlbumArt(Uri.parse(artUriString)).toMaybe();
        }
        // The lookup runs on the IO scheduler and its result is handled on the main thread; the
        // subscription is tracked so the next notification can cancel it.
        Disposable subscription = albumArtMaybe
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createArtLoadedCallback(metadata), SafeLog::log);
        mMetadataSubscription.add(subscription);
    }

    private void notifyMetadataChanged(@Nullable MediaMetadataCompat metadata) {
        cancelMetadataSubscription(); // Do not wait for loading of previous art
        mListener.onMetadataChanged(metadata);
        // Recorded after the listener call; onLiveSongMetadataReceived reads it to decide whether
        // a live song may replace what is shown.
        mLastNotificationMetadata = metadata;
        if (metadata != null) {
            boolean hasTitle = hasTitle(metadata);
            boolean hasArt = hasArt(metadata);
            // Art loads only for metadata with a title and incomplete art; null metadata just
            // clears the shown item and mLastNotificationMetadata.
            if (hasTitle && !hasArt) {
                loadArt(metadata);
            }
        }
    }

    private void onLiveSongMetadataReceived(@NonNull MediaMetadataCompat metadata) {
        mLiveSongCachedMetadata = metadata;
        String uuid = metadata.getDescription().getMediaId();
        boolean updateMetadata = false;
        MediaMetadataCompat cachedMetadata = mMetadataMap.get(uuid);
        MediaDescriptionCompat oldDescription = cachedMetadata == null ? null : cachedMetadata.getDescription();
        // For example, an id with no entry or with an entry whose title or subtitle differs gets
        // the new song stored, while the same title and subtitle leave both the map and the
        // listener untouched.
        if (oldDescription == null) {
            updateMetadata = true; // No data in cache. Cache it.
        } else {
            if (isSongChanged(oldDescription, metadata.getDescription())) {
                updateMetadata = true;
            }
        }
        if (updateMetadata) {
            mMetadataMap.put(uuid, metadata);
            // Replace the shown metadata only while live content is shown, not VoD
            if (mLastNotificationMetadata != null && MusicContentHelper.isLive(mLastNotificationMetadata.getDescription().getMediaId())) {
                notifyMetadataChanged(metadata);
            }
        }
    }

    private void scheduleLiveSongMetadataUpdate() {
        // One-shot request to refresh the live song metadata
        LiveBroadcastSongObserver.asFlowable(mContext, false, true).subscribe(RxObserver::ignore, RxObserver::ignore);
    }

    private void storeMetadataAndNotify(@NonNull MediaMetadataCompat metadata) {
        // The metadata's media id is its map key, so any earlier entry for that id is overwritten.
        mMetadataMap.put(metadata.getDescription().getMediaId(), metadata);
        notifyMetadataChanged(metadata);
    }

    private void subscribeLiveSongMetadata() {
        // Live songs are handled on the main thread, as are art results.
        mLiveSongSubscription.add(
                mLiveSongMetadataSource.observeOn(AndroidSchedulers.mainThread()).subscribe(this::onLiveSongMetadataReceived, SafeLog::log)
        );
    }

    interface MetadataLitener {

        void onMetadataChanged(@Nullable MediaMetadataCompat metadata);
    }
}
