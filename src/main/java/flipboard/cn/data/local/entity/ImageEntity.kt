/*
 * Room table of images keyed by md5, referenced by articles through imageId.
 */
package flipboard.cn.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "images_table")
data class ImageEntity(
    @PrimaryKey val md5: String,
    val url: String?,
    val format: String?,
    val color: String?
)
