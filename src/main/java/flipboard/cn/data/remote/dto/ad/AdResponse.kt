/*
 * Holds an ad response body, with defaults for ads, success and message.
 */
package flipboard.cn.data.remote.dto.ad

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdResponse(
    val ads: List<AdItem>? = emptyList(),
    val success: Boolean = false,
    val message: String? = null
)
