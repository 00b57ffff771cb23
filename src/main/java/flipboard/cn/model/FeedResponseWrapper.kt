/*
 * Holds a list of FeedResponse blocks, a hasMore flag that defaults to false, and a cursor.
 */
package flipboard.cn.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FeedResponseWrapper(
    val items: List<FeedResponse>? = null,
    val hasMore: Boolean = false,
    val cursor: String? = null
)
