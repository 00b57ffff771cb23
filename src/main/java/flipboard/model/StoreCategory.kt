/*
 * Id and display name of a category attached to a store item.
 */
package flipboard.model

data class StoreCategory(
    val id: String,
    val name: String
)
