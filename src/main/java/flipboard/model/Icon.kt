/*
 * Holds an icon's URL with its width and height.
 */
package flipboard.model

data class Icon(
    val height: Int,
    val url: String,
    val width: Int
)
