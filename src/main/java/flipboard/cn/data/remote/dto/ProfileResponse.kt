/*
 * Decoded profile payload: a required account, plus an optional third-party login list and metrics
 * that default to null.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileResponse(
    @Json(name = "user") val user: Account,
    @Json(name = "thirdPartyLogin") val thirdPartyLogin: List<ThirdPartyLogin>? = null,
    @Json(name = "metrics") val metrics: UserInteractionMetric? = null
)
