/*
 * Draws a horizontally scrollable row of text tabs that is tied to a PagerState, plus a small
 * colored indicator under the tabs that slides between them as the pager is swiped. A companion
 * pager wrapper fills its space. During layout, each tab records its x position and width into
 * per-tab state lists. The indicator code then combines those lists with the pager's current page,
 * its offset fraction and the row's scroll value to place the indicator. Tapping a tab jumps the
 * pager to that page, and each page change animates the row's scroll to bring the selected tab
 * toward the row's center. Pass the same PagerState to both composables so the tabs and pages stay
 * in step.
 */
package flipboard.cn.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import flipboard.cn.extension.isDark
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

@Composable
fun CustomTabRow(
    tabs: List<String>,
    pagerState: PagerState,
    modifier: Modifier = Modifier,
    selectedContentColor: Color = AppColors.gray800,
    indicatorColor: Color = AppColors.tomato,
    edgePadding: Dp = AppDimens.padding8,
    tabHorizontalPadding: Dp = AppDimens.padding8
) {
    val coroutineScope = rememberCoroutineScope()
    val density = LocalDensity.current
    val scrollState = rememberScrollState() // 用于外层 Row 的横向滚动
    // Both lists hold one slot per tab and are rebuilt when the tabs list changes. They stay at
    // zero until the first layout pass fills them, so the indicator is computed from zeros until
    // then.
    val tabPositions = remember(tabs) {
        mutableStateListOf<Float>().apply {
            repeat(tabs.size) { add(0f) }
        }
    }
    val tabWidths = remember(tabs) {
        mutableStateListOf<Float>().apply {
            repeat(tabs.size) { add(0f) }
        }
    }

    // This is a remembered state that survives recomposition, and it is overwritten on each
    // layout pass of the Row.
    var containerWidthPx by remember { mutableStateOf(0) }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Row(
            modifier = Modifier
                .horizontalScroll(scrollState)
                .onGloballyPositioned { coordinates: LayoutCoordinates ->
                    containerWidthPx = coordinates.size.width
                }
                .wrapContentHeight(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // The same edge padding is added at both ends of the row, so the first and last tabs
            // keep a gap from the edges.
            SpacerHorizontal(edgePadding)


            tabs.forEachIndexed { index, title ->
                val selected = pagerState.currentPage == index

                // Unselected tabs reuse the selected color at reduced alpha: 0.3 when that color
                // is dark, 0.6 otherwise.
                val contentColor = if (selected) selectedContentColor else selectedContentColor.copy(
                    getTabAlpha(
                        selectedContentColor
                    )
                )
                Box(
                    modifier = Modifier
                        .padding(horizontal = tabHorizontalPadding, vertical = AppDimens.padding8)
                        .wrapContentHeight()
                        .zIndex(if (selected) 1f else 0f)
                        .noRippleClickable {
                            // scrollToPage is a suspend call that jumps without animation, so it
                            // runs in the composition's coroutine scope.
                            coroutineScope.launch {
                                pagerState.scrollToPage(index)
                            }
                        }
                        .onGloballyPositioned { coordinates ->
                            if (index < tabPositions.size) tabPositions[index] =
                                coordinates.positionInParent().x
                            // Positions are measured inside the scrolling Row, so they do not
                            // change with scroll. The indicator code subtracts scrollState.value
                            // to convert them into the outer Box's space.
                            if (index < tabWidths.size) tabWidths[index] =
                                coordinates.size.width.toFloat()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    AppText(
                        text = title,
                        color = contentColor,
                        fontSize = AppDimens.textSize18,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
            SpacerHorizontal(edgePadding)
        }


        val currentPage = pagerState.currentPage
        // A non-finite offset is treated as 0, which leaves the indicator resting under the
        // current tab.
        val pageOffset = pagerState.currentPageOffsetFraction.takeIf { it.isFinite() } ?: 0f
        // A positive offset moves toward the next page, and a negative one toward the previous
        // page. For example, current page 2 with offset 0.4 gives target 3, and the indicator sits
        // 40% of the way from tab 2 to tab 3.
        val targetPage =
            if (pageOffset > 0) (currentPage + 1).coerceAtMost(tabs.lastIndex) else if (pageOffset < 0) (currentPage - 1).coerceAtLeast(
                0
            ) else currentPage


        // Skips the indicator when either index falls outside the tab lists, for example when tabs
        // is empty and lastIndex is -1, or when the pager has more pages than there are tabs.
        if (currentPage in 0..tabPositions.lastIndex && targetPage in 0..tabPositions.lastIndex) {
            val scroll = scrollState.value.toFloat()
            val indicatorWidthPx = with(density) { AppDimens.width24.toPx() }
            val fromStartRaw = tabPositions[currentPage] - scroll
            val fromWidth = tabWidths[currentPage]
            val toStartRaw = tabPositions[targetPage] - scroll
            val toWidth = tabWidths[targetPage]
            // Centers the 24dp indicator under a tab. At density 3 the indicator is 72px, so a
            // 100px-wide tab gives an offset of 14px.
            val fromCenterOffset = (fromWidth - indicatorWidthPx) / 2f
            val toCenterOffset = (toWidth - indicatorWidthPx) / 2f
            // For example, with baseFrom 50, baseTo 200 and an offset of -0.5, abs gives 0.5, so
            // the indicator starts at 125px.
            val baseFrom = fromStartRaw + fromCenterOffset
            val baseTo = toStartRaw + toCenterOffset
            // Interpolate the indicator between the current and target tab while swiping
            val finalStartPx = baseFrom + (baseTo - baseFrom) * abs(pageOffset)
            val indicatorLeftDp = with(density) { finalStartPx.toDp() }
            // Aligned to the bottom-start of the outer Box so it draws beneath the Row's tabs,
            // shifted only horizontally.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .offset(x = indicatorLeftDp, y = 0.dp)
                    .width(AppDimens.width24)
                    .height(AppDimens.spacer4)
                    .background(indicatorColor)
            )
        }
    }

    // Keyed on the current page, so this reruns on every page change and cancels any scroll
    // animation still running. For example, a tab starting at 600px with width 100px in a 400px
    // container gives 650 - 200 = 450. Negative results are clamped to 0, so tabs near the start
    // never scroll past the left edge.
    LaunchedEffect(pagerState.currentPage) {
        if (pagerState.currentPage in 0 until tabPositions.size) {
            val currentStart = tabPositions[pagerState.currentPage]
            val currentWidth = tabWidths[pagerState.currentPage]
            val itemCenter = currentStart + currentWidth / 2f
            val containerCenter = containerWidthPx / 2f
            val targetScroll = (itemCenter - containerCenter)
            val clamped = targetScroll.roundToInt().coerceAtLeast(0)
            scrollState.animateScrollTo(clamped)
        }
    }
}

@Composable
fun TabsPager(
    modifier: Modifier = Modifier,
    pagerState: PagerState,
    userScrollEnabled: Boolean = true,
    content: @Composable (page: Int) -> Unit
) {
    // fillMaxSize is appended to the caller's modifier, so the pager always takes all available
    // space. Each page is drawn by content with its index.
    HorizontalPager(
        state = pagerState, modifier = modifier.fillMaxSize(), userScrollEnabled = userScrollEnabled
    ) { page ->
        content(page)
    }
}

private fun getTabAlpha(color: Color): Float {
    return if (color.isDark()) 0.3f else 0.6f
}
