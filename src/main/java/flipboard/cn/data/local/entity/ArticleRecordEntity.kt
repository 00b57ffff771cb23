/*
 * Room table linking users to articles with a timestamp; records vanish when their article is
 * deleted.
 */
package flipboard.cn.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

@Entity(
    tableName = "article_records",
    primaryKeys = ["userId", "articleId"],
    foreignKeys = [
        ForeignKey(entity = ArticleEntity::class, parentColumns = ["id"], childColumns = ["articleId"], onDelete = ForeignKey.CASCADE)
    ],
    indices = [Index("articleId"), Index("userId"), Index("userId", "timestamp")]
)
data class ArticleRecordEntity(
    val userId: String,
    val articleId: String,
    val timestamp: Long
)
