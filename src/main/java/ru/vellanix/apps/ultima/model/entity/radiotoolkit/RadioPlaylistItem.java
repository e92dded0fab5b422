package ru.vellanix.apps.ultima.model.entity.radiotoolkit;

import android.support.annotation.Nullable;

import java.util.Date;

import lombok.Getter;

/**
 * One airing of a song in the toolkit playlist. The API returns an array of them, newest first:
 * <pre>
 * [{"playedSongId": 1234, "timestamp": "2018-03-19T14:05:00.000Z", "song": {"artist": "A", "title": "T"}}]
 * </pre>
 * playedSongId identifies the airing, timestamp is when it went on air (ISO 8601, see
 * GsonFactory) and song may be missing.
 */
@Getter
public final class RadioPlaylistItem {

    private final long playedSongId;
    @Nullable
    private final Date timestamp;
    @Nullable
    private final Song song;

    public RadioPlaylistItem(long playedSongId, @Nullable Date timestamp, @Nullable Song song) {
        this.playedSongId = playedSongId;
        this.timestamp = timestamp;
        this.song = song;
    }

    /**
     * True when both items carry equal songs, whatever their airings; an item without a song never
     * matches.
     */
    public boolean hasSameSong(@Nullable RadioPlaylistItem other) {
        return other != null && song != null && song.equals(other.song);
    }
}
