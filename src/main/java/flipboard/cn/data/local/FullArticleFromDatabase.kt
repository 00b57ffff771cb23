/*
 * Room result type that embeds an article's columns and loads its section and image in separate
 * relation queries.
 */
package flipboard.cn.data.local

import androidx.room.Embedded
import androidx.room.Relation

import flipboard.cn.data.local.entity.ArticleEntity
import flipboard.cn.data.local.entity.ImageEntity
import flipboard.cn.data.local.entity.SectionEntity

/**
 * Section or image is null when no row matches.
 */
data class FullArticleFromDatabase(
    @Embedded
    val article: ArticleEntity,

    @Relation(parentColumn = "sectionId", entityColumn = "id")
    val section: SectionEntity?,

    @Relation(parentColumn = "imageId", entityColumn = "md5")
    val image: ImageEntity?
)
