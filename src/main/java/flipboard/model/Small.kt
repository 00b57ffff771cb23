/*
 * Immutable record of width, height, type and url, field-for-field identical to Tiny.
 */
package flipboard.model

data class Small(
    val height: Int,
    val type: String,
    val url: String,
    val width: Int
)
