/*
 * Holds one cover image's fields as read from JSON; every property is nullable and defaults to
 * null when its key is absent.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppCoverImage(
    val url: String? = null,
    val thumbnil: String? = null,
    val md5: String? = null,
    val sha256: String? = null,
    val size: Long? = null,
    val filesize: Long? = null,
    val format: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val color: String? = null,
)
