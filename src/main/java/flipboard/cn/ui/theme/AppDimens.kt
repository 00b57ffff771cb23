/*
 * Collects fixed spacing, size, text, weight and alpha values in one object, each name carrying
 * its own number, so layouts read sizes from a single place instead of literals. The dp and sp
 * entries are ordinary properties set when the object is first used, while the weight and alpha
 * entries are const Floats inlined at compile time.
 */
package flipboard.cn.ui.theme

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 应用尺寸集合
 */
object AppDimens {
    // 间距
    val padding2 = 2.dp
    val padding4 = 4.dp
    val padding8 = 8.dp
    val padding12 = 12.dp
    val padding16 = 16.dp
    val padding20 = 20.dp
    val padding24 = 24.dp
    val padding32 = 32.dp
    val padding40 = 40.dp
    val padding48 = 48.dp
    val padding56 = 56.dp
    val padding72 = 72.dp
    val padding80 = 80.dp
    val padding120 = 120.dp

    // Spacer
    val spacer1 = 1.dp
    val spacer2 = 2.dp
    val spacer4 = 4.dp
    val spacer8 = 8.dp
    val spacer12 = 12.dp
    val spacer16 = 16.dp
    val spacer24 = 24.dp
    val spacer32 = 32.dp
    val spacer40 = 40.dp
    val spacer48 = 48.dp
    val spacer56 = 56.dp

    // 宽度
    val width16 = 16.dp
    val width24 = 24.dp
    val width56 = 56.dp
    val width64 = 64.dp
    val width96 = 96.dp
    val width180 = 180.dp

    // 高度
    val height48 = 48.dp
    val height72 = 72.dp
    val height96 = 96.dp
    val height120 = 120.dp
    val height128 = 128.dp
    val height280 = 280.dp

    // 文字大小
    val textSize8 = 8.sp
    val textSize10 = 10.sp
    val textSize12 = 12.sp
    val textSize14 = 14.sp
    val textSize16 = 16.sp
    val textSize18 = 18.sp
    val textSize20 = 20.sp
    val textSize24 = 24.sp
    val textSize28 = 28.sp
    val textSize32 = 32.sp

    // 图标大小
    val iconSize16 = 16.dp
    val iconSize24 = 24.dp
    val iconSize32 = 32.dp
    val iconSize40 = 40.dp
    val iconSize48 = 48.dp

    // 图片大小
    val imageSize24 = 24.dp
    val imageSize32 = 32.dp
    val imageSize48 = 48.dp
    val imageSize64 = 64.dp
    val imageSize80 = 80.dp
    val imageSize96 = 96.dp
    val imageSize128 = 128.dp

    // 边框宽度
    val borderWidthPoint = 0.5.dp
    val borderWidth1 = 1.dp
    val borderWidth2 = 2.dp
    val borderWidth4 = 4.dp

    // 笔触宽度
    val strokeWidth1 = 1.dp
    val strokeWidth2 = 2.dp
    val strokeWidth4 = 4.dp

    // 圆角
    val radius2 = 2.dp
    val radius4 = 4.dp
    val radius8 = 8.dp
    val radius12 = 12.dp
    val radius16 = 16.dp
    val radius24 = 24.dp
    val radius32 = 32.dp

    // 阴影
    val elevation2 = 2.dp
    val elevation4 = 4.dp
    val elevation8 = 8.dp
    val elevation16 = 16.dp

    // 按钮高度
    val buttonHeight48 = 48.dp
    val inputHeight56 = 56.dp
    val toolbarHeight56 = 56.dp
    val bottomNavHeight64 = 64.dp

    // 分割线
    val dividerHeight1 = 1.dp
    val progressBarHeight4 = 4.dp
    val progressBarHeight8 = 8.dp

    // 最小触摸目标
    val minTouchTarget48 = 48.dp

    // 屏幕边距
    val screenEdgeMargin16 = 16.dp

    // 分割线
    val divider = 0.5.dp

    // 卡片间距
    val cardSpacing8 = 8.dp

    // 组件间距
    val componentSpacing16 = 16.dp

    // 网格间距
    val gridSpacing8 = 8.dp
    val gridSpacing16 = 16.dp

    // 最大宽度
    val maxWidth600 = 600.dp
    val maxWidth840 = 840.dp
    val maxWidth1040 = 1040.dp

    // 动画距离
    val animationDistance16 = 16.dp
    val animationDistance32 = 32.dp

    // 键盘高度
    val keyboardPadding160 = 160.dp

    // Weight 值
    const val WEIGHT_1 = 1f
    const val WEIGHT_2 = 2f
    const val WEIGHT_3 = 3f
    const val WEIGHT_4 = 4f
    const val WEIGHT_5 = 5f
    /**
     * The fractional weights pair into whole splits, so WEIGHT_POINT_3 beside WEIGHT_POINT_7 gives
     * 30% and 70%.
     */
    const val WEIGHT_POINT_1 = 0.1f
    const val WEIGHT_POINT_2 = 0.2f
    const val WEIGHT_POINT_3 = 0.3f
    const val WEIGHT_POINT_4 = 0.4f
    const val WEIGHT_POINT_5 = 0.5f
    const val WEIGHT_POINT_6 = 0.6f
    const val WEIGHT_POINT_7 = 0.7f
    const val WEIGHT_POINT_8 = 0.8f
    const val WEIGHT_POINT_9 = 0.9f
    const val WEIGHT_160 = 160f
    const val WEIGHT_176 = 176f
    const val WEIGHT_320 = 320f
    const val WEIGHT_440 = 440f

    // 透明度值
    const val ALPHA_POINT_3 = 0.3f
    const val ALPHA_POINT_6 = 0.6f
}
