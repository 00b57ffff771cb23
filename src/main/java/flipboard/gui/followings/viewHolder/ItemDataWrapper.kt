/*
 * Pairs an integer row type with an untyped payload for mixed lists.
 */
package flipboard.gui.followings.viewHolder

data class ItemDataWrapper(val type: Int, val realData: Any) {
    companion object {
    }
}
