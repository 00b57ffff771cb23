/*
 * Comment sort choices; CANCEL is a listed entry that goes to the same sort callback.
 */
package flipboard.gui

enum class BottomViewSortType(val content: String) : BaseBottomData {
    HOT("最热"),
    NEW("最新"),
    CANCEL("取消")
}
