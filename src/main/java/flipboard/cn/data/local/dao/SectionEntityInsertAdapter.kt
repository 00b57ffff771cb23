/*
 * Writes a SectionEntity as one row of sections_table. Any row that conflicts with it on a unique
 * or primary key is replaced, so inserting a section again overwrites its stored fields.
 */
package flipboard.cn.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import flipboard.cn.data.local.entity.SectionEntity

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class SectionEntityInsertAdapter : EntityInsertAdapter<SectionEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `sections_table` (`id`,`name`,`logoUrl`,`coverUrl`,`description`,`feedId`) VALUES (?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: SectionEntity) {
    // id fills placeholder 1 directly as non-null text. Placeholders 2 to 6 follow the query's
    // column order of name, logoUrl, coverUrl, description and feedId.
    statement.bindText(1, entity.id)
    val _tmpName: String? = entity.name
    // Every nullable field is stored as SQL NULL when absent, so a section row may carry only its
    // id.
    if (_tmpName == null) {
      statement.bindNull(2)
    } else {
      statement.bindText(2, _tmpName)
    }
    val _tmpLogoUrl: String? = entity.logoUrl
    if (_tmpLogoUrl == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpLogoUrl)
    }
    val _tmpCoverUrl: String? = entity.coverUrl
    if (_tmpCoverUrl == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpCoverUrl)
    }
    val _tmpDescription: String? = entity.description
    if (_tmpDescription == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpDescription)
    }
    val _tmpFeedId: String? = entity.feedId
    if (_tmpFeedId == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpFeedId)
    }
  }
}
