/*
 * A nullable title and items whose type is non-null, defaulting to an empty list.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppCoverSection(
    val title: String? = null,
    val items: List<AppCoverItem> = emptyList()
)
