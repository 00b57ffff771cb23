package flipboard.sections

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.gui.FLTextIntf
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds (background answers from the stand-in arrive meanwhile). */
fun waitUntil(what: String, seconds: Int = 15, dump: () -> Any? = { null }, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what; showing: " + dump())
        Thread.sleep(50)
    }
}

/** The texts of the shown TextViews under the view. */
fun shownTexts(view: View?): List<String> {
    val out = mutableListOf<String>()
    fun walk(v: View) {
        if (v.visibility != View.VISIBLE) return
        val text = if (v is TextView) v.text else if (v is FLTextIntf) v.text else null
        if (!text.isNullOrEmpty()) out += text.toString()
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    if (view != null) walk(view)
    return out
}
