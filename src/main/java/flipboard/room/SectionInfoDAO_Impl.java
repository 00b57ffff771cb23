/*
 * Reads and writes cached section info rows in the section_info table through Room. Each of the
 * two insert adapters turns a SectionInfoCache into a bound INSERT statement, and each insert
 * method runs its adapter inside a transaction it opens and closes itself. The single-row insert
 * overwrites a row with the same remote_id, while the list insert keeps existing rows. Lookups
 * bind the id into a pooled query, walk the cursor once and build the entity through
 * readFromCursor.
 */
package flipboard.room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import flipboard.model.SectionInfoCache;

import java.util.List;

public final class SectionInfoDAO_Impl implements SectionInfoDAO {
  public final RoomDatabase __db;

  /**
   * Adapter for single inserts, used by insertSectionInfo: a row whose remote_id already exists is
   * replaced by the new values.
   */
  public final EntityInsertionAdapter __insertionAdapterOfSectionInfoCache;

  /**
   * Adapter for list inserts, used by insertSectionInfos: a row whose remote_id already exists
   * stays unchanged and the new one is skipped.
   */
  public final EntityInsertionAdapter __insertionAdapterOfSectionInfoCache_1;

  public SectionInfoDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSectionInfoCache = new EntityInsertionAdapter<SectionInfoCache>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `section_info`(`remote_id`,`title`,`description`,`author_img`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SectionInfoCache value) {
        // Columns bind by position 1 to 4 in the INSERT column order. A null getter binds SQL
        // NULL, but remote_id, title and description are NOT NULL in the table, so the REPLACE
        // statement then fails with a constraint error and the IGNORE statement skips that row.
        if (value.getRemoteId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRemoteId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getAuthorImageUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAuthorImageUrl());
        }
      }
    };
    this.__insertionAdapterOfSectionInfoCache_1 = new EntityInsertionAdapter<SectionInfoCache>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `section_info`(`remote_id`,`title`,`description`,`author_img`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SectionInfoCache value) {
        if (value.getRemoteId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRemoteId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getAuthorImageUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAuthorImageUrl());
        }
      }
    };
  }

  @Override
  public long insertSectionInfo(SectionInfoCache sectionInfoCache) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the insert back.
    __db.beginTransaction();
    try {
      // Returns the SQLite rowid of the written row, not the remote_id.
      long _result = __insertionAdapterOfSectionInfoCache.insertAndReturnId(sectionInfoCache);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Long[] insertSectionInfos(List<SectionInfoCache> caches) {
    __db.beginTransaction();
    try {
      // Returns one id per list element, in list order; a row skipped by OR IGNORE gets -1. An
      // empty list returns an empty array.
      Long[] _result = __insertionAdapterOfSectionInfoCache_1.insertAndReturnIdsArrayBox(caches);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public SectionInfoCache getSectionInfoByRemoteId(String remoteId) {
    final String _sql = "select * from section_info where remote_id=? limit 1";
    // The statement comes from a shared pool and must go back through release, which the finally
    // block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds SQL NULL; remote_id = NULL is never true in SQL, so the query finds no row
    // and the method returns null.
    if (remoteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // With limit 1 there is at most one row, so only the first is read; an empty cursor falls
      // through to return null.
      if(_cursor.moveToFirst()) {
        return readFromCursor(_cursor);
      }
    } finally {
      // Runs on both the early return and the fall-through, so the cursor is always closed and the
      // statement returned to the pool.
      _cursor.close();
      _statement.release();
    }
    return null;
  }

  /**
   * Builds a SectionInfoCache from the cursor's current row without moving it. getColumnIndex
   * gives -1 for a column the query did not select, and that field is then set to null instead of
   * throwing, so cursors from narrower selects also work.
   */
  public final SectionInfoCache readFromCursor(Cursor _cursor) {
    int _cursorIndexOfRemoteId = _cursor.getColumnIndex("remote_id");
    int _cursorIndexOfTitle = _cursor.getColumnIndex("title");
    int _cursorIndexOfDescription = _cursor.getColumnIndex("description");
    int _cursorIndexOfAuthorImg = _cursor.getColumnIndex("author_img");
    final String _tmpRemoteId;
    if (_cursorIndexOfRemoteId == -1) {
      _tmpRemoteId = null;
    } else {
      _tmpRemoteId = _cursor.getString(_cursorIndexOfRemoteId);
    }
    final String _tmpTitle;
    if (_cursorIndexOfTitle == -1) {
      _tmpTitle = null;
    } else {
      _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
    }
    final String _tmpDescription;
    if (_cursorIndexOfDescription == -1) {
      _tmpDescription = null;
    } else {
      _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
    }
    final String _tmpAuthorImg;
    if (_cursorIndexOfAuthorImg == -1) {
      _tmpAuthorImg = null;
    } else {
      // author_img is the only nullable column, so getString can return null here even when the
      // column is present.
      _tmpAuthorImg = _cursor.getString(_cursorIndexOfAuthorImg);
    }
    final SectionInfoCache _result = new SectionInfoCache(_tmpRemoteId,_tmpTitle,_tmpDescription,_tmpAuthorImg);
    return _result;
  }
}
