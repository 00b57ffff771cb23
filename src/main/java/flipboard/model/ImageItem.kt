/*
 * Describes an image by URL, domain and ttl; each size variant may be null.
 */
package flipboard.model

data class ImageItem(
    val created: Created,
    val domain: String,
    val expires: Expires,
    val large: Large?,
    val medium: Medium?,
    val original: Original?,
    val referrer: String,
    val ttl: Int,
    val url: String,
    val xlarge: Xlarge?
)
