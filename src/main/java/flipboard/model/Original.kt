/*
 * Describes one media item by URL, type and hints, with integer width and height.
 */
package flipboard.model

data class Original(
    val height: Int,
    val hints: String,
    val type: String,
    val url: String,
    val width: Int
)
