/*
 * Carries one notification; image, description and deeplink may be absent and default to null.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationResponse(
    val id: Int,
    val image: String? = null,
    val title: String,
    val description: String? = null,
    val deeplink: String? = null,
    val type: String,
    val createdAt: String
)
