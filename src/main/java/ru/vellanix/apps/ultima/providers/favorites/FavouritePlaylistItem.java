/*
 * Room table row recording a favourite played song with its air and favourite times; Lombok
 * supplies accessors and both constructors.
 */
package ru.vellanix.apps.ultima.providers.favorites;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity
@lombok.Data
@lombok.NoArgsConstructor
@lombok.AllArgsConstructor
final class FavouritePlaylistItem {

    @PrimaryKey
    private long playedSongId;
    private long airTimestamp;
    private long favouriteTimestamp;
    private String artist;
    private String title;
}
