/*
 * Implements the section database. Its open helper creates the schema on first open, checks the
 * stored schema against the expected one on migration, and on every open stores the database and
 * starts the invalidation tracker before any user callbacks run. clearAllTables wipes the one
 * table and compacts the file. sectionInfoDao hands out one lazily built DAO per database
 * instance.
 */
package flipboard.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public final class SectionRoomBase_Impl extends SectionRoomBase {
  /**
   * Volatile so the first null check in sectionInfoDao, done without a lock, sees a DAO fully
   * built by another thread.
   */
  public volatile SectionInfoDAO _sectionInfoDAO;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 must match the @Database version. The first identity string equals the
    // one written into room_master_table below.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `section_info` (`remote_id` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `author_img` TEXT, PRIMARY KEY(`remote_id`))");
        // The primary key already makes remote_id unique, and this index repeats that rule;
        // validateMigration expects both.
        _db.execSQL("CREATE UNIQUE INDEX `index_section_info_remote_id` ON `section_info` (`remote_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"34be3c6cd6ef8f25fa78396d47d187f2\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `section_info`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker set up before user callbacks run, so
        // a callback can already query through this instance.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of section_info. The Column arguments are name, type, NOT NULL
        // flag and position in the primary key, where 0 means not part of it.
        final HashMap<String, TableInfo.Column> _columnsSectionInfo = new HashMap<String, TableInfo.Column>(4);
        _columnsSectionInfo.put("remote_id", new TableInfo.Column("remote_id", "TEXT", true, 1));
        _columnsSectionInfo.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsSectionInfo.put("description", new TableInfo.Column("description", "TEXT", true, 0));
        _columnsSectionInfo.put("author_img", new TableInfo.Column("author_img", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSectionInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSectionInfo = new HashSet<TableInfo.Index>(1);
        _indicesSectionInfo.add(new TableInfo.Index("index_section_info_remote_id", true, Arrays.asList("remote_id")));
        final TableInfo _infoSectionInfo = new TableInfo("section_info", _columnsSectionInfo, _foreignKeysSectionInfo, _indicesSectionInfo);
        final TableInfo _existingSectionInfo = TableInfo.read(_db, "section_info");
        // Any difference in columns, nullability, keys or indices stops opening with an exception
        // that prints both the expected and the found table.
        if (! _infoSectionInfo.equals(_existingSectionInfo)) {
          throw new IllegalStateException("Migration didn't properly handle section_info(flipboard.model.SectionInfoCache).\n"
                  + " Expected:\n" + _infoSectionInfo + "\n"
                  + " Found:\n" + _existingSectionInfo);
        }
      }
    }, "34be3c6cd6ef8f25fa78396d47d187f2", "c911256700b484ad99b1f558b9f99722");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Tracks only section_info, the single table this database declares.
    return new InvalidationTracker(this, "section_info");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the delete, checkpoint and VACUUM below block
    // on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `section_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction has ended, so the deleted rows are written back
      // from the write-ahead log before compaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so compaction is skipped when an outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SectionInfoDAO sectionInfoDao() {
    // Double-checked locking: the fast path reads the volatile field without a lock, and the
    // locked recheck makes concurrent first calls share one DAO.
    if (_sectionInfoDAO != null) {
      return _sectionInfoDAO;
    } else {
      synchronized(this) {
        if(_sectionInfoDAO == null) {
          _sectionInfoDAO = new SectionInfoDAO_Impl(this);
        }
        return _sectionInfoDAO;
      }
    }
  }
}
