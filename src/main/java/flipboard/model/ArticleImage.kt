/*
 * Immutable image record with its URL, domain, referrer, timing fields, ttl and four size
 * variants.
 */
package flipboard.model

data class ArticleImage(
    val created: Created,
    val domain: String,
    val expires: Expires,
    val medium: Medium,
    val original: Original,
    val referrer: String,
    val small: Small,
    val tiny: Tiny,
    val ttl: Int,
    val url: String
)
