/*
 * Room data access for favourites: list newest favourite first, insert or overwrite by song id,
 * delete by song id.
 */
package ru.vellanix.apps.ultima.providers.favorites;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
interface FavouritePlaylistItemsDao {

    @Query("SELECT * FROM FavouritePlaylistItem ORDER BY favouriteTimestamp DESC")
    List<FavouritePlaylistItem> getFavouritePlaylistItems();

    /**
     * REPLACE means inserting an item whose playedSongId already exists overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(FavouritePlaylistItem favouritePlaylistItem);

    /**
     * Returns the number of rows removed, 0 when no row has the item's playedSongId.
     */
    @Delete
    int delete(FavouritePlaylistItem favouritePlaylistItem);

}
