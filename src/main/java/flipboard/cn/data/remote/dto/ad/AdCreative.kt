/*
 * Describes one ad creative asset: type, url, width, height, format, md5, sha256, duration and
 * content_mode. Every field is nullable and defaults to null, so any key may be absent from the
 * JSON.
 */
package flipboard.cn.data.remote.dto.ad

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdCreative(
  @Json(name = "type") val type: String? = null,
  @Json(name = "url") val url: String? = null,
  @Json(name = "width") val width: Int? = null,
  @Json(name = "height") val height: Int? = null,
  @Json(name = "format") val format: String? = null,
  @Json(name = "md5") val md5: String? = null,
  @Json(name = "sha256") val sha256: String? = null,
  @Json(name = "duration") val duration: Int? = null,
  @Json(name = "content_mode") val contentMode: String? = null
)
