/*
 * Holds a page of SharptagItem entries; only success has no default.
 */
package flipboard.model

data class SharptagsComposeResponse(
    val code: Int = 0,
    val items: List<SharptagItem> = arrayListOf(),
    val pageKey: String = "",
    val success: Boolean,
    val time: Int = 0
)
