package flipboard.launch

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The screen the activity started next, started as the system would, with the intent the code built. */
fun <T : Activity> next(from: Activity, type: Class<T>): T {
    val intent: Intent? = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent?.component?.className)
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** The first shown view under the root whose content description is the text. */
fun viewDescribed(root: View, text: String): View? {
    if (root.visibility != View.VISIBLE) return null
    if (root.contentDescription?.toString() == text) return root
    if (root is ViewGroup) for (i in 0 until root.childCount) viewDescribed(root.getChildAt(i), text)?.let { return it }
    return null
}
