/*
 * A ScrollView whose height is capped at maxHeight pixels, read from the first styled attribute
 * with a default of 400 dp; measuring clamps whatever height the parent offers.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import flipboard.app.R
import flipboard.util.dpToPx

class ScrollViewWithMaxHeight(context: Context?, attrs: AttributeSet?) : ScrollView(context, attrs) {
    var maxHeight: Int = 0

    init {
        setup(attrs)
    }

    private fun setup(attrs: AttributeSet?) {
        context.theme.obtainStyledAttributes(attrs, R.styleable.ScrollViewWithMaxHeight, 0, 0).apply {
            maxHeight = getDimensionPixelSize(0, context.dpToPx(400f))
            recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val hSize = MeasureSpec.getSize(heightMeasureSpec)
        val hMode = MeasureSpec.getMode(heightMeasureSpec)

        // Example with a cap of 600: AT_MOST 1000 becomes AT_MOST 600, UNSPECIFIED becomes AT_MOST
        // 600 so content can grow only up to the cap, EXACTLY 900 becomes EXACTLY 600 and EXACTLY
        // 300 stays as it is.
        val adjustedHeightMeasureSpec = when (hMode) {
            MeasureSpec.AT_MOST -> MeasureSpec.makeMeasureSpec(Math.min(hSize, maxHeight), MeasureSpec.AT_MOST)
            MeasureSpec.UNSPECIFIED -> MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
            MeasureSpec.EXACTLY -> MeasureSpec.makeMeasureSpec(Math.min(hSize, maxHeight), MeasureSpec.EXACTLY)
            else -> heightMeasureSpec
        }
        super.onMeasure(widthMeasureSpec, adjustedHeightMeasureSpec)
    }
}
