/*
 * Room table of articles tied to sections and images; deleting a parent row cascades to its
 * articles.
 */
package flipboard.cn.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A null sectionId or imageId passes the foreign key checks, so an article may exist without a
 * section or image row.
 */
@Entity(
    tableName = "articles_table",
    foreignKeys = [
        ForeignKey(entity = SectionEntity::class, parentColumns = ["id"], childColumns = ["sectionId"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = ImageEntity::class, parentColumns = ["md5"], childColumns = ["imageId"], onDelete = ForeignKey.CASCADE)
    ],
    indices = [Index("sectionId"), Index("imageId")]
)
data class ArticleEntity(
    @PrimaryKey val id: String,
    val title: String?,
    val description: String?,
    val author: String?,
    val postedAt: String?,
    val link: String?,
    val deeplink: String?,
    val sectionId: String?,
    val imageId: String?
)
