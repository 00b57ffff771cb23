package flipboard.cn.ui.screens.home

import androidx.compose.foundation.pager.PagerState

/**
 * Scroll to the second page (index 1) of the pager.
 */
suspend fun scrollToSecondPage(pagerState: PagerState) {
    // Index 1 must exist in the pager, so the pager needs at least two pages.
    pagerState.animateScrollToPage(1)
}
