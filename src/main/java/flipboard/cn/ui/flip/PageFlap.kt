/*
 * Draws the page-flip effect by clipping a full-page snapshot to one half and rotating that half
 * about the page's centre line. PageFlapType supplies the clip shape for each half. PageFlap reads
 * the pager offsets and the overscroll provider inside the graphicsLayer lambda, so those values
 * are read in the layer phase. The rotation angle, the clip and the visibility are all derived
 * there from one fraction. The Canvas then draws the snapshot with a shade that deepens as the
 * pager offset grows.
 */
package flipboard.cn.ui.flip

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.ImageBitmap
import kotlin.math.abs

/**
 * 翻页的半页：上/下（竖向翻页）或左/右（横向翻页），shape 把整页快照裁成对应的一半。
 */
sealed class PageFlapType(val shape: Shape) {
    /**
     * Keeps rows 0 to height/2 of the snapshot; for a 1000-px-tall page that is rows 0 to 500.
     * Bottom keeps rows 500 to 1000, and Left and Right split the width the same way.
     */
    data object Top : PageFlapType(GenericShape { size, _ ->
        addRect(Rect(0f, 0f, size.width, size.height / 2f))
    })

    data object Bottom : PageFlapType(GenericShape { size, _ ->
        addRect(Rect(0f, size.height / 2f, size.width, size.height))
    })

    data object Left : PageFlapType(GenericShape { size, _ ->
        addRect(Rect(0f, 0f, size.width / 2f, size.height))
    })

    data object Right : PageFlapType(GenericShape { size, _ ->
        addRect(Rect(size.width / 2f, 0f, size.width, size.height))
    })
}

/**
 * 绘制页面快照的一半，并按页面偏移绕中线旋转。
 *
 * 离开的页面（偏移 0 到 1）翻起下/右半页，进入的页面（偏移 -1 到 0）放下上/左半页；
 * 转过 90 度后该半页隐藏。首尾页的回弹量（overscroll）让当前页的半页略微翘起。
 * 页面静止且没有回弹时不绘制，直接显示页面内容。
 */
@Composable
fun PageFlap(
    modifier: Modifier = Modifier,
    type: PageFlapType,
    bitmapProvider: () -> ImageBitmap?,
    pagerState: PagerState,
    page: Int,
    currentOverscrollProvider: () -> Float,
) {
    Canvas(
        modifier = modifier.graphicsLayer {
            val overscroll = currentOverscrollProvider()
            // Only a page within half a page of its resting position counts as current, so the
            // overscroll lift tilts that page's half and not its neighbours'.
            val isCurrent = abs(pagerState.offsetForPage(page)) < 0.5f
            // 回弹最多翘起 0.45（81 度），不会翻过去
            val fraction = when (type) {
                PageFlapType.Top, PageFlapType.Left -> {
                    // Overscroll is negated and clamped to [-0.45, 0]. An overscroll of 0.2 gives
                    // a lift of -0.2, and an overscroll of -0.3 gives 0. The Bottom/Right branch
                    // clamps to [0, 0.45] instead, so -0.3 lifts it by 0.3. Each sign of
                    // overscroll moves only one half.
                    val lift = if (isCurrent) (-overscroll).coerceIn(-0.45f, 0f) else 0f
                    pagerState.endOffsetForPage(page) + lift
                }

                PageFlapType.Bottom, PageFlapType.Right -> {
                    val lift = if (isCurrent) (-overscroll).coerceIn(0f, 0.45f) else 0f
                    pagerState.startOffsetForPage(page) + lift
                }
            }
            when (type) {
                // Maps the fraction to degrees. A fraction of 0.25 gives rotationX 45 for
                // Top/Bottom, and rotationY -45 for Left/Right because the Y rotation is negated.
                PageFlapType.Top, PageFlapType.Bottom -> rotationX = fraction * 180f
                PageFlapType.Left, PageFlapType.Right -> rotationY = -fraction * 180f
            }
            shape = type.shape
            // Without clip the shape is ignored and the whole snapshot would rotate instead of one
            // half.
            clip = true
            // Camera distance is scaled by density so the perspective of the rotation looks the
            // same on screens of different density.
            cameraDistance = 12f * density
            // Past a fraction of 0.5 the half has turned beyond 90 degrees and would show its
            // back. For example, a fraction of 0.6 is 108 degrees, so alpha drops to 0.
            alpha = if (abs(fraction) > 0.5f) 0f else 1f
        }
    ) {
        // When the pager is idle, this page sits exactly at offset 0 and there is no overscroll,
        // nothing is drawn, so the live page content underneath shows.
        val settled = !pagerState.isScrollInProgress &&
            pagerState.offsetForPage(page) == 0f &&
            currentOverscrollProvider() == 0f
        if (settled) return@Canvas
        // With no snapshot available yet, the flap draws nothing.
        val bitmap = bitmapProvider() ?: return@Canvas
        drawImage(bitmap)
        // 翻起越多越暗
        val fraction = when (type) {
            PageFlapType.Top, PageFlapType.Left -> pagerState.endOffsetForPage(page)
            PageFlapType.Bottom, PageFlapType.Right -> pagerState.startOffsetForPage(page)
        }
        drawRect(Color.Black.copy(alpha = (abs(fraction) * 0.6f).coerceAtMost(0.3f)))
    }
}
