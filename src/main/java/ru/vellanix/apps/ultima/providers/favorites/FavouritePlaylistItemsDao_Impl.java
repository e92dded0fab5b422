/*
 * Implements the favourites data access against a RoomDatabase using prepared statements. Insert
 * and delete each run inside their own transaction, which commits only when the statement
 * completes without throwing. The list query reads every row, newest favourite first, and copies
 * each cursor row into a new item through its setters. The cursor and the pooled query statement
 * are always released afterwards.
 */
package ru.vellanix.apps.ultima.providers.favorites;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class FavouritePlaylistItemsDao_Impl implements FavouritePlaylistItemsDao {
  private final RoomDatabase __db;

  /**
   * Holds the insert statement text and the binding of an item's fields into it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFavouritePlaylistItem;

  /**
   * Holds the delete statement text and the binding of the item's key into it.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFavouritePlaylistItem;

  public FavouritePlaylistItemsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    __insertionAdapterOfFavouritePlaylistItem = new EntityInsertionAdapter<FavouritePlaylistItem>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the bind positions 1 to 5 used below.
        return "INSERT OR REPLACE INTO `FavouritePlaylistItem`(`playedSongId`,`airTimestamp`,`favouriteTimestamp`,`artist`,`title`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavouritePlaylistItem value) {
        stmt.bindLong(1, value.getPlayedSongId());
        stmt.bindLong(2, value.getAirTimestamp());
        stmt.bindLong(3, value.getFavouriteTimestamp());
        // Null strings are bound explicitly as SQL NULL rather than passed to bindString.
        if (value.getArtist() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getArtist());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
      }
    };
    __deletionAdapterOfFavouritePlaylistItem = new EntityDeletionOrUpdateAdapter<FavouritePlaylistItem>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key is matched, so the other fields of the passed item do not affect
        // which row is removed.
        return "DELETE FROM `FavouritePlaylistItem` WHERE `playedSongId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavouritePlaylistItem value) {
        stmt.bindLong(1, value.getPlayedSongId());
      }
    };
  }

  @Override
  public void insert(FavouritePlaylistItem favouritePlaylistItem) {
    // Marking the transaction successful before endTransaction commits it; if the insert throws,
    // the mark is skipped and endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFavouritePlaylistItem.insert(favouritePlaylistItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(FavouritePlaylistItem favouritePlaylistItem) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the affected row count, which is 0 or 1 here because the match is on the
      // primary key.
      _total += __deletionAdapterOfFavouritePlaylistItem.handle(favouritePlaylistItem);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FavouritePlaylistItem> getFavouritePlaylistItems() {
    final String _sql = "SELECT * FROM FavouritePlaylistItem ORDER BY favouriteTimestamp DESC";
    // Takes a statement with no bind arguments from Room's pool; it is handed back by release in
    // the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once by name before the loop, and a missing column throws
      // here.
      final int _cursorIndexOfPlayedSongId = _cursor.getColumnIndexOrThrow("playedSongId");
      final int _cursorIndexOfAirTimestamp = _cursor.getColumnIndexOrThrow("airTimestamp");
      final int _cursorIndexOfFavouriteTimestamp = _cursor.getColumnIndexOrThrow("favouriteTimestamp");
      final int _cursorIndexOfArtist = _cursor.getColumnIndexOrThrow("artist");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      // The list is presized to the cursor's row count.
      final List<FavouritePlaylistItem> _result = new ArrayList<FavouritePlaylistItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FavouritePlaylistItem _item;
        _item = new FavouritePlaylistItem();
        final long _tmpPlayedSongId;
        _tmpPlayedSongId = _cursor.getLong(_cursorIndexOfPlayedSongId);
        _item.setPlayedSongId(_tmpPlayedSongId);
        final long _tmpAirTimestamp;
        _tmpAirTimestamp = _cursor.getLong(_cursorIndexOfAirTimestamp);
        _item.setAirTimestamp(_tmpAirTimestamp);
        final long _tmpFavouriteTimestamp;
        _tmpFavouriteTimestamp = _cursor.getLong(_cursorIndexOfFavouriteTimestamp);
        _item.setFavouriteTimestamp(_tmpFavouriteTimestamp);
        final String _tmpArtist;
        // getString returns null for a NULL column, so absent artist or title values come back as
        // null.
        _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
        _item.setArtist(_tmpArtist);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
