/*
 * Tells an underline which side to fill from and how much of it to draw.
 */
package flipboard.gui.multiplelinetab

data class IndicatorItem(
    val direction: Int,// 0->left,1->right
    val progress: Float//0.0-1.0
)
