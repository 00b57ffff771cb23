/*
 * Converts one page of article rows from a limit/offset query into FullArticleFromDatabase items,
 * each pairing an ArticleEntity with its section and image. LimitOffsetPagingSource chooses the
 * page window and uses the tables passed in to tell when the source is stale, while this class
 * only turns rows into items. convertRows steps through the page statement twice. The first pass
 * gathers the distinct sectionId and imageId keys, then the DAO's relation helpers load those
 * entities in bulk. The second pass builds each item and looks up its relations in the filled
 * maps.
 */
package flipboard.cn.data.local.dao

import androidx.collection.ArrayMap
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import flipboard.cn.data.local.FullArticleFromDatabase
import flipboard.cn.data.local.entity.ArticleEntity
import flipboard.cn.data.local.entity.ImageEntity
import flipboard.cn.data.local.entity.SectionEntity

@Suppress("UNCHECKED_CAST")
internal class PagingReadArticlesSource(
  query: RoomRawQuery,
  private val _this_: ArticleDao_Impl,
  db: RoomDatabase,
  vararg tables: String,
) : LimitOffsetPagingSource<FullArticleFromDatabase>(query,
    db,
    *tables) {
  /**
   * Runs on a read-only connection outside a transaction. The statement is prepared from the page
   * query that the superclass built for this window.
   */
  protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int):
      List<FullArticleFromDatabase> = performSuspending(_this_.__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
    // Applies the page query's own argument bindings, so the statement is ready before its first
    // step.
    limitOffsetQuery.getBindingFunction().invoke(_stmt)
    // The finally block closes the statement even when a column lookup or a relation fetch throws.
    try {
      // Column positions are resolved by name once per page, and getColumnIndexOrThrow throws if
      // one is missing, so the query must return all nine article columns.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
      val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
      val _columnIndexOfPostedAt: Int = getColumnIndexOrThrow(_stmt, "postedAt")
      val _columnIndexOfLink: Int = getColumnIndexOrThrow(_stmt, "link")
      val _columnIndexOfDeeplink: Int = getColumnIndexOrThrow(_stmt, "deeplink")
      val _columnIndexOfSectionId: Int = getColumnIndexOrThrow(_stmt, "sectionId")
      val _columnIndexOfImageId: Int = getColumnIndexOrThrow(_stmt, "imageId")
      // These maps act as key sets with values still null. Duplicate keys collapse, so twenty rows
      // from one section yield a single section key to fetch.
      val _collectionSection: MutableMap<String, SectionEntity?> = ArrayMap<String, SectionEntity?>()
      val _collectionImage: MutableMap<String, ImageEntity?> = ArrayMap<String, ImageEntity?>()
      // The first pass reads only the two link columns, and a row whose sectionId or imageId is
      // NULL adds no key.
      while (_stmt.step()) {
        val _tmpKey: String?
        if (_stmt.isNull(_columnIndexOfSectionId)) {
          _tmpKey = null
        } else {
          _tmpKey = _stmt.getText(_columnIndexOfSectionId)
        }
        if (_tmpKey != null) {
          _collectionSection.put(_tmpKey, null)
        }
        val _tmpKey_1: String?
        if (_stmt.isNull(_columnIndexOfImageId)) {
          _tmpKey_1 = null
        } else {
          _tmpKey_1 = _stmt.getText(_columnIndexOfImageId)
        }
        if (_tmpKey_1 != null) {
          _collectionImage.put(_tmpKey_1, null)
        }
      }
      // Rewind and load the related sections and images for the collected keys before building rows.
      _stmt.reset()
      // Both helpers get the connection and the key maps, and the second pass reads each relation
      // back from these same maps. They must therefore run after key collection and before rows
      // are built; on an empty page they receive empty maps.
      _this_.__fetchRelationshipsectionsTableAsflipboardCnDataLocalEntitySectionEntity(_connection, _collectionSection)
      _this_.__fetchRelationshipimagesTableAsflipboardCnDataLocalEntityImageEntity(_connection, _collectionImage)
      val _result: MutableList<FullArticleFromDatabase> = mutableListOf()
      // The second pass starts from the first row again because of the reset above. id is read
      // without a null check, matching its non-null field.
      while (_stmt.step()) {
        val _item: FullArticleFromDatabase
        val _tmpArticle: ArticleEntity
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpTitle: String?
        if (_stmt.isNull(_columnIndexOfTitle)) {
          _tmpTitle = null
        } else {
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
        }
        val _tmpDescription: String?
        if (_stmt.isNull(_columnIndexOfDescription)) {
          _tmpDescription = null
        } else {
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
        }
        val _tmpAuthor: String?
        if (_stmt.isNull(_columnIndexOfAuthor)) {
          _tmpAuthor = null
        } else {
          _tmpAuthor = _stmt.getText(_columnIndexOfAuthor)
        }
        val _tmpPostedAt: String?
        if (_stmt.isNull(_columnIndexOfPostedAt)) {
          _tmpPostedAt = null
        } else {
          _tmpPostedAt = _stmt.getText(_columnIndexOfPostedAt)
        }
        val _tmpLink: String?
        if (_stmt.isNull(_columnIndexOfLink)) {
          _tmpLink = null
        } else {
          _tmpLink = _stmt.getText(_columnIndexOfLink)
        }
        val _tmpDeeplink: String?
        if (_stmt.isNull(_columnIndexOfDeeplink)) {
          _tmpDeeplink = null
        } else {
          _tmpDeeplink = _stmt.getText(_columnIndexOfDeeplink)
        }
        val _tmpSectionId: String?
        if (_stmt.isNull(_columnIndexOfSectionId)) {
          _tmpSectionId = null
        } else {
          _tmpSectionId = _stmt.getText(_columnIndexOfSectionId)
        }
        val _tmpImageId: String?
        if (_stmt.isNull(_columnIndexOfImageId)) {
          _tmpImageId = null
        } else {
          _tmpImageId = _stmt.getText(_columnIndexOfImageId)
        }
        _tmpArticle =
            ArticleEntity(_tmpId,_tmpTitle,_tmpDescription,_tmpAuthor,_tmpPostedAt,_tmpLink,_tmpDeeplink,_tmpSectionId,_tmpImageId)
        // The link key is read again from its column. A NULL key gives a null relation, and so
        // does a key whose map entry is missing or still null after the fetch.
        val _tmpSectionRelation: SectionEntity?
        val _tmpKey_2: String?
        if (_stmt.isNull(_columnIndexOfSectionId)) {
          _tmpKey_2 = null
        } else {
          _tmpKey_2 = _stmt.getText(_columnIndexOfSectionId)
        }
        if (_tmpKey_2 != null) {
          _tmpSectionRelation = _collectionSection.get(_tmpKey_2)
        } else {
          _tmpSectionRelation = null
        }
        val _tmpImageRelation: ImageEntity?
        val _tmpKey_3: String?
        if (_stmt.isNull(_columnIndexOfImageId)) {
          _tmpKey_3 = null
        } else {
          _tmpKey_3 = _stmt.getText(_columnIndexOfImageId)
        }
        if (_tmpKey_3 != null) {
          _tmpImageRelation = _collectionImage.get(_tmpKey_3)
        } else {
          _tmpImageRelation = null
        }
        // Items are appended in the order the statement returns rows, so the page keeps the
        // query's ordering.
        _item = FullArticleFromDatabase(_tmpArticle,_tmpSectionRelation,_tmpImageRelation)
        _result.add(_item)
      }
      // An empty page yields an empty list, since neither pass runs its loop body.
      _result
    } finally {
      _stmt.close()
    }
  }
}
