/*
 * Turns an ImageEntity into one row of images_table, replacing any conflicting row. md5 fills
 * placeholder 1 as non-null text, and url, format and color fill 2 to 4 in query order.
 */
package flipboard.cn.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import flipboard.cn.data.local.entity.ImageEntity

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class ImageEntityInsertAdapter : EntityInsertAdapter<ImageEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `images_table` (`md5`,`url`,`format`,`color`) VALUES (?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: ImageEntity) {
    statement.bindText(1, entity.md5)
    val _tmpUrl: String? = entity.url
    // Each nullable column is stored as SQL NULL instead of text when its field is null, so a row
    // can exist with only md5 set.
    if (_tmpUrl == null) {
      statement.bindNull(2)
    } else {
      statement.bindText(2, _tmpUrl)
    }
    val _tmpFormat: String? = entity.format
    if (_tmpFormat == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpFormat)
    }
    val _tmpColor: String? = entity.color
    if (_tmpColor == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpColor)
    }
  }
}
