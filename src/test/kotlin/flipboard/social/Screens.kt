package flipboard.social

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.testing.waitUntil
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Every text shown under a view. The view is laid out first with an open height, and so is each
 * list in it, so that every row of a list is there (the plain layouts give lists no fixed height).
 */
fun texts(root: View): List<String> {
    fun open(v: View, width: Int) {
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        v.layout(v.left, v.top, v.left + v.measuredWidth, v.top + v.measuredHeight)
    }
    open(root, 1080)
    fun lists(v: View) {
        if (v is androidx.recyclerview.widget.RecyclerView) open(v, 1080)
        if (v is ViewGroup) for (i in 0 until v.childCount) lists(v.getChildAt(i))
    }
    lists(root)
    val out = ArrayList<String>()
    fun walk(v: View) {
        if (v is TextView && v.isShown && v.text.isNotEmpty()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    return out
}

fun Activity.texts(): List<String> = texts(window.decorView)

fun Activity.waitForText(text: String, timeoutMs: Long = 10_000) =
    waitUntil("\"$text\" on ${javaClass.simpleName}: ${runCatching { texts() }.getOrNull()}", timeoutMs) {
        texts().any { it.contains(text) }
    }

/** The row (child of a RecyclerView) under root that shows the text. */
fun rowWith(root: View, text: String): ViewGroup {
    texts(root)
    var found: ViewGroup? = null
    fun walk(v: View) {
        if (found != null || v !is ViewGroup) return
        if (v.parent is androidx.recyclerview.widget.RecyclerView && texts(v).any { it.contains(text) }) found = v
        for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    return found ?: throw AssertionError("no row with \"$text\" in ${texts(root)}")
}

/** Clicks the shown text (or its nearest clickable parent). */
fun clickText(root: View, text: String) {
    texts(root)
    var target: View? = null
    fun walk(v: View) {
        if (target != null) return
        if (v is TextView && v.isShown && v.text.toString() == text) target = v
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    var v: View? = target ?: throw AssertionError("no \"$text\" in ${texts(root)}")
    while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
    (v ?: target!!).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The dialog shown last, its text and a click on its button. */
fun latestDialog(): Dialog = ShadowDialog.getLatestDialog() ?: throw AssertionError("no dialog shown")
