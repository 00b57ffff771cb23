/*
 * Builds one page of ArticleWithReadTime items from a limit/offset query, each item combining an
 * ArticleEntity, its section, its image and a read timestamp. The paging base class decides which
 * window to load and watches the given tables, while convertRows handles only row conversion. The
 * page statement is stepped twice. The first pass collects sectionId and imageId keys, the
 * statement is rewound, and the DAO helpers load the related entities in one go. The second pass
 * then creates every item and reads its relations from the maps filled by that fetch.
 */
package flipboard.cn.data.local.dao

import androidx.collection.ArrayMap
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import flipboard.cn.data.local.ArticleWithReadTime
import flipboard.cn.data.local.entity.ArticleEntity
import flipboard.cn.data.local.entity.ImageEntity
import flipboard.cn.data.local.entity.SectionEntity

@Suppress("UNCHECKED_CAST")
internal class PagingReadArticlesWithTimeSource(
  query: RoomRawQuery,
  private val _this_: ArticleDao_Impl,
  db: RoomDatabase,
  vararg tables: String,
) : LimitOffsetPagingSource<ArticleWithReadTime>(query,
    db,
    *tables) {
  /**
   * The block runs read-only and outside any transaction, preparing the page SQL that the base
   * class made for the requested window.
   */
  protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int):
      List<ArticleWithReadTime> = performSuspending(_this_.__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
    // Binds the page query's arguments onto the prepared statement before any step.
    limitOffsetQuery.getBindingFunction().invoke(_stmt)
    // The try/finally releases the statement on every path, including failures in column lookup or
    // relation loading.
    try {
      // Each position is looked up once by column name and throws if the column is absent. The
      // query must return the nine article columns plus readTimestamp.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
      val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
      val _columnIndexOfPostedAt: Int = getColumnIndexOrThrow(_stmt, "postedAt")
      val _columnIndexOfLink: Int = getColumnIndexOrThrow(_stmt, "link")
      val _columnIndexOfDeeplink: Int = getColumnIndexOrThrow(_stmt, "deeplink")
      val _columnIndexOfSectionId: Int = getColumnIndexOrThrow(_stmt, "sectionId")
      val _columnIndexOfImageId: Int = getColumnIndexOrThrow(_stmt, "imageId")
      // readTimestamp is not an article column, so the query has to supply it alongside the
      // article fields.
      val _columnIndexOfReadTimestamp: Int = getColumnIndexOrThrow(_stmt, "readTimestamp")
      // Each map holds keys only at first, with null values. Repeated keys merge, so forty rows
      // sharing one image produce a single image key.
      val _collectionSection: MutableMap<String, SectionEntity?> = ArrayMap<String, SectionEntity?>()
      val _collectionImage: MutableMap<String, ImageEntity?> = ArrayMap<String, ImageEntity?>()
      // The first pass reads nothing but the two link columns, and a row with a NULL link
      // contributes no key.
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
      // Both helpers take the connection and the key maps, and the second pass looks relations up
      // in the same maps. The helpers must therefore run between the two passes, and an empty page
      // hands them empty maps.
      _this_.__fetchRelationshipsectionsTableAsflipboardCnDataLocalEntitySectionEntity(_connection, _collectionSection)
      _this_.__fetchRelationshipimagesTableAsflipboardCnDataLocalEntityImageEntity(_connection, _collectionImage)
      val _result: MutableList<ArticleWithReadTime> = mutableListOf()
      // Rows are read again from the start after the reset, and each one becomes exactly one item.
      while (_stmt.step()) {
        val _item: ArticleWithReadTime
        val _tmpReadTimestamp: Long
        // The timestamp is read as a non-nullable Long and passed straight into the item.
        _tmpReadTimestamp = _stmt.getLong(_columnIndexOfReadTimestamp)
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
        // The section key is read again from the row. A NULL key, or a key with no entity in the
        // filled map, leaves the section relation null.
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
        // The image relation follows the same rule: it is null when imageId is NULL or when the
        // fetch found nothing for that key.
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
        // The item's fields are the article, the section, the image and then the timestamp, in the
        // order the constructor takes them.
        _item =
            ArticleWithReadTime(_tmpArticle,_tmpSectionRelation,_tmpImageRelation,_tmpReadTimestamp)
        _result.add(_item)
      }
      // Items keep the statement's row order, and a page with no rows returns an empty list.
      _result
    } finally {
      _stmt.close()
    }
  }
}
