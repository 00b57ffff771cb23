/*
 * One right-side store entry, made of an id, an icon and an action URL.
 */
package flipboard.model

data class StoreRightItem(
    val actionURL: ActionURL,
    val icon: Icon,
    val id: String
)
