/*
 * Store-wide fields default and slogen, plus tab and right_items lists, each defaulting to empty.
 */
package flipboard.model

data class StoreInfo(
    val default: String? = "",
    val slogen: String? = "",
    val tab: List<StoreTab> = ArrayList(),
    val right_items: List<StoreRightItem> = ArrayList()
)
