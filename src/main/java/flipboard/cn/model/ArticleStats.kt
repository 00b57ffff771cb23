/*
 * Carries four optional counters for an article, each defaulting to null when omitted.
 */
package flipboard.cn.model

import com.squareup.moshi.JsonClass

@Suppress("EXPERIMENTAL_API_USAGE_ERROR")
@JsonClass(generateAdapter = true)
data class ArticleStats(
        val shareCount: Int? = null,
        val collectCount: Int? = null,
        val likeCount: Int? = null,
        val commentCount: Int? = null
)
