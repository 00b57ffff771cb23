/*
 * Video metadata parsed by Moshi. Only id is required, and every other field, including duration,
 * size and dimensions, defaults to null when absent.
 */
package flipboard.cn.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VideoItem(
  val id: String,
  val title: String? = null,
  val description: String? = null,
  val coverImageUrl: String? = null,
  val clipVideoUrl: String? = null,
  val clipGifUrl: String? = null,
  val playUrl: String? = null,
  val format: String? = null,
  val duration: Int? = null,
  val size: Long? = null,
  val width: Int? = null,
  val height: Int? = null,
  val createdAt: String? = null
)
