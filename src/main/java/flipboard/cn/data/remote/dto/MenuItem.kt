package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One entry of the remote menu; tapping it opens deeplink.
 */
@JsonClass(generateAdapter = true)
data class MenuItem(
    @Json(name = "id") val id: String,
    @Json(name = "title") val title: String,
    @Json(name = "deeplink") val deeplink: String
)
