/*
 * Writes one ArticleRecordEntity as a row of article_records, replacing any row it conflicts with
 * on a key. All three values are bound without null checks: two as text and timestamp as a 64-bit
 * integer.
 */
package flipboard.cn.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import flipboard.cn.data.local.entity.ArticleRecordEntity

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class ArticleRecordEntityInsertAdapter : EntityInsertAdapter<ArticleRecordEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `article_records` (`userId`,`articleId`,`timestamp`) VALUES (?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: ArticleRecordEntity) {
    statement.bindText(1, entity.userId)
    statement.bindText(2, entity.articleId)
    statement.bindLong(3, entity.timestamp)
  }
}
