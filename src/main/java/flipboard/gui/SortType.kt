/*
 * Sort choices hottest and newest plus cancel, each holding its display label.
 */
package flipboard.gui

enum class SortType(val content: String) : BaseBottomData {
    HOT("最热"),
    NEW("最新"),
    CANCEL("取消")
}
