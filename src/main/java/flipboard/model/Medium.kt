/*
 * Describes a media item by type, url, width and height; no field has a default.
 */
package flipboard.model

data class Medium(
    val height: Int,
    val type: String,
    val url: String,
    val width: Int
)
