/*
 * Gives a page's signed distance from the scroll position: currentPage 3, fraction 0.25, page 2
 * gives 1.25; the variants keep only positive or negative parts.
 */
package flipboard.cn.ui.flip

import androidx.compose.foundation.pager.PagerState

/**
 * 计算到指定页面的偏移量
 */
fun PagerState.offsetForPage(page: Int) =
    (currentPage - page) + currentPageOffsetFraction

/**
 * 计算页面起始偏移量
 */
fun PagerState.startOffsetForPage(page: Int): Float {
    return offsetForPage(page).coerceAtLeast(0f)
}

/**
 * 计算页面结束偏移量
 */
fun PagerState.endOffsetForPage(page: Int): Float {
    return offsetForPage(page).coerceAtMost(0f)
}
