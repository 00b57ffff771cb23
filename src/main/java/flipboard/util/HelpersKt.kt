package flipboard.util

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import flipboard.activities.FlipboardActivity
import flipboard.app.ActivityLifecycleMonitor
import flipboard.app.FlipboardApplication
import flipboard.gui.FLToast
import flipboard.service.FlipboardManager
import flipboard.toolbox.AndroidUtil
import rx.schedulers.Schedulers
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

/*
 * Plain helper functions of the older app, called with the view or value as their argument.
 */

fun showView(view: View?) {
    view?.visibility = View.VISIBLE
}

fun hideView(view: View?) {
    view?.visibility = View.GONE
}

fun setVisible(view: View?) {
    view?.visibility = View.VISIBLE
}

fun setGone(view: View?) {
    view?.visibility = View.GONE
}

fun setInvisible(view: View?) {
    view?.visibility = View.INVISIBLE
}

fun setViewHeight(view: View?, height: Int) {
    view?.setViewHeight(height)
}

fun setViewWidth(view: View?, width: Int) {
    val params = view?.layoutParams ?: return
    params.width = width
    view.layoutParams = params
}

/** Makes the view a square of the given side. */
fun setViewSize(view: View?, size: Int) {
    view?.setViewSize(size, size)
}

fun setSize(view: View?, width: Int, height: Int) {
    view?.setViewSize(width, height)
}

fun setLeftMargin(view: View?, margin: Int) {
    view?.setLeftMargin(margin)
}

fun setRightMargin(view: View?, margin: Int) {
    view?.setRightMargin(margin)
}

fun setTopMargin(view: View?, margin: Int) {
    val params = view?.layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.topMargin = margin
    view.layoutParams = params
}

fun setBottomMargin(view: View?, margin: Int) {
    view?.setBottomMargin(margin)
}

/** The space to the right of an item in a row. */
fun setItemMargin(view: View?, margin: Int) {
    view?.setRightMargin(margin)
}

/** The last item of a row keeps the same space at its end. */
fun setLastItemMargin(view: View?, margin: Int) {
    view?.setRightMargin(margin)
}

fun setSpacing(view: View?, spacing: Int) {
    view?.setRightMargin(spacing)
}

fun dpToPx(context: Context, dp: Float): Int = AndroidUtil.dpToPx(context, dp)

fun dp(context: Context, dp: Float): Int = AndroidUtil.dpToPx(context, dp)

fun getScreenWidth(): Int = AndroidUtil.getScreenWidth()

fun deviceWidth(): Int = AndroidUtil.getScreenWidth()

fun deviceHeight(): Int = AndroidUtil.getScreenHeight()

fun getScreenHeight(): Int = AndroidUtil.getScreenHeight()

fun getDensity(): Float = density

fun getDensityDpi(): Int = densityDpi

fun getAppContext(): Context = appContext

fun appContext(): Context = appContext

fun currentContext(): Context = ActivityLifecycleMonitor.currentActivity ?: appContext

fun currentActivity(): Activity? = ActivityLifecycleMonitor.currentActivity

fun hasItems(collection: Collection<*>?): Boolean = collection != null && collection.isNotEmpty()

fun notEmpty(collection: Collection<*>?): Boolean = collection != null && collection.isNotEmpty()

/** True for true, and for a non-empty list. */
fun isTrue(value: Any?): Boolean = when (value) {
    is Boolean -> value
    is Collection<*> -> value.isNotEmpty()
    else -> false
}

fun isNotNullOrEmpty(collection: Collection<*>?): Boolean = collection != null && collection.isNotEmpty()

fun twoDigits(value: Int): String = value.fillLeft()

/** Days since the epoch in local time, so two times on the same day give the same index. */
fun dayIndex(millis: Long): Long {
    val offset = java.util.TimeZone.getDefault().getOffset(millis)
    return TimeUnit.MILLISECONDS.toDays(millis + offset)
}

/**
 * The start of the time's local day in milliseconds: the notification list groups a day's entries
 * under it and its header row turns it into "今天" or the month and day.
 */
fun Long.toHeaderTime(): Long {
    return TimeUnit.DAYS.toMillis(dayIndex(this)) - java.util.TimeZone.getDefault().getOffset(this)
}

fun runDelayed(delayMillis: Long, block: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed(block, delayMillis)
}

fun delayRun(delayMillis: Long, block: () -> Unit) = runDelayed(delayMillis, block)

/** Runs the block once on the shared timer after the delay; the task can be cancelled. */
fun delayTimerTask(delayMillis: Long, block: () -> Unit): TimerTask {
    val task = object : TimerTask() {
        override fun run() = block()
    }
    timer.schedule(task, delayMillis)
    return task
}

private val timer by lazy { Timer("delayTimerTask", true) }

/** Runs the block on a background thread. */
fun runTask(block: () -> Unit) {
    val worker = Schedulers.io().createWorker()
    worker.schedule {
        try {
            block()
        } finally {
            worker.unsubscribe()
        }
    }
}

/** True when some part of the view is on the screen. */
fun isVisibleOnScreen(view: View?): Boolean {
    if (view == null || !view.isShown) return false
    return view.getGlobalVisibleRect(Rect())
}

fun <T> findParentOfType(view: View?, type: Class<T>): T? = AndroidUtil.findParentOfType(view, type)

fun <T> findAncestor(view: View?, type: Class<T>): T? = AndroidUtil.findParentOfType(view, type)

fun <T> fetchJson(url: URL, klass: Class<T>): T? = url.deserializeContent(klass)

fun <T> fetchJson(url: URL, klass: Class<T>, requestOperation: (okhttp3.Request.Builder) -> Unit): T? = url.deserializeContent(klass, requestOperation)

val isLoggingEnabled: Boolean
    get() = FlipboardUtil.isLoggingEnabled()

val logEnabled: Boolean
    get() = isLoggingEnabled

fun log(): Log = Log.main

fun getLog(): Log = Log.main

fun getLogger(): Log = Log.main

fun defaultLog(): Log = Log.main

fun getDefaultLog(): Log = Log.main

fun defaultLogger(): Log = Log.main

fun logD(source: Any, message: String) {
    Log.getLog(source.javaClass.simpleName, isLoggingEnabled).debug("%s", message)
}

fun sharedPrefs(): SharedPreferences = FlipboardManager.instance.settingsPrefs

fun sharedPreferences(): SharedPreferences = sharedPrefs()

fun defaultSharedPreferences(): SharedPreferences = defaultSharedPref

fun appPreferences(): SharedPreferences = sharedPrefs()

/** Shows the confirmation of a copy. */
fun copyToClipboard(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

fun toast(context: Context, message: String?) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

fun toaster(): FLToast = FLToast(appContext)

fun showToast(activity: FlipboardActivity, message: String) = activity.showToast(message)

fun toDrawable(bitmap: Bitmap, context: Context): Drawable = BitmapDrawable(context.resources, bitmap)

/** The bitmap drawn over the colour, so transparent parts show the colour. */
fun fillBackground(bitmap: Bitmap, color: Int): Bitmap {
    val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(result)
    canvas.drawColor(color)
    canvas.drawBitmap(bitmap, 0f, 0f, null)
    return result
}

fun buildStyledText(context: Context, html: String?, imgWidth: Float, imgHeight: Float): SpannableStringBuilder =
    buildHtmlText(context, html, imgWidth, imgHeight)

fun buildRichText(context: Context, html: String?, imgWidth: Float, imgHeight: Float): SpannableStringBuilder =
    buildHtmlText(context, html, imgWidth, imgHeight)

fun getUserId(): String = userId

fun getChannel(): String = channel

fun getDefaultUserAgent(): String = defaultUserAgent

fun getBootMark(): String = bootMark

fun getUpdateMark(): String = updateMark

fun getOperatorType(): String = operatorType

fun getClientVersion(): String = version

fun getClientInfo(): String = deviceInfo

/** The name of the process this code runs in. */
fun processName(context: Context): String = context.currentProcessName()

fun logException(throwable: Throwable) = throwable.logException()

fun makeInvisible(view: View?) {
    view?.visibility = View.INVISIBLE
}

fun show(view: View?) {
    view?.visibility = View.VISIBLE
}

fun hide(view: View?) {
    view?.visibility = View.GONE
}

fun isFliptester(): Boolean = isFliptester

/** Runs the block on the main thread, after what is already queued there. */
fun post(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

fun getPreferences(): SharedPreferences = sharedPrefs()
