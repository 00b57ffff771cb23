/*
 * Holds a height, width, type and url as an immutable value.
 */
package flipboard.model

data class Large(
    val height: Int,
    val type: String,
    val url: String,
    val width: Int
)
