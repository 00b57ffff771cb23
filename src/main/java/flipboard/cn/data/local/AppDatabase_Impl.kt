/*
 * Implements the abstract database for Room: it creates, drops and checks the four tables, sets up
 * change tracking and hands out one lazily built ArticleDao. When the file is opened, Room runs
 * the callbacks from createOpenDelegate: createAllTables when the file is created, onOpen on every
 * open to turn foreign keys on, and onValidateSchema to compare the live tables with the expected
 * layout. The table names passed to createInvalidationTracker and clearAllTables must match the
 * CREATE statements, or writes and clears on a table go unnoticed.
 */
package flipboard.cn.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

import flipboard.cn.data.local.dao.ArticleDao
import flipboard.cn.data.local.dao.ArticleDao_Impl

import kotlin.Lazy
import kotlin.reflect.KClass

public class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on the first articleDao() call and reused after that; lazy's default mode is
   * synchronized, so two threads making the first call at once still get a single instance.
   */
  private val _articleDao: Lazy<ArticleDao> = lazy {
    ArticleDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The 1 is the schema version and must equal the @Database version. Room compares the first
    // hash with the one stored in room_master_table on open, so a schema change without a version
    // bump is caught there.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "bf1988f7747b61e61bd7d03d2a0781b1", "bf5d1d7b4b46f918df0bb1685f018128") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // articles_table references both sections and images, so with foreign keys on, a section
        // or image row must exist before an article that points at it is inserted. A null
        // sectionId or imageId passes because SQLite skips foreign key checks on null. Deleting a
        // section or an image cascades to its articles.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `articles_table` (`id` TEXT NOT NULL, `title` TEXT, `description` TEXT, `author` TEXT, `postedAt` TEXT, `link` TEXT, `deeplink` TEXT, `sectionId` TEXT, `imageId` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`sectionId`) REFERENCES `sections_table`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`imageId`) REFERENCES `images_table`(`md5`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_articles_table_sectionId` ON `articles_table` (`sectionId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_articles_table_imageId` ON `articles_table` (`imageId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sections_table` (`id` TEXT NOT NULL, `name` TEXT, `logoUrl` TEXT, `coverUrl` TEXT, `description` TEXT, `feedId` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `images_table` (`md5` TEXT NOT NULL, `url` TEXT, `format` TEXT, `color` TEXT, PRIMARY KEY(`md5`))")
        // The composite key (userId, articleId) allows one record per user and article, so a
        // second insert for the same pair conflicts. Deleting an article cascades to its records,
        // so deleting a section also removes the records of that section's articles.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `article_records` (`userId` TEXT NOT NULL, `articleId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`userId`, `articleId`), FOREIGN KEY(`articleId`) REFERENCES `articles_table`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_article_records_articleId` ON `article_records` (`articleId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_article_records_userId` ON `article_records` (`userId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_article_records_userId_timestamp` ON `article_records` (`userId`, `timestamp`)")
        // Keeps the identity hash in a fixed row so later opens can detect a schema that changed
        // while the version did not.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bf1988f7747b61e61bd7d03d2a0781b1')")
      }

      // Indices are dropped along with their tables; room_master_table is left in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `articles_table`")
        connection.execSQL("DROP TABLE IF EXISTS `sections_table`")
        connection.execSQL("DROP TABLE IF EXISTS `images_table`")
        connection.execSQL("DROP TABLE IF EXISTS `article_records`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Sets up the tracking that the InvalidationTracker uses to report writes to the four
        // tables.
        internalInitInvalidationTracker(connection)
      }

      // Clears FTS sync triggers before any migration runs.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected TableInfo for each table in turn, reads the live one from the
      // connection and returns on the first mismatch, with the expected and found text in the
      // message; once one table fails, the later tables are not checked.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsArticlesTable: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, SQL type, not-null, position in the primary key (0 when
        // outside it), default value and how it was created; id is NOT NULL and first in the key.
        _columnsArticlesTable.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsArticlesTable.put("title", TableInfo.Column("title", "TEXT", false, 0, null, 1))
        _columnsArticlesTable.put("description", TableInfo.Column("description", "TEXT", false, 0,
            null, 1))
        _columnsArticlesTable.put("author", TableInfo.Column("author", "TEXT", false, 0, null, 1))
        _columnsArticlesTable.put("postedAt", TableInfo.Column("postedAt", "TEXT", false, 0, null,
            1))
        _columnsArticlesTable.put("link", TableInfo.Column("link", "TEXT", false, 0, null, 1))
        _columnsArticlesTable.put("deeplink", TableInfo.Column("deeplink", "TEXT", false, 0, null,
            1))
        _columnsArticlesTable.put("sectionId", TableInfo.Column("sectionId", "TEXT", false, 0, null,
            1))
        _columnsArticlesTable.put("imageId", TableInfo.Column("imageId", "TEXT", false, 0, null, 1))
        val _foreignKeysArticlesTable: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Arguments are referenced table, ON DELETE, ON UPDATE, local columns and referenced
        // columns, matching the SQL clause ON UPDATE NO ACTION ON DELETE CASCADE.
        _foreignKeysArticlesTable.add(TableInfo.ForeignKey("sections_table", "CASCADE", "NO ACTION",
            listOf("sectionId"), listOf("id")))
        _foreignKeysArticlesTable.add(TableInfo.ForeignKey("images_table", "CASCADE", "NO ACTION",
            listOf("imageId"), listOf("md5")))
        val _indicesArticlesTable: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index arguments are name, unique flag (false here), columns and one sort order per
        // column; the names must equal those in createAllTables.
        _indicesArticlesTable.add(TableInfo.Index("index_articles_table_sectionId", false,
            listOf("sectionId"), listOf("ASC")))
        _indicesArticlesTable.add(TableInfo.Index("index_articles_table_imageId", false,
            listOf("imageId"), listOf("ASC")))
        val _infoArticlesTable: TableInfo = TableInfo("articles_table", _columnsArticlesTable,
            _foreignKeysArticlesTable, _indicesArticlesTable)
        // Reads columns, foreign keys and indices as SQLite reports them; equals compares all
        // three, so an extra or renamed index also fails validation.
        val _existingArticlesTable: TableInfo =
            TableInfo.Companion.read(connection, "articles_table")
        if (!_infoArticlesTable.equals(_existingArticlesTable)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |articles_table(flipboard.cn.data.local.entity.ArticleEntity).
              | Expected:
              |${_infoArticlesTable}
              | Found:
              |${_existingArticlesTable}
              """.trimMargin())
        }
        val _columnsSectionsTable: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSectionsTable.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsSectionsTable.put("name", TableInfo.Column("name", "TEXT", false, 0, null, 1))
        _columnsSectionsTable.put("logoUrl", TableInfo.Column("logoUrl", "TEXT", false, 0, null, 1))
        _columnsSectionsTable.put("coverUrl", TableInfo.Column("coverUrl", "TEXT", false, 0, null,
            1))
        _columnsSectionsTable.put("description", TableInfo.Column("description", "TEXT", false, 0,
            null, 1))
        _columnsSectionsTable.put("feedId", TableInfo.Column("feedId", "TEXT", false, 0, null, 1))
        val _foreignKeysSectionsTable: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Empty sets mean the live sections table must have no foreign keys and no indices at all.
        val _indicesSectionsTable: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSectionsTable: TableInfo = TableInfo("sections_table", _columnsSectionsTable,
            _foreignKeysSectionsTable, _indicesSectionsTable)
        val _existingSectionsTable: TableInfo =
            TableInfo.Companion.read(connection, "sections_table")
        if (!_infoSectionsTable.equals(_existingSectionsTable)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |sections_table(flipboard.cn.data.local.entity.SectionEntity).
              | Expected:
              |${_infoSectionsTable}
              | Found:
              |${_existingSectionsTable}
              """.trimMargin())
        }
        val _columnsImagesTable: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // md5 is the key that articles_table.imageId points to.
        _columnsImagesTable.put("md5", TableInfo.Column("md5", "TEXT", true, 1, null, 1))
        _columnsImagesTable.put("url", TableInfo.Column("url", "TEXT", false, 0, null, 1))
        _columnsImagesTable.put("format", TableInfo.Column("format", "TEXT", false, 0, null, 1))
        _columnsImagesTable.put("color", TableInfo.Column("color", "TEXT", false, 0, null, 1))
        val _foreignKeysImagesTable: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesImagesTable: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoImagesTable: TableInfo = TableInfo("images_table", _columnsImagesTable,
            _foreignKeysImagesTable, _indicesImagesTable)
        val _existingImagesTable: TableInfo = TableInfo.Companion.read(connection, "images_table")
        if (!_infoImagesTable.equals(_existingImagesTable)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |images_table(flipboard.cn.data.local.entity.ImageEntity).
              | Expected:
              |${_infoImagesTable}
              | Found:
              |${_existingImagesTable}
              """.trimMargin())
        }
        val _columnsArticleRecords: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsArticleRecords.put("userId", TableInfo.Column("userId", "TEXT", true, 1, null, 1))
        // Position 2 puts articleId second in the composite key, after userId; a live table with
        // the order swapped fails the check.
        _columnsArticleRecords.put("articleId", TableInfo.Column("articleId", "TEXT", true, 2, null,
            1))
        // timestamp is NOT NULL but outside the key, so its position is 0.
        _columnsArticleRecords.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0,
            null, 1))
        val _foreignKeysArticleRecords: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysArticleRecords.add(TableInfo.ForeignKey("articles_table", "CASCADE", "NO ACTION",
            listOf("articleId"), listOf("id")))
        val _indicesArticleRecords: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesArticleRecords.add(TableInfo.Index("index_article_records_articleId", false,
            listOf("articleId"), listOf("ASC")))
        _indicesArticleRecords.add(TableInfo.Index("index_article_records_userId", false,
            listOf("userId"), listOf("ASC")))
        // Two columns with two sort orders, one per column, in the order userId then timestamp.
        _indicesArticleRecords.add(TableInfo.Index("index_article_records_userId_timestamp", false,
            listOf("userId", "timestamp"), listOf("ASC", "ASC")))
        val _infoArticleRecords: TableInfo = TableInfo("article_records", _columnsArticleRecords,
            _foreignKeysArticleRecords, _indicesArticleRecords)
        val _existingArticleRecords: TableInfo =
            TableInfo.Companion.read(connection, "article_records")
        if (!_infoArticleRecords.equals(_existingArticleRecords)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |article_records(flipboard.cn.data.local.entity.ArticleRecordEntity).
              | Expected:
              |${_infoArticleRecords}
              | Found:
              |${_existingArticleRecords}
              """.trimMargin())
        }
        // Reached only when all four tables matched.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Empty maps mean there are no FTS shadow tables and no views; the four names are the tables
   * whose writes notify observers.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "articles_table",
        "sections_table", "images_table", "article_records")
  }

  /**
   * Deletes the rows of all four tables; true tells the base class the schema has foreign keys.
   */
  public override fun clearAllTables() {
    super.performClear(true, "articles_table", "sections_table", "images_table",
        "article_records")
  }

  /**
   * Maps the DAO class to the converter classes its implementation needs, so Room can check that
   * each one is supplied when the database is built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ArticleDao::class, ArticleDao_Impl.Companion.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs or migrations are declared; this set and the list below are both
   * returned empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the same instance on every call, built by the lazy field above.
   */
  public override fun articleDao(): ArticleDao = _articleDao.value
}
