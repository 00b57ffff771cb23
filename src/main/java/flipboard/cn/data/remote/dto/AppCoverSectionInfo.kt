/*
 * Four nullable string fields, each defaulting to null so any may be missing from JSON.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppCoverSectionInfo(
    val id: String? = null,
    val name: String? = null,
    val logoUrl: String? = null,
    val description: String? = null
)
