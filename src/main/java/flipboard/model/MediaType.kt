/*
 * Pairs two type strings, normal and wemedia, both required with no defaults.
 */
package flipboard.model

data class MediaType(
    val normal: String,
    val wemedia: String
)
