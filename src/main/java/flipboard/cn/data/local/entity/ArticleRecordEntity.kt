package flipboard.cn.data.local.entity

/**
 * Links a user to an article by id and records a timestamp as a Long; the unit is not fixed here.
 */
data class ArticleRecordEntity(
    val userId: String,
    val articleId: String,
    val timestamp: Long
)
