/*
 * Holds a URL with its type and its integer width and height.
 */
package flipboard.model

data class Xlarge(
    val height: Int,
    val type: String,
    val url: String,
    val width: Int
)
