/*
 * Holds one cover entry from JSON, with a nested image and section; all properties default to
 * null.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppCoverItem(
    val title: String? = null,
    val creator: String? = null,
    val type: String? = null,
    val image: AppCoverImage? = null,
    val deeplink: String? = null,
    val section: AppCoverSectionInfo? = null,
)
