/*
 * The two cover actions, each with the label text shown in its row.
 */
package flipboard.gui.view

enum class BottomUpdateCoverViewItemType(val content: String) {

    UPDATE("更换封面"), DELETE("移除封面");
}
