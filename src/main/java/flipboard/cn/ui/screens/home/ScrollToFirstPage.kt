package flipboard.cn.ui.screens.home

import androidx.compose.foundation.pager.PagerState

/**
 * Scroll to the first page of the pager.
 */
suspend fun scrollToFirstPage(pagerState: PagerState) {
    // Animates rather than jumping, so the caller stays suspended until the scroll settles or is
    // cancelled.
    pagerState.animateScrollToPage(0)
}
