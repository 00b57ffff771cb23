/*
 * Request body holding the id of the chosen vote option.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VoteRequest(
  @Json(name = "optionId") val optionId: String
)
