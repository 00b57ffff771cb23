/*
 * Room result type that pairs an article row with its optional section and image, fetched by
 * matching sectionId to id and imageId to md5.
 */
package flipboard.cn.data.local

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Relation

import flipboard.cn.data.local.entity.ArticleEntity
import flipboard.cn.data.local.entity.ImageEntity
import flipboard.cn.data.local.entity.SectionEntity

/**
 * The readTimestamp column must be present in every query row, because the field is a non-null
 * Long.
 */
data class ArticleWithReadTime(
    @Embedded val article: ArticleEntity,
    
    @Relation(
        parentColumn = "sectionId",
        entityColumn = "id"
    )
    val section: SectionEntity?,
    
    @Relation(
        parentColumn = "imageId",
        entityColumn = "md5"
    )
    val image: ImageEntity?,
    
    @ColumnInfo(name = "readTimestamp")
    val readTimestamp: Long
)
