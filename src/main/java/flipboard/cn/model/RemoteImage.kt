package flipboard.cn.model

import com.squareup.moshi.JsonClass

/**
 * 远程图片信息
 */
@JsonClass(generateAdapter = true)
data class RemoteImage(
	val url: String? = null,
	val md5: String? = null,
	val format: String? = null,
	val color: String? = null,
	val width: Int? = null,
	val height: Int? = null
)
