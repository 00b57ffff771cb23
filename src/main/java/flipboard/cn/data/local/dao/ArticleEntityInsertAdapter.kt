/*
 * Maps an ArticleEntity onto one row of articles_table for Room's insert path. createQuery
 * supplies the SQL, and bind fills its nine placeholders from each entity before the statement
 * runs.
 */
package flipboard.cn.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import flipboard.cn.data.local.entity.ArticleEntity

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class ArticleEntityInsertAdapter : EntityInsertAdapter<ArticleEntity>() {
  /**
   * With OR REPLACE, a new row that clashes with an existing one on a unique or primary key
   * constraint first removes the old row, so inserting the same article twice leaves a single row
   * holding the newer values.
   */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `articles_table` (`id`,`title`,`description`,`author`,`postedAt`,`link`,`deeplink`,`sectionId`,`imageId`) VALUES (?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: ArticleEntity) {
    // Placeholders are 1-based and follow the column list in the query, so 1 is id and 9 is
    // imageId. id is bound directly because its type is non-null, while each later field is stored
    // as SQL NULL when absent.
    statement.bindText(1, entity.id)
    val _tmpTitle: String? = entity.title
    if (_tmpTitle == null) {
      statement.bindNull(2)
    } else {
      statement.bindText(2, _tmpTitle)
    }
    val _tmpDescription: String? = entity.description
    if (_tmpDescription == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpDescription)
    }
    val _tmpAuthor: String? = entity.author
    if (_tmpAuthor == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpAuthor)
    }
    val _tmpPostedAt: String? = entity.postedAt
    if (_tmpPostedAt == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpPostedAt)
    }
    val _tmpLink: String? = entity.link
    if (_tmpLink == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpLink)
    }
    val _tmpDeeplink: String? = entity.deeplink
    if (_tmpDeeplink == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpDeeplink)
    }
    val _tmpSectionId: String? = entity.sectionId
    if (_tmpSectionId == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpSectionId)
    }
    val _tmpImageId: String? = entity.imageId
    if (_tmpImageId == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpImageId)
    }
  }
}
