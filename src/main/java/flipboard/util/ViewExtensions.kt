package flipboard.util

import android.content.Context
import android.view.View

/*
 * Small Kotlin helpers the older app's views and lists share.
 */

/** Removes the view from the layout (GONE). */
fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun Collection<*>?.isNotNullOrEmpty(): Boolean = this != null && this.isNotEmpty()

fun CharSequence?.isNotNullOrEmpty(): Boolean = this != null && this.isNotEmpty()

/** dp converted to whole pixels for this context's screen density, rounded to nearest. */
fun Context.dpToPx(dp: Float): Int = Math.round(dp * resources.displayMetrics.density)
