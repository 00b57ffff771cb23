/*
 * Implements the article DAO over Room's SQLite driver API. Each method borrows a connection
 * through performSuspending, performBlocking or createFlow, prepares its SQL, binds arguments from
 * index 1, steps, and closes the statement in a finally block. Queries returning articles hand the
 * bound statement to __readArticleRows, which scans it twice around the two relation loaders.
 * Those loaders split large key sets through recursiveFetchMap. Flows name every table they read,
 * so Room re-runs the whole query, relation lookups included, when any of them changes.
 */
package flipboard.cn.data.local.dao

import androidx.collection.ArrayMap
import androidx.paging.PagingSource
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchMap
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import flipboard.cn.data.local.ArticleWithReadTime
import flipboard.cn.data.local.FullArticleFromDatabase
import flipboard.cn.data.local.entity.ArticleEntity
import flipboard.cn.data.local.entity.ArticleRecordEntity
import flipboard.cn.data.local.entity.ImageEntity
import flipboard.cn.data.local.entity.SectionEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Room implementation of ArticleDao. Inserts go through the insert adapters beside it, the paging
 * queries through PagingReadArticlesSource and PagingReadArticlesWithTimeSource, and every query
 * that returns articles loads their sections and images in one extra query per table.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class ArticleDao_Impl(
  __db: RoomDatabase,
) : ArticleDao {
  internal val __db: RoomDatabase

  private val __insertAdapterOfSectionEntity: SectionEntityInsertAdapter

  private val __insertAdapterOfImageEntity: ImageEntityInsertAdapter

  private val __insertAdapterOfArticleEntity: ArticleEntityInsertAdapter

  private val __insertAdapterOfArticleRecordEntity: ArticleRecordEntityInsertAdapter

  /**
   * The four insert adapters are built once per DAO; each insert passes the current connection in.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfSectionEntity = SectionEntityInsertAdapter()
    this.__insertAdapterOfImageEntity = ImageEntityInsertAdapter()
    this.__insertAdapterOfArticleEntity = ArticleEntityInsertAdapter()
    this.__insertAdapterOfArticleRecordEntity = ArticleRecordEntityInsertAdapter()
  }

  /**
   * The flags are read-only false and in-transaction true, so every insert, single or list, runs
   * as one write transaction.
   */
  public override suspend fun insertSectionEntity(section: SectionEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSectionEntity.insert(_connection, section)
  }

  /**
   * The whole list shares one transaction: if any row fails, none of the list is kept.
   */
  public override suspend fun insertSectionEntities(sections: List<SectionEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSectionEntity.insert(_connection, sections)
  }

  public override suspend fun insertImageEntity(image: ImageEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfImageEntity.insert(_connection, image)
  }

  public override suspend fun insertImageEntities(images: List<ImageEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfImageEntity.insert(_connection, images)
  }

  public override suspend fun insertArticleEntity(article: ArticleEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfArticleEntity.insert(_connection, article)
  }

  public override suspend fun insertArticleEntities(articles: List<ArticleEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfArticleEntity.insert(_connection, articles)
  }

  public override suspend fun insertReadRecord(record: ArticleRecordEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfArticleRecordEntity.insert(_connection, record)
  }

  /**
   * The interface's default body runs inside one transaction here, so everything it writes commits
   * or rolls back together; the list form below does the same.
   */
  public override suspend fun insertFullArticle(full: FullArticleFromDatabase): Unit =
      performInTransactionSuspending(__db) {
    super@ArticleDao_Impl.insertFullArticle(full)
  }

  public override suspend fun insertFullArticles(articles: List<FullArticleFromDatabase>): Unit =
      performInTransactionSuspending(__db) {
    super@ArticleDao_Impl.insertFullArticles(articles)
  }

  /**
   * Unlike the other reads this one blocks the calling thread. It still runs as a read
   * transaction, so both passes of __readArticleRows and the relation queries see the same data.
   */
  public override fun getAllArticles(): List<FullArticleFromDatabase> {
    val _sql: String = "SELECT * FROM articles_table"
    return performBlocking(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        __readFullArticles(_connection, _stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getArticle(articleId: String): FullArticleFromDatabase? {
    val _sql: String = "SELECT * FROM articles_table WHERE id = ?"
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, articleId)
        // No match gives null. If several rows matched, only the first is kept, though relations
        // are still loaded for all of them.
        __readFullArticles(_connection, _stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getReadArticles(userId: String): List<FullArticleFromDatabase> {
    // With no GROUP BY, an article yields one item per read record: an article the user read twice
    // appears twice, newest record first.
    val _sql: String = """
        |
        |        SELECT a.* FROM articles_table a
        |        INNER JOIN article_records ar ON a.id = ar.articleId
        |        WHERE ar.userId = ?
        |        ORDER BY ar.timestamp DESC
        |    
        """.trimMargin()
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        __readFullArticles(_connection, _stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeReadArticlesWithTime(userId: String): Flow<List<ArticleWithReadTime>> {
    // GROUP BY a.id collapses the records to one row per article, and MAX picks its latest read.
    // Records at 100 and 300 give a single row with readTimestamp 300, sorted ahead of an article
    // last read at 200.
    val _sql: String = """
        |
        |        SELECT a.*, MAX(ar.timestamp) as readTimestamp
        |        FROM articles_table a
        |        INNER JOIN article_records ar ON a.id = ar.articleId
        |        WHERE ar.userId = ?
        |        GROUP BY a.id
        |        ORDER BY readTimestamp DESC
        |    
        """.trimMargin()
    // article_records is watched, so a new read record re-emits the list; the section and image
    // tables are watched because their rows come in through the relation queries.
    return createFlow(__db, true, arrayOf("sections_table", "images_table", "articles_table",
        "article_records")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        // Looked up before the scan. The builder runs during the second pass while the statement
        // sits on the matching row, so getLong reads that row's timestamp.
        val _columnIndexOfReadTimestamp: Int = getColumnIndexOrThrow(_stmt, "readTimestamp")
        __readArticleRows(_connection, _stmt) { _article, _section, _image ->
          ArticleWithReadTime(_article, _section, _image, _stmt.getLong(_columnIndexOfReadTimestamp))
        }
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun pagingReadArticles(userId: String): PagingSource<Int, FullArticleFromDatabase> {
    // Same grouping as the timestamped query, but the latest read time only orders the rows and is
    // not returned.
    val _sql: String = """
        |
        |        SELECT a.* FROM articles_table a
        |        INNER JOIN article_records ar ON a.id = ar.articleId
        |        WHERE ar.userId = ?
        |        GROUP BY a.id
        |        ORDER BY MAX(ar.timestamp) DESC
        |    
        """.trimMargin()
    // The binding lambda puts the user id into whatever statement the paging source prepares from
    // this SQL.
    val _rawQuery: RoomRawQuery = RoomRawQuery(_sql) { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, userId)
    }
    return PagingReadArticlesSource(_rawQuery, this, __db, "sections_table", "images_table",
        "articles_table", "article_records")
  }

  public override fun pagingReadArticlesWithTime(userId: String): PagingSource<Int, ArticleWithReadTime> {
    val _sql: String = """
        |
        |        SELECT a.*, MAX(ar.timestamp) as readTimestamp
        |        FROM articles_table a
        |        INNER JOIN article_records ar ON a.id = ar.articleId
        |        WHERE ar.userId = ?
        |        GROUP BY a.id
        |        ORDER BY readTimestamp DESC
        |    
        """.trimMargin()
    val _rawQuery: RoomRawQuery = RoomRawQuery(_sql) { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, userId)
    }
    return PagingReadArticlesWithTimeSource(_rawQuery, this, __db, "sections_table",
        "images_table", "articles_table", "article_records")
  }

  public override fun observeAllArticles(): Flow<List<FullArticleFromDatabase>> {
    val _sql: String = "SELECT * FROM articles_table ORDER BY postedAt DESC"
    // article_records is not watched here, since this query reads only articles and their
    // relations.
    return createFlow(__db, true, arrayOf("sections_table", "images_table", "articles_table")) {
        _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        __readFullArticles(_connection, _stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeReadArticles(userId: String): Flow<List<FullArticleFromDatabase>> {
    val _sql: String = """
        |
        |        SELECT a.* FROM articles_table a
        |        INNER JOIN article_records ar ON a.id = ar.articleId
        |        WHERE ar.userId = ?
        |        ORDER BY ar.timestamp DESC
        |    
        """.trimMargin()
    return createFlow(__db, true, arrayOf("sections_table", "images_table", "articles_table",
        "article_records")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        __readFullArticles(_connection, _stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getReadArticlesCount(userId: String): Int {
    // DISTINCT counts an article once however often it was read: three records for one article and
    // one for another give 2.
    val _sql: String = """
        |
        |        SELECT COUNT(DISTINCT articleId) FROM article_records
        |        WHERE userId = ?
        |    
        """.trimMargin()
    // Read-only and without a transaction: a single COUNT statement with no relation queries.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _result: Int
        if (_stmt.step()) {
          // toInt keeps only the low 32 bits of the count.
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeReadArticlesCount(userId: String): Flow<Int> {
    val _sql: String = """
        |
        |        SELECT COUNT(DISTINCT articleId) FROM article_records
        |        WHERE userId = ?
        |    
        """.trimMargin()
    // Only article_records is watched, since the count reads no other table.
    return createFlow(__db, false, arrayOf("article_records")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteArticle(articleId: String) {
    // A missing id deletes nothing and raises no error; the statement itself touches only
    // articles_table.
    val _sql: String = "DELETE FROM articles_table WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, articleId)
        // One step runs the whole DELETE; there is no result row to read.
        _stmt.step()
        Unit
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAllArticles() {
    val _sql: String = "DELETE FROM articles_table"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
        Unit
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteReadRecordsByUser(userId: String) {
    // Removes only this user's read records, which empties their read lists and counts and makes
    // the flows watching article_records re-emit.
    val _sql: String = "DELETE FROM article_records WHERE userId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        _stmt.step()
        Unit
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Builds the plain article-with-relations item from each row; the timestamped query passes its
   * own builder instead.
   */
  private fun __readFullArticles(_connection: SQLiteConnection, _stmt: SQLiteStatement):
      MutableList<FullArticleFromDatabase> = __readArticleRows(_connection, _stmt) { _article,
      _section, _image ->
    FullArticleFromDatabase(_article, _section, _image)
  }

  /**
   * Two passes over the bound statement, as in the paging sources: the first collects section and
   * image keys, the loaders fill them, and the second builds one item per row in query order.
   */
  private inline fun <T> __readArticleRows(
    _connection: SQLiteConnection,
    _stmt: SQLiteStatement,
    _build: (ArticleEntity, SectionEntity?, ImageEntity?) -> T,
  ): MutableList<T> {
    // Each named column must be in the result or this throws, which is why the article queries
    // select a.* or *.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
    val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
    val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
    val _columnIndexOfPostedAt: Int = getColumnIndexOrThrow(_stmt, "postedAt")
    val _columnIndexOfLink: Int = getColumnIndexOrThrow(_stmt, "link")
    val _columnIndexOfDeeplink: Int = getColumnIndexOrThrow(_stmt, "deeplink")
    val _columnIndexOfSectionId: Int = getColumnIndexOrThrow(_stmt, "sectionId")
    val _columnIndexOfImageId: Int = getColumnIndexOrThrow(_stmt, "imageId")
    // Keys map to null until the loaders fill them. The map collapses repeats, so ten rows in one
    // section cause one lookup for that id.
    val _collectionSection: MutableMap<String, SectionEntity?> = ArrayMap<String, SectionEntity?>()
    val _collectionImage: MutableMap<String, ImageEntity?> = ArrayMap<String, ImageEntity?>()
    while (_stmt.step()) {
      // A null sectionId or imageId adds no key, and that row later gets a null relation.
      if (!_stmt.isNull(_columnIndexOfSectionId)) {
        _collectionSection.put(_stmt.getText(_columnIndexOfSectionId), null)
      }
      if (!_stmt.isNull(_columnIndexOfImageId)) {
        _collectionImage.put(_stmt.getText(_columnIndexOfImageId), null)
      }
    }
    // reset rewinds the statement with its bindings kept, so the second pass sees the same rows.
    // The loaders prepare their own statements on the same connection in between.
    _stmt.reset()
    __fetchRelationshipsectionsTableAsflipboardCnDataLocalEntitySectionEntity(_connection, _collectionSection)
    __fetchRelationshipimagesTableAsflipboardCnDataLocalEntityImageEntity(_connection, _collectionImage)
    val _result: MutableList<T> = mutableListOf()
    while (_stmt.step()) {
      val _tmpSectionId: String? = if (_stmt.isNull(_columnIndexOfSectionId)) null else
          _stmt.getText(_columnIndexOfSectionId)
      val _tmpImageId: String? = if (_stmt.isNull(_columnIndexOfImageId)) null else
          _stmt.getText(_columnIndexOfImageId)
      val _tmpArticle = ArticleEntity(
          _stmt.getText(_columnIndexOfId),
          if (_stmt.isNull(_columnIndexOfTitle)) null else _stmt.getText(_columnIndexOfTitle),
          if (_stmt.isNull(_columnIndexOfDescription)) null else _stmt.getText(_columnIndexOfDescription),
          if (_stmt.isNull(_columnIndexOfAuthor)) null else _stmt.getText(_columnIndexOfAuthor),
          if (_stmt.isNull(_columnIndexOfPostedAt)) null else _stmt.getText(_columnIndexOfPostedAt),
          if (_stmt.isNull(_columnIndexOfLink)) null else _stmt.getText(_columnIndexOfLink),
          if (_stmt.isNull(_columnIndexOfDeeplink)) null else _stmt.getText(_columnIndexOfDeeplink),
          _tmpSectionId,
          _tmpImageId)
      // A key whose row was not found stays null in the map, so the article keeps its sectionId
      // but gets a null section.
      val _tmpSectionRelation: SectionEntity? = _tmpSectionId?.let { _collectionSection.get(it) }
      val _tmpImageRelation: ImageEntity? = _tmpImageId?.let { _collectionImage.get(it) }
      _result.add(_build(_tmpArticle, _tmpSectionRelation, _tmpImageRelation))
    }
    return _result
  }

  internal fun __fetchRelationshipsectionsTableAsflipboardCnDataLocalEntitySectionEntity(
    _connection: SQLiteConnection,
    _map: MutableMap<String, SectionEntity?>,
  ) {
    val __mapKeySet: Set<String> = _map.keys
    // With no keys there is nothing to look up, and no query is prepared.
    if (__mapKeySet.isEmpty()) {
      return
    }
    // Above 999 keys, recursiveFetchMap feeds this method batches of at most 999 and merges their
    // results back, so each IN list stays within SQLite's default host-parameter limit. For
    // example, 2500 keys become calls with 999, 999 and 502.
    if (_map.size > 999) {
      recursiveFetchMap(_map, false) { _tmpMap ->
        __fetchRelationshipsectionsTableAsflipboardCnDataLocalEntitySectionEntity(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `id`,`name`,`logoUrl`,`coverUrl`,`description`,`feedId` FROM `sections_table` WHERE `id` IN (")
    val _inputSize: Int = __mapKeySet.size
    // Appends one comma-separated ? per key, matching the binds below.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    // Bind order follows the key set; results are matched by the returned id, so the order does
    // not matter.
    for (_item: String in __mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "id")
      // -1 means the key column is absent from the result; the method then loads nothing and every
      // value stays null.
      if (_itemKeyIndex == -1) {
        return
      }
      while (_stmt.step()) {
        val _tmpKey: String = _stmt.getText(_itemKeyIndex)
        if (_map.containsKey(_tmpKey)) {
          // Only requested keys are filled. Columns are read by position, 0 to 5 in the order of
          // the SELECT list, so changing that list means changing these indexes.
          _map.put(_tmpKey, SectionEntity(
              _stmt.getText(0),
              if (_stmt.isNull(1)) null else _stmt.getText(1),
              if (_stmt.isNull(2)) null else _stmt.getText(2),
              if (_stmt.isNull(3)) null else _stmt.getText(3),
              if (_stmt.isNull(4)) null else _stmt.getText(4),
              if (_stmt.isNull(5)) null else _stmt.getText(5)))
        }
      }
    } finally {
      // Closed in finally, also on the early return above.
      _stmt.close()
    }
  }

  internal fun __fetchRelationshipimagesTableAsflipboardCnDataLocalEntityImageEntity(
    _connection: SQLiteConnection,
    _map: MutableMap<String, ImageEntity?>,
  ) {
    val __mapKeySet: Set<String> = _map.keys
    if (__mapKeySet.isEmpty()) {
      return
    }
    // Same batching as the section loader: at most 999 keys per IN list.
    if (_map.size > 999) {
      recursiveFetchMap(_map, false) { _tmpMap ->
        __fetchRelationshipimagesTableAsflipboardCnDataLocalEntityImageEntity(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // Images are keyed by md5, so an article's imageId is matched against this column.
    _stringBuilder.append("SELECT `md5`,`url`,`format`,`color` FROM `images_table` WHERE `md5` IN (")
    val _inputSize: Int = __mapKeySet.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    for (_item: String in __mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "md5")
      if (_itemKeyIndex == -1) {
        return
      }
      while (_stmt.step()) {
        val _tmpKey: String = _stmt.getText(_itemKeyIndex)
        if (_map.containsKey(_tmpKey)) {
          // Positions 0 to 3 follow the SELECT list: md5, url, format, color.
          _map.put(_tmpKey, ImageEntity(
              _stmt.getText(0),
              if (_stmt.isNull(1)) null else _stmt.getText(1),
              if (_stmt.isNull(2)) null else _stmt.getText(2),
              if (_stmt.isNull(3)) null else _stmt.getText(3)))
        }
      }
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * The DAO declares no type converters, so Room needs none registered for it.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
