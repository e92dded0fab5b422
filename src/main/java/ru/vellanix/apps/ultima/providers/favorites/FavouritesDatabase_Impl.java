/*
 * Room-backed SQLite database holding one table of favourite playlist items at schema version 1.
 * The open helper's delegate creates or drops that table, stores the schema identity hash in
 * Room's master table, and after a migration compares the live table shape with the expected one.
 * onOpen stores the opened database before starting invalidation tracking, then forwards the event
 * to any registered callbacks. The DAO is created lazily once per database instance and then
 * shared by every caller.
 */
package ru.vellanix.apps.ultima.providers.favorites;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class FavouritesDatabase_Impl extends FavouritesDatabase {
  /**
   * Written once under the lock in favouritePlaylistItemsDao; volatile so that the unlocked null
   * check on other threads sees a fully built instance.
   */
  private volatile FavouritePlaylistItemsDao _favouritePlaylistItemsDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Registers FavouritePlaylistItem as the one table whose writes this tracker watches.
    return new InvalidationTracker(this, "FavouritePlaylistItem");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1 goes to the delegate, and the identity hash written in createAllTables is
    // also handed to RoomOpenHelper so it can match an on-disk schema against this code.
    SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // playedSongId is the primary key, so two rows can never share an id; artist and title may
        // be NULL, but both timestamps may not.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FavouritePlaylistItem` (`playedSongId` INTEGER NOT NULL, `airTimestamp` INTEGER NOT NULL, `favouriteTimestamp` INTEGER NOT NULL, `artist` TEXT, `title` TEXT, PRIMARY KEY(`playedSongId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single master row however often table creation runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b8bee83cee0903b8e7f10a4c877d6f2c\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the data table is dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `FavouritePlaylistItem`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Assigned before the invalidation tracker is initialised and before callbacks run, so
        // both see the opened database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected columns mirror the CREATE TABLE above: type, NOT NULL flag and primary-key
        // position (1 for playedSongId, 0 for the other columns).
        final HashMap<String, TableInfo.Column> _columnsFavouritePlaylistItem = new HashMap<String, TableInfo.Column>(5);
        _columnsFavouritePlaylistItem.put("playedSongId", new TableInfo.Column("playedSongId", "INTEGER", true, 1));
        _columnsFavouritePlaylistItem.put("airTimestamp", new TableInfo.Column("airTimestamp", "INTEGER", true, 0));
        _columnsFavouritePlaylistItem.put("favouriteTimestamp", new TableInfo.Column("favouriteTimestamp", "INTEGER", true, 0));
        _columnsFavouritePlaylistItem.put("artist", new TableInfo.Column("artist", "TEXT", false, 0));
        _columnsFavouritePlaylistItem.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavouritePlaylistItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavouritePlaylistItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavouritePlaylistItem = new TableInfo("FavouritePlaylistItem", _columnsFavouritePlaylistItem, _foreignKeysFavouritePlaylistItem, _indicesFavouritePlaylistItem);
        // Reads the table as it exists after migration; any difference in columns, foreign keys or
        // indices fails the equality check, and the expected key and index sets are empty.
        final TableInfo _existingFavouritePlaylistItem = TableInfo.read(_db, "FavouritePlaylistItem");
        // Throwing here stops the open instead of running on a schema that differs from the one
        // this code reads and writes.
        if (! _infoFavouritePlaylistItem.equals(_existingFavouritePlaylistItem)) {
          throw new IllegalStateException("Migration didn't properly handle FavouritePlaylistItem(ru.vellanix.apps.ultima.providers.favorites.FavouritePlaylistItem).\n"
                  + " Expected:\n" + _infoFavouritePlaylistItem + "\n"
                  + " Found:\n" + _existingFavouritePlaylistItem);
        }
      }
    }, "b8bee83cee0903b8e7f10a4c877d6f2c");
    // The callback above is wired into the platform helper configuration, so create, migrate and
    // open events all go through the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Called first, so a main-thread call fails before any disk work starts.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Inside a transaction, either all rows are deleted or, on failure, none are; the exception
      // still propagates after the finally block.
      _db.execSQL("DELETE FROM `FavouritePlaylistItem`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even when the delete failed; a full WAL checkpoint moves logged pages into the main
      // file before VACUUM compacts it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped while this connection is
      // still inside an outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  FavouritePlaylistItemsDao favouritePlaylistItemsDao() {
    // Fast path without locking once the DAO exists; the second check inside the lock stops two
    // racing threads from each creating one.
    if (_favouritePlaylistItemsDao != null) {
      return _favouritePlaylistItemsDao;
    } else {
      synchronized(this) {
        if(_favouritePlaylistItemsDao == null) {
          _favouritePlaylistItemsDao = new FavouritePlaylistItemsDao_Impl(this);
        }
        return _favouritePlaylistItemsDao;
      }
    }
  }
}
