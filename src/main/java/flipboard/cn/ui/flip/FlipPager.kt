/*
 * Wraps a Compose vertical or horizontal pager so that each page is stacked by its distance from
 * the current page. Each page records its drawn content into a graphics layer, takes a bitmap of
 * it and hands that bitmap to two PageFlap composables. A nested scroll connection collects the
 * drag that the pager leaves unused into a shared float state. FlipPager sets that state back to
 * zero when scrolling stops, eases it with a spring, and passes the eased value to every page as
 * the overscroll seen by the flaps. While scrolling, the live content is hidden once a bitmap
 * exists, so only the flaps show.
 */
package flipboard.cn.ui.flip

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.zIndex
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.delay

@Composable
fun FlipPager(
    state: PagerState,
    modifier: Modifier = Modifier,
    orientation: FlipPagerOrientation = FlipPagerOrientation.Vertical,
    key: ((page: Int) -> Any)? = null,
    pageContent: @Composable (page: Int) -> Unit,
) {
    // Raw overscroll in pixels; the nested scroll connection writes it, and the collector below
    // sets it back to zero.
    val animatedOverscrollAmount = remember {
        mutableFloatStateOf(0f)
    }
    // Keyed on Unit, so one collector runs for the whole life of this composable and zeroes the
    // overscroll each time scrolling stops; the spring below then eases the shown value back down.
    LaunchedEffect(Unit) {
        snapshotFlow {
            state.isScrollInProgress
        }.collect {
            if (!it) {
                animatedOverscrollAmount.floatValue = 0f
            }
        }
    }
    // Target is raw pixels divided by 500, so 150 px of raw overscroll gives 0.3; the spring with
    // stiffness 200 smooths both growth and the snap back to zero.
    val animatedState = animateFloatAsState(
        targetValue = animatedOverscrollAmount.floatValue / 500,
        animationSpec = spring(stiffness = 200f),
        label = ""
    )
    // Shares the same MutableFloatState instance, so changes made by the connection drive the
    // animation above.
    val connection = rememberFlipPagerOverscroll(
        orientation = orientation,
        overscrollAmount = animatedOverscrollAmount,
        state
    )
    // The nested scroll is attached to the pager itself, so the connection sees each delta before
    // and after the pager consumes it.
    val pagerModifier = modifier
        .fillMaxSize()
        .nestedScroll(connection)
    when (orientation) {
        FlipPagerOrientation.Vertical -> {
            VerticalPager(
                state = state,
                modifier = pagerModifier,
                key = key
            ) { page ->
                Content(
                    page = page,
                    state = state,
                    orientation = orientation,
                    pageContent = pageContent,
                    animatedOverscrollAmount = animatedState.value // 传入动画后的状态值
                )
            }
        }

        FlipPagerOrientation.Horizontal -> {
            HorizontalPager(
                state = state,
                modifier = pagerModifier,
                key = key
            ) { page ->
                Content(
                    page = page,
                    state = state,
                    orientation = orientation,
                    pageContent = pageContent,
                    animatedOverscrollAmount = animatedState.value // 传入动画后的状态值
                )
            }
        }
    }

}


@Composable
private fun Content(
    page: Int,
    state: PagerState,
    orientation: FlipPagerOrientation,
    pageContent: @Composable (page: Int) -> Unit,
    animatedOverscrollAmount: Float // 接收动画后的状态值
) {
    // Higher values draw above neighbouring pages; every page starts at 0 until the first offset
    // is collected.
    val zIndexState = remember { mutableFloatStateOf(0f) }
    LaunchedEffect(Unit) {
        snapshotFlow {
            state.offsetForPage(page)
        }.collect {
            // 越靠近当前页，层级越高
            val pageOffset = state.offsetForPage(page)
            // The ranges are inclusive, so offset 0.5 gives 3, -0.8 gives 2 and 1.4 gives 1.
            zIndexState.floatValue =
                if (pageOffset in -0.5F..0.5F) {
                    3F
                } else if (pageOffset in -1F..1F) {
                    2F
                } else {
                    1F
                }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .zIndex(zIndexState.floatValue)
            .graphicsLayer {
                // Shifts the page by its offset times its own size; an offset of 0.5 on a 1000 px
                // tall vertical page moves it 500 px.
                val pageOffset = state.offsetForPage(page)
                when (orientation) {
                    FlipPagerOrientation.Vertical -> {
                        translationY = size.height * pageOffset
                    }

                    FlipPagerOrientation.Horizontal -> {
                        translationX = size.width * pageOffset
                    }
                }

            },
        contentAlignment = Alignment.Center,
    ) {
        val bitmapState = remember {
            mutableStateOf<ImageBitmap?>(null)
        }
        val graphicsLayer = rememberGraphicsLayer()

        // Wrapped in derivedStateOf so readers recompose only when the bitmap changes between null
        // and non-null, not on every new snapshot.
        val hasNoBitmap = remember {
            derivedStateOf {
                bitmapState.value == null
            }
        }
        val backgroundColor = MaterialTheme.colorScheme.background
        Box(
            modifier = Modifier
                .fillMaxSize()
                .align(Alignment.Center)
                .alpha(if (state.isScrollInProgress && !hasNoBitmap.value) 0F else 1F)
                .drawWithContent {
                    // On every draw, the background and then the content are recorded into the
                    // layer, which is then drawn to the screen; the snapshot therefore holds the
                    // latest frame with an opaque background.
                    graphicsLayer.record {
                        drawRect(backgroundColor)
                        this@drawWithContent.drawContent()
                    }
                    drawLayer(graphicsLayer)
                }, contentAlignment = Alignment.Center
        ) {
            pageContent.invoke(page)
        }

        val owner = LocalLifecycleOwner.current
        val scrollInProgress = state.isScrollInProgress

        // Restarts whenever the scrolling flag flips. It polls every 16 ms during a scroll and
        // every 300 ms otherwise, and captures only while the lifecycle is RESUMED and the layer
        // has been recorded at least once, which gives it a nonzero width.
        LaunchedEffect(scrollInProgress) {
            while (true) {
                if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    if (graphicsLayer.size.width != 0) {
                        bitmapState.value =
                            graphicsLayer.toImageBitmap()
                    }
                }
                delay(if (state.isScrollInProgress) 16 else 300)
            }

        }
        // Takes a fresh capture when the theme's surface colour changes, so the flaps do not keep
        // showing old colours.
        LaunchedEffect(MaterialTheme.colorScheme.surface) {
            if (graphicsLayer.size.width != 0) {
                bitmapState.value =
                    graphicsLayer.toImageBitmap()
            }
        }

        // The first flap takes the top or left side, and the second flap below takes the bottom or
        // right side.
        val type1 = when (orientation) {
            FlipPagerOrientation.Vertical -> {
                PageFlapType.Top
            }

            FlipPagerOrientation.Horizontal -> {
                PageFlapType.Left
            }
        }

        // Both values are passed as lambdas, so PageFlap reads the current bitmap and overscroll
        // each time it calls them.
        PageFlap(
            modifier = Modifier.fillMaxSize(),
            type = type1,
            bitmapProvider = { bitmapState.value },
            pagerState = state,
            page = page,
            currentOverscrollProvider = { animatedOverscrollAmount }
        )

        val type2 = when (orientation) {
            FlipPagerOrientation.Vertical -> {
                PageFlapType.Bottom
            }

            FlipPagerOrientation.Horizontal -> {
                PageFlapType.Right
            }
        }
        PageFlap(
            modifier = Modifier.fillMaxSize(),
            type = type2,
            bitmapProvider = { bitmapState.value },
            pagerState = state,
            page = page,
            currentOverscrollProvider = {
                animatedOverscrollAmount
            }
        )

    }
}

@Composable
private fun rememberFlipPagerOverscroll(
    orientation: FlipPagerOrientation,
    overscrollAmount: MutableFloatState,
    pagerState: PagerState,
): NestedScrollConnection = remember(orientation) {
    object : NestedScrollConnection {
        /**
         * Adds 30% of the delta and then stops the value from crossing zero. For example, old 20
         * with delta -100 gives -10, which is clamped to 0. From exactly 0, the value may move in
         * either direction.
         */
        private fun calculateOverscroll(available: Float) {
            val oldValue = overscrollAmount.floatValue
            overscrollAmount.floatValue += available * 0.3F
            overscrollAmount.floatValue = if (oldValue > 0) {
                overscrollAmount.floatValue.coerceAtLeast(0F)
            } else if (oldValue < 0) {
                overscrollAmount.floatValue.coerceAtMost(0F)
            } else overscrollAmount.floatValue
        }

        // 在scroll之前回调
        override fun onPreScroll(
            available: Offset,
            source: NestedScrollSource,
        ): Offset {
            // With no overscroll built up, the pager scrolls normally. Otherwise, the whole delta
            // goes to reducing the overscroll and is reported as consumed, so the pager does not
            // move until the overscroll is back to zero.
            if (overscrollAmount.floatValue == 0f) {
                return super.onPreScroll(available, source)
            }
            return when (orientation) {
                FlipPagerOrientation.Vertical -> {
                    calculateOverscroll(available.y)
                    available
                }

                FlipPagerOrientation.Horizontal -> {
                    calculateOverscroll(available.x)
                    available
                }
            }
        }

        // 在scroll之后回调
        override fun onPostScroll(
            consumed: Offset,
            available: Offset,
            source: NestedScrollSource,
        ): Offset {
            // True only when the pager rests exactly on page 0 with no partial offset.
            val isFirstPage = pagerState.currentPage == 0
                    && pagerState.currentPageOffsetFraction == 0F
            val isUserScrollDown = when (orientation) {
                FlipPagerOrientation.Vertical -> {
                    available.y > 0F // 手指向下滑动
                }

                FlipPagerOrientation.Horizontal -> {
                    available.x > 0F
                }
            }

            // Returning zero leaves the delta unconsumed, so no overscroll builds up when dragging
            // backward from the first page.
            if (isFirstPage && isUserScrollDown) {
                return Offset.Zero // 第一页向前滑动时不累计回弹量
            }

            // Any delta the pager did not use, for example past the last page, is added to the
            // overscroll and reported as consumed.
            return when (orientation) {
                FlipPagerOrientation.Vertical -> {
                    calculateOverscroll(available.y)
                    available
                }

                FlipPagerOrientation.Horizontal -> {
                    calculateOverscroll(available.x)
                    available
                }
            }

        }

        /**
         * Both fling hooks defer to the defaults; the overscroll is reset by the scroll-state
         * collector in FlipPager, not here.
         */
        override suspend fun onPostFling(
            consumed: Velocity,
            available: Velocity,
        ): Velocity {
            return super.onPostFling(consumed, available)
        }

        override suspend fun onPreFling(available: Velocity): Velocity {
            return super.onPreFling(available)
        }
    }
}
