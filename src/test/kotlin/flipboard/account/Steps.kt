package flipboard.account

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.testing.waitUntil

/** Every text shown in the view tree. */
fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

fun Dialog.texts(): List<String> = window!!.decorView.texts()

/** Picks row [index] of a single-choice dialog list, as a tap on it would. */
fun androidx.fragment.app.DialogFragment.choose(index: Int) {
    val list = (dialog as com.afollestad.materialdialogs.MaterialDialog).listView!!
    list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
}

/** Taps a dialog's button. */
fun Dialog.press(which: com.afollestad.materialdialogs.DialogAction = com.afollestad.materialdialogs.DialogAction.POSITIVE) {
    (this as com.afollestad.materialdialogs.MaterialDialog).getActionButton(which).performClick()
}

fun androidx.fragment.app.FragmentActivity.dialogFragment(tag: String): androidx.fragment.app.DialogFragment {
    waitUntil("dialog $tag") { supportFragmentManager.findFragmentByTag(tag)?.let { (it as androidx.fragment.app.DialogFragment).dialog?.isShowing } == true }
    return supportFragmentManager.findFragmentByTag(tag) as androidx.fragment.app.DialogFragment
}

/** Every view in the tree of type [T]. */
inline fun <reified T : View> View.all(): List<T> = allOf(T::class.java)

fun <T : View> View.allOf(type: Class<T>): List<T> = (if (type.isInstance(this)) listOf(type.cast(this)) else emptyList<T>()) +
    (if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).allOf(type) } else emptyList())
