/*
 * Nullable title and three nullable AppCoverSection slots, each defaulting to null so any JSON key
 * may be missing.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppCoverResponse(
    val title: String? = null,
    val coverstory: AppCoverSection? = null,
    val bottomLeft: AppCoverSection? = null,
    val bottomRight: AppCoverSection? = null
)
