@file:JvmName("ExtensionKt")
@file:JvmMultifileClass

package flipboard.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import flipboard.activities.FlipboardActivity
import flipboard.toolbox.AndroidUtil
import org.greenrobot.eventbus.EventBus
import java.net.URL
import java.util.Date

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

fun View.showView() {
    visibility = View.VISIBLE
}

fun View.hideView() {
    visibility = View.GONE
}

/** Hides the view but keeps its space (INVISIBLE). */
fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.setHidden() {
    visibility = View.GONE
}

fun View.blockShow() {
    visibility = View.VISIBLE
}

fun View.blockGone() {
    visibility = View.GONE
}

fun View.isViewVisible(): Boolean = visibility == View.VISIBLE

fun View.isViewShown(): Boolean = visibility == View.VISIBLE

fun View.isShowing(): Boolean = visibility == View.VISIBLE

val View.isVisibleView: Boolean
    get() = visibility == View.VISIBLE

fun View.setViewHeight(height: Int) {
    val params = layoutParams ?: return
    params.height = height
    layoutParams = params
}

fun View.setViewSize(width: Int, height: Int) {
    val params = layoutParams ?: return
    params.width = width
    params.height = height
    layoutParams = params
}

fun View.setLayoutSize(width: Int, height: Int) = setViewSize(width, height)

private fun View.updateMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    left?.let { params.leftMargin = it }
    top?.let { params.topMargin = it }
    right?.let { params.rightMargin = it }
    bottom?.let { params.bottomMargin = it }
    layoutParams = params
}

fun View.setLeftMargin(margin: Int) = updateMargins(left = margin)

/** Places the view at this x within its parent, through its left margin. */
fun View.setLeftPosition(left: Int) = updateMargins(left = left)

fun View.setRightMargin(margin: Int) = updateMargins(right = margin)

fun View.setBottomMargin(margin: Int) = updateMargins(bottom = margin)

fun View.setBottomSpacing(margin: Int) = updateMargins(bottom = margin)

fun View.setVerticalMargins(top: Int, bottom: Int) = updateMargins(top = top, bottom = bottom)

fun View.setPaddingTop(top: Int) {
    setPadding(paddingLeft, top, paddingRight, paddingBottom)
}

fun View.setTopPadding(top: Int) = setPaddingTop(top)

fun View.setVerticalPadding(padding: Int) {
    setPadding(paddingLeft, padding, paddingRight, padding)
}

fun View.setVerticalPadding(top: Int, bottom: Int) {
    setPadding(paddingLeft, top, paddingRight, bottom)
}

fun View.setHorizontalPadding(padding: Int) {
    setPadding(padding, paddingTop, padding, paddingBottom)
}

fun View.setHorizontalPaddingDp(paddingDp: Int) {
    setHorizontalPadding(context.dpToPx(paddingDp.toFloat()))
}

fun View.setPivot(x: Float, y: Float) {
    pivotX = x
    pivotY = y
}

fun View.setOnClick(action: (View) -> Unit) {
    setOnClickListener { action(it) }
}

fun View.setOnClickAction(action: (View) -> Unit) = setOnClick(action)

fun View.setClickAction(action: (View) -> Unit) = setOnClick(action)

fun Context.dp2px(dp: Float): Int = dpToPx(dp)

fun Context.px(dp: Float): Int = dpToPx(dp)

fun Collection<*>?.hasItems(): Boolean = this != null && this.isNotEmpty()

fun Collection<*>?.isNotEmptyList(): Boolean = this != null && this.isNotEmpty()

fun Collection<*>?.isListNotEmpty(): Boolean = this != null && this.isNotEmpty()

fun Collection<*>?.hasElements(): Boolean = this != null && this.isNotEmpty()

fun Collection<*>?.notNullOrEmpty(): Boolean = this != null && this.isNotEmpty()

fun <T> List<T>?.concat(other: List<T>?): List<T> = (this ?: emptyList()) + (other ?: emptyList())

/** Runs the block on the main thread after the given milliseconds. */
fun Long.runDelayed(block: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed(block, this)
}

/** Two digits, with a leading zero below ten. */
fun Int.fillLeft(): String = if (this in 0..9) "0$this" else toString()

/** "35%" or "35" gives 35; anything else gives null. */
fun String.percentToInt(): Int? = trim().removeSuffix("%").trim().toIntOrNull()

/** Midnight (local time) of the date's day, in milliseconds. */
val Date.dayStart: Long
    get() = startOfDay(time)

fun EventBus.registerSubscriber(subscriber: Any) = safeRegister(subscriber)

fun EventBus.registerSafely(subscriber: Any) = safeRegister(subscriber)

fun Throwable.logException() {
    Log.main.warning("%s", android.util.Log.getStackTraceString(this))
}

fun <T> URL.fromJson(klass: Class<T>): T? = deserializeContent(klass)

fun <T> URL.fetchObject(klass: Class<T>): T? = deserializeContent(klass)

fun FragmentManager.showFragment(fragment: Fragment, containerId: Int) {
    beginTransaction().replace(containerId, fragment).commitAllowingStateLoss()
}

fun FragmentManager.addFragment(fragment: Fragment, containerId: Int) {
    beginTransaction().add(containerId, fragment).commitAllowingStateLoss()
}

fun FlipboardActivity.showToastMessage(message: String) {
    getToast().showMessage(0, message)
}

fun <T> View.findParent(type: Class<T>): T? = AndroidUtil.findParentOfType(this, type)

fun <T> View.getParentOfType(type: Class<T>): T? = AndroidUtil.findParentOfType(this, type)

fun Context.isMainProcess(): Boolean = isInMainProcess()

fun putBoolean(key: String, value: Boolean) = putBooleanPref(key, value)

/** Hands the error to the crash log. */
fun Throwable.report() = logException()

fun Throwable.reportError() = logException()

/** The view's end (right) margin, in dp. */
fun View.setMarginDp(dp: Int) = setRightMargin(context.dpToPx(dp.toFloat()))

fun View.onClick(action: (View) -> Unit) = setOnClick(action)

fun Context.setIconSpan(spannableStringBuilder: android.text.SpannableStringBuilder, allText: String, partContent: String, iconRes: Int,
                        isLevelBadge: Boolean = false, clickIconType: String = "", battleBadge: flipboard.model.User.Badge? = null) =
    setIconSpan(this, spannableStringBuilder, allText, partContent, iconRes, isLevelBadge, clickIconType, battleBadge)

fun String.extractLinks(): List<String> = extractLinks(this)

fun Int.formatCount(): String = formatCount(this)


/** Runs the block once, after the view's next layout, when its size is known. */
fun View.tarRootBack(block: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            block()
        }
    })
}
