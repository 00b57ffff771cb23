/*
 * Top-level helpers shared across the app: view visibility, size, margin and padding tweaks,
 * bitmap and drawable conversions, main-thread scheduling, process checks, blocking JSON fetches,
 * count and date formatting, and boolean preference access. Several helpers read lazily created
 * globals (appContext, deviceRect, defaultSharedPref), which resolve only on first access and then
 * keep that value. Error handling goes through Throwable.handleException, which rethrows when
 * FlipboardUtil.isCdnLogEnabled() is true and only prints otherwise. The bitmap helpers and
 * deserializeContent assert they are off the main thread, while the view helpers must run where
 * the view may be touched.
 */
@file:JvmName("ExtensionKt")
@file:JvmMultifileClass

package flipboard.util

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.activities.FlipboardActivity
import flipboard.app.FlipboardApplication
import flipboard.io.NetworkManager
import flipboard.json.JsonSerializationWrapper
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.JavaUtil
import flipboard.tools.Loggable

import java.net.URL
import java.sql.Date
import java.text.DecimalFormat
import java.util.Calendar

import okhttp3.Request

import org.greenrobot.eventbus.EventBus

/**
 * Whether debug output is enabled is read once, when this file's top-level state is first
 * initialised.
 */
val logger = Log.getLog("Extension", FlipboardUtil.isCdnLogEnabled())

/**
 * Taken from the display metrics at first access and then kept, so later size or orientation
 * changes are not reflected; isDisplayed copies it before intersecting.
 */
val deviceRect: Rect by lazy {
    Rect(0, 0, appContext.resources.displayMetrics.widthPixels, appContext.resources.displayMetrics.heightPixels)
}

val defaultSharedPref: SharedPreferences by lazy {
    FlipboardManager.instance.settingsPrefs
}

fun FlipboardActivity.showToast(message: String) {
    getToastHelper().showMessage(0, message)
}

fun createSection(remoteId: String, title: String): Section {
    return Section(remoteId, title, "flipboard", "", false)
}

fun View.makeVisible() {
    visibility = View.VISIBLE
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

fun View.makeGone() {
    visibility = View.GONE
}

val appContext: Context by lazy {
    FlipboardApplication.instance
}

private val mainThreadHandler = Handler(Looper.getMainLooper())

fun postDelayed(delayMillis: Long, runnable: () -> Unit) {
    // Uses a private main-looper handler, so the block always runs on the main thread after the
    // delay, whatever thread called this.
    mainThreadHandler.postDelayed({ runnable.invoke() }, delayMillis)
}

fun runOnMainThread(block: () -> Unit) {
    // On the main thread the block runs synchronously before this returns; from any other thread
    // it is only queued, so callers must not expect its effects right away.
    if (isOnMainThread()) {
        block()
    } else {
        FlipboardManager.instance.mainHandler.post { block() }
    }
}

fun isOnMainThread(): Boolean {
    return Thread.currentThread() == Looper.getMainLooper().thread
}

fun PackageManager.isPackageExisting(targetPkg: String): Boolean {
    // Existence is decided by whether the lookup throws: a missing package gives
    // NameNotFoundException and false, and any lookup that returns gives true.
    try {
        getPackageInfo(targetPkg, PackageManager.GET_META_DATA)
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        return false
    }
    return true
}

fun Float.decimalPlaces(): Int {
    // Counts characters after the dot in the float's text, e.g. 1.25f gives "1.25", length 4, dot
    // at 1, so 4 - 1 - 1 = 2.
    return toString().let {
        it.length - it.indexOf(".") - 1
    }
}

fun <T> URL.deserializeContent(klass: Class<T>, requestOperation: (Request.Builder) -> Unit = { /*NOP*/ }): T? {
    return try {
        // Lets the caller add headers or other settings to the builder before build(); the default
        // does nothing.
        val builder = Request.Builder()
                .url(this)
        requestOperation(builder)
        val request = builder.build()
        AndroidUtil.assertNotOnMainThread("URL.deserializeContent")
        // Blocking call, hence the main-thread assertion just before it.
        val response = NetworkManager.instance.client.newCall(request).execute()
        val content = response?.body?.string()
        // An empty or whitespace-only body yields null instead of a parse attempt.
        if (content != null && !content.isBlank()) {
            JsonSerializationWrapper.readFromString(content, klass)
        } else {
            null
        }.also {
            // Closes the body after the result is chosen, for both the parsed and the null branch.
            response?.body?.close()
        }
    } catch (throwable: Throwable) {
        // Returns null only when logging is disabled; with it enabled, handleException rethrows
        // and the exception leaves this method.
        throwable.handleException()
        null
    }
}

fun <T : RecyclerView> T.removeItemDecorations() {
    // Always removes index 0, because each removal shifts the remaining decorations down; the loop
    // ends when the count reaches zero.
    while (itemDecorationCount > 0) {
        removeItemDecorationAt(0)
    }
}

fun EventBus.safeRegister(obj: Any) {
    // Checking first means repeated calls for the same object register it only once.
    if (!isRegistered(obj)) {
        register(obj)
    }
}

fun FragmentManager.replaceFragmentNoBackStack(fragment: Fragment, frameId: Int) {
    beginTransaction().apply {
        // Nothing is added to the back stack, and commit() schedules the transaction rather than
        // running it immediately.
        replace(frameId, fragment)
        commit()
    }
}

fun Bitmap.resize(newWidth: Int, newHeight: Int): Bitmap? {
    AndroidUtil.assertNotOnMainThread("Bitmap.resize")
    return try {
        // Scales without filtering; createScaledBitmap rejects a width or height of zero or less
        // with IllegalArgumentException, which becomes null here.
        Bitmap.createScaledBitmap(this, newWidth, newHeight, false)
    } catch (e: IllegalArgumentException) {
        null
    }
}

/** Gives the view this width and height in its current layout params. */
fun View.resize(width: Int, height: Int) {
    // A view with no layout params yet is left unchanged; reassigning the params is what requests
    // a new layout.
    val params = layoutParams ?: return
    params.width = width
    params.height = height
    layoutParams = params
}

fun Bitmap.roundCrop(context: Context): Drawable {
    AndroidUtil.assertNotOnMainThread("Bitmap.roundCrop")
    val bitmapDrawable = RoundedBitmapDrawableFactory
            .create(context.resources, this)
    // Radius is half the shorter side and uses float division, so 100x100 becomes a circle,
    // 101x101 gets radius 50.5, and 100x60 gets radius 30, giving a pill shape.
    bitmapDrawable.cornerRadius = Math.min(this.width, this.height) / 2.toFloat()
    bitmapDrawable.setAntiAlias(true)
    return bitmapDrawable
}

fun Bitmap.setBackgroundColor(@ColorInt color: Int): Bitmap {
    AndroidUtil.assertNotOnMainThread("Bitmap.setBackgroundColor")

    // Builds a new bitmap the same size: the colour fills it first and the original is drawn on
    // top, so the colour shows only through transparent pixels; the receiver is not modified.
    val bitmapBackground = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    Canvas(bitmapBackground).apply {
        val paint = Paint()
        drawColor(color)
        drawBitmap(this@setBackgroundColor, 0f, 0f, paint)
    }
    return bitmapBackground
}

fun View.setMarginBottom(margin: Int) {
    (layoutParams as ViewGroup.MarginLayoutParams).apply {
        setMargins(leftMargin, topMargin, rightMargin, margin)
        layoutParams = this
    }
}

fun View.setMarginLeft(margin: Int) {
    (layoutParams as ViewGroup.MarginLayoutParams).apply {
        setMargins(margin, topMargin, rightMargin, bottomMargin)
        layoutParams = this
    }
}

fun View.setMarginRight(margin: Int) {
    (layoutParams as ViewGroup.MarginLayoutParams).apply {
        setMargins(leftMargin, topMargin, margin, bottomMargin)
        layoutParams = this
    }
}

fun View.setMarginStart(margin: Int) {
    (layoutParams as ViewGroup.MarginLayoutParams).apply {
        // Start and end margins follow layout direction, unlike the left and right setters above.
        marginStart = margin
        layoutParams = this
    }
}

fun View.setMarginEnd(margin: Int) {
    (layoutParams as ViewGroup.MarginLayoutParams).apply {
        marginEnd = margin
        layoutParams = this
    }
}

fun View.setMarginTop(margin: Int) {
    (layoutParams as ViewGroup.MarginLayoutParams).apply {
        setMargins(leftMargin, margin, rightMargin, bottomMargin)
        layoutParams = this
    }
}

fun View.setWidth(width: Int) {
    layoutParams.width = width
    requestLayout()
}

fun View.setHeight(height: Int) {
    layoutParams.height = height
    requestLayout()
}

fun View.setWidthAndHeight(width: Int, height: Int) {
    layoutParams.width = width
    layoutParams.height = height
    requestLayout()
}

val View.marginLeft: Int
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0

val View.marginRight: Int
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0

val View.marginTop: Int
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0

fun View.setPaddingBottom(paddingBottom: Int) {
    setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
}

fun View.setTreeObserverGlobalLayoutCallBack(callback: (() -> Unit)?) {
    viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed before the callback runs, so it fires once, on the next global
                    // layout pass only.
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    callback?.invoke()
                }

            }
    )
}

fun View.doOnClicked(action: (View) -> Unit) {
    setOnClickListener {
        // The click is reported to Tracker before the action, so it is recorded even if the action
        // throws.
        Tracker.onClick(it)
        action(it)
    }
}

fun Context.currentProcessName(): String {
    val pid = android.os.Process.myPid()
    val processName = (getSystemService("activity") as? ActivityManager)?.runningAppProcesses?.find { it.pid == pid }?.processName
    // An empty string means the name was not found, either because the service was unavailable or
    // because no running process matched this pid.
    return processName ?: ""
}

fun Context.isInMainProcess(): Boolean {
    val mainProcessName = packageName
    val processName = currentProcessName()
    // A failed lookup counts as the main process.
    return mainProcessName == processName || "" == processName
}

fun View.simulateClickEvent(x: Float, y: Float) {
    val downTime = SystemClock.uptimeMillis()
    // Both events share these timestamps: the down event spans downTime to downTime + 100, and the
    // up event is stamped 1000 ms later on both of its times.
    val eventTime = SystemClock.uptimeMillis() + 100
    val downEvent = MotionEvent.obtain(
            downTime,
            eventTime,
            MotionEvent.ACTION_DOWN,
            x,
            y,
            0
    )
    dispatchTouchEvent(downEvent)

    val upTime = downTime + 1000L
    val upEvent = MotionEvent.obtain(
            upTime,
            eventTime + 1000L,
            MotionEvent.ACTION_UP,
            x,
            y,
            0
    )
    dispatchTouchEvent(upEvent)
}

fun View.isDisplayed(): Boolean {
    if (visibility != View.VISIBLE) return false
    val outRect = Rect()
    // Only the rectangle is used, not the boolean result of this call; the view counts as
    // displayed when that rectangle overlaps the screen bounds.
    this.getGlobalVisibleRect(outRect)
    // Copy so the shared device rect is not shrunk by intersect()
    return Rect(deviceRect).intersect(outRect)
}

fun View.isVisible() = visibility == View.VISIBLE

fun Drawable.toBitmap(): Bitmap {
    val bitmap = if (intrinsicWidth > 0 && intrinsicHeight > 0)
        Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
    else Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    // A BitmapDrawable hands back its own bitmap rather than a copy; other drawables are drawn
    // into a bitmap of their intrinsic size, or 1x1 when that size is not positive.
    if (this is BitmapDrawable && this.bitmap != null) return this.bitmap

    val canvas = Canvas(bitmap).apply {
        // setBounds and draw are the drawable's methods, so it is resized to the canvas before it
        // paints.
        setBounds(0, 0, width, height)
    }.also { draw(it) }

    return bitmap
}

fun isBelowNougat() = Build.VERSION.SDK_INT < Build.VERSION_CODES.N

fun isAndroidOreoOrLater() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

fun Throwable.handleException() {
    if (FlipboardUtil.isCdnLogEnabled()) {
        // When CDN logging is enabled the throwable propagates to the caller; otherwise it is only
        // printed and execution continues.
        throw this
    } else {
        printStackTrace()
    }
}

/**
 * Update a value in user's preference.
 */
fun putBooleanPref(key: String, value: Boolean) {
    // apply() writes asynchronously, but getBooleanPref sees the new value immediately through the
    // same SharedPreferences instance.
    defaultSharedPref.edit().putBoolean(key, value).apply()
}

/**
 * Get a value in user's preference.
 */
fun getBooleanPref(key: String, default: Boolean): Boolean {
    return defaultSharedPref.getBoolean(key, default)
}

/**
 * Format a count to 1K, 2M etc..
 *
 * Examples:
 *
 * Count is 999, number displayed on screen is 999
 * Count is 1234, number displayed on screen is 1.2K
 * Count is 1530000, number displayed on screen is 1.5M
 * Count is 55000000, number displayed on screen is 55.0M
 * Count is 3020000000, number displayed on screen is 100M+
 */
fun formatCount(count: Long): String {
    // "%.1f" rounds and uses the default locale's decimal separator, e.g. 1960 gives 1.96, printed
    // as "2.0K".
    return when {
        count < 1000 -> count.toString()
        (1000 <= count) and (1000000 > count) -> String.format("%.1f", count.toDouble() / 1000) + "K"
        (1000000 <= count) and (100000000 > count) -> String.format("%.1f", count.toDouble() / 1000000) + "M"
        else -> "100M+"
    }
}

fun formatIntCount(count: Int): String {
    return formatLongCount(count.toLong())
}

fun formatLongCount(count: Long): String {
    return formatCount(count)
}

fun formatTwoDigits(d: Int): String {
    // Pads to at least two digits: 5 gives "05", while 123 stays "123".
    return DecimalFormat("00").format(d.toLong())
}

/**
 * Transform the dp value to pixel.
 */
fun Context.dp2Px(dp: Float): Int = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.resources.displayMetrics))

/**
 * Extension method that tries to traverse the view hierarchy in ascending order (to root node) and
 * returns the closest (first) ancestor of the expected type.
 *
 * @param cls the expected type of the ancestor.
 * @return an ancestor of expected type T or null
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> View.findViewAncestorOfType(cls: Class<T>): T? {
    var view = this
    while (true) {
        val parent = view.parent
        // The parent is tested before the View check, and the loop ends at the first parent that
        // is not a View, which is the root's parent or null when the view is detached.
        if (cls.isInstance(parent)) {
            return parent as T
        }
        if (parent !is View) {
            return null
        }
        view = parent
    }
}

/**
 * Convert the given timestamp to be beginning of the day.
 */
fun startOfDay(millis: Long): Long {
    val calendar = Calendar.getInstance().apply {
        // Seconds are zeroed, but the millisecond field keeps the input's value; the division and
        // multiplication below clear it, e.g. a time ending in ...456 becomes ...000.
        time = Date(millis)
        set(this[Calendar.YEAR], this[Calendar.MONTH], this[Calendar.DAY_OF_MONTH], 0, 0, 0)
    }
    return calendar.timeInMillis.div(1000).times(1000)
}

/**
 * Union two collections. E.g. union [1, 2, 3] and [2, 3, 4] will returns [1, 2, 3, 4].
 */
fun <T> union(first: Iterable<T>?, second: Iterable<T>?): Set<T> {
    // mutableSetOf keeps insertion order, so the result lists the first collection's elements in
    // their order, then the new ones from the second.
    val result = mutableSetOf<T>()
    if (first != null) {
        result.addAll(first.toList())
    }
    if (second != null) {
        result.addAll(second)
    }
    return result
}

fun <T> isNotEmpty(collection: Collection<T>?): Boolean {
    return !(collection == null || collection.isEmpty())
}

inline fun createRotationAnimator(updateListener: ValueAnimator.AnimatorUpdateListener,
                                  duration: Long = 1000L,
                                  interpolator: TimeInterpolator = LinearInterpolator()): Animator {
    // Emits angles from 0 to 360 forever; the caller must start it and cancel it to stop updates.
    val animator = ValueAnimator.ofFloat(0f, 360f)
    animator.interpolator = interpolator
    animator.duration = duration

    animator.addUpdateListener(updateListener)
    animator.repeatCount = ValueAnimator.INFINITE

    return animator
}

fun showMessage(content: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(appContext, content, duration).show()
}

fun <T : Loggable> T.debugLog(message: String) {
    // The log is looked up by the receiver's logName on every call.
    Log.getLog(logName, FlipboardUtil.isCdnLogEnabled()).debug(message)
}

fun <T : ViewModel> Context.getViewModel(clazz: Class<T>): T? {
    // Returns null for any context that is not a FragmentActivity; the ViewModel is scoped to that
    // activity.
    return (this as? FragmentActivity)?.let {
        ViewModelProviders.of(it).get(clazz)
    }
}
