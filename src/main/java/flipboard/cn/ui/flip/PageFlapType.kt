package flipboard.cn.ui.flip

/**
 * Which half of the page a flap draws: Top and Bottom for a vertical pager, Left and Right for a
 * horizontal one.
 */
enum class PageFlapType {
    Top,
    Bottom,
    Left,
    Right
}
