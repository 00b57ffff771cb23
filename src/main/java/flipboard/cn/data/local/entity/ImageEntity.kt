package flipboard.cn.data.local.entity

/**
 * Keyed by md5 rather than url, and url itself is nullable, so an image may exist without a
 * fetchable address.
 */
data class ImageEntity(
    val md5: String,
    val url: String?,
    val format: String?,
    val color: String?
)
