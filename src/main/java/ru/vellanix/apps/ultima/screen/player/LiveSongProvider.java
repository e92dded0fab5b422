/*
 * Turns the live-broadcast song metadata stream into a stream of Track values for the player.
 */
package ru.vellanix.apps.ultima.screen.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaMetadataCompat;

import io.reactivex.Flowable;

import ru.vellanix.apps.ultima.model.entity.Track;
import ru.vellanix.apps.ultima.providers.livebroadcastsong.LiveBroadcastSongObserver;
import ru.vellanix.core.util.Assertions;

public final class LiveSongProvider {

    private final Context mContext;

    public LiveSongProvider(@NonNull Context context) {

        Assertions.throwIfNull(context);

        // Keeps only the application context, which outlives any Activity passed in.
        mContext = context.getApplicationContext();
    }

    /**
     * Both null and the NO_METADATA marker, compared by reference, become Track.NO_TRACK.
     */
    @NonNull
    private static Track toTrack(@Nullable MediaMetadataCompat mediaMetadata) {

        return mediaMetadata == null || mediaMetadata == LiveBroadcastSongObserver.NO_METADATA
                ? Track.NO_TRACK
                : Track.fromMediaMetadata(mediaMetadata);
    }

    /**
     * distinctUntilChanged drops a track equal to the one before it, so repeated metadata for the
     * same song is emitted once.
     */
    public Flowable<Track> liveSongs() {

        return LiveBroadcastSongObserver
                .asFlowable(mContext, true)
                .map(LiveSongProvider::toTrack)
                .distinctUntilChanged();
    }
}
