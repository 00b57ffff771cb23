/*
 * Small rounded label button that selects or clears every topic in a group. It starts in the
 * not-all-selected look. Its owner calls updateBackground after each change to show whether all
 * titled topics are picked.
 */
package flipboard.gui.firstrun

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView

import flipboard.cn.R
import flipboard.toolbox.AndroidUtil

class SelectAllButton @JvmOverloads constructor(context: Context,
                                                attrs: AttributeSet?=null,
                                                defStyleAttr: Int= 0
) : TextView(context, attrs, defStyleAttr) {
    /**
     * Only the background differs: gray when selected, red otherwise; the leading icon is the same
     * in both.
     */
    fun updateBackground(selected: Boolean) {
        if(selected) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit_done, 0, 0, 0)
            setBackgroundResource(R.drawable.round_rect_gray)
        } else {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit_done, 0, 0, 0)
            setBackgroundResource(R.drawable.round_rect_red)
        }
    }
    init {
        this.text = resources.getString(R.string.on_boarding_select_all)
        gravity = Gravity.CENTER
        setTextColor(resources.getColor(R.color.white))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        // Padding is 5 dp vertically and 14 dp horizontally, converted to pixels for this device.
        val v = AndroidUtil.dpToPx(context, 5f)
        val p = AndroidUtil.dpToPx(context, 14f)
        setPadding(p, v, p, v)
        compoundDrawablePadding = AndroidUtil.dpToPx(context, 4f)
        updateBackground(false)
    }
}
