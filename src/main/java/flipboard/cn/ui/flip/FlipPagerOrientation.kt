/*
 * Names the two axes a flip pager can run along.
 */
package flipboard.cn.ui.flip

sealed class FlipPagerOrientation {
    data object Vertical : FlipPagerOrientation()
    data object Horizontal : FlipPagerOrientation()
}
