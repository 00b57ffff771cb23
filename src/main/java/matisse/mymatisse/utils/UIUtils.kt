package matisse.mymatisse.utils

import android.content.Context

object UIUtils {
    /**
     * Converts dp to pixels with the display density of [context].
     */
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Float {
        return dp * context.resources.displayMetrics.density
    }
}
