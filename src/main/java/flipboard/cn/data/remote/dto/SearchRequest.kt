/*
 * Search request body: a required query q and an optional after value that defaults to null.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchRequest(
    val q: String,
    val after: String? = null
)
