/*
 * Immutable record of seven strings, each defaulting to empty so callers may omit any.
 */
package flipboard.model

data class Item(
    val description: String = "",
    val displayName: String = "",
    val imageUrl: String="",
    val screenName: String="",
    val userid: String = "",
    val verifiedType: String = "",
    val introduction:String =""
)
