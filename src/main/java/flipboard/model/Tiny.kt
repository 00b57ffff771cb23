/*
 * Same fields as Small, but a distinct type, so values aren't interchangeable.
 */
package flipboard.model

data class Tiny(
    val height: Int,
    val type: String,
    val url: String,
    val width: Int
)
