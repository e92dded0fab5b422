/*
 * Room database at schema version 1 with the favourites table, exposing its data access object; no
 * schema file is exported.
 */
package ru.vellanix.apps.ultima.providers.favorites;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

@Database(entities = FavouritePlaylistItem.class, version = 1, exportSchema = false)
abstract class FavouritesDatabase extends RoomDatabase  {
    abstract FavouritePlaylistItemsDao favouritePlaylistItemsDao();
}
