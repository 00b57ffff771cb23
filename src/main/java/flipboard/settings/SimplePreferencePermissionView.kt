/*
 * A settings row that shows a title, a subtitle and a two-state value label for a permission. The
 * constructor reads the title, subtitle, checked label and unchecked label from styled attributes,
 * and it keeps both labels. setCheck later switches the label's selected state and text between
 * them.
 */
package flipboard.settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import butterknife.bindView
import flipboard.app.R.styleable
import flipboard.cn.R

class SimplePreferencePermissionView : FrameLayout {
    private val prefTextView: TextView by bindView(R.id.pref_text)

    private val prefDisplayValueTextView: TextView by bindView(R.id.pref_permission_value)

    private val prefSubTitle: TextView by bindView(R.id.pref_subTitle)

    /**
     * These start empty but are overwritten by the attribute strings. Those strings are null when
     * an attribute is unset.
     */
    private var uncheckedValue: String? = ""
    private var checkedValue: String? = ""


    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val theme = context.theme
        val a = theme.obtainStyledAttributes(attrs, styleable.SimplePreferencePermissionView, 0, 0)

        // Indices 3, 1, 0 and 2 map to title, subtitle, unchecked label and checked label; they
        // must match the styleable's attribute order.
        val preferenceTitle = a.getString(3)
        val preferenceSubTitle = a.getString(1)

        uncheckedValue = a.getString(0)
        checkedValue = a.getString(2)

        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.simple_preference_permission_view, this, true)
        prefTextView.text = preferenceTitle
        prefSubTitle.text = preferenceSubTitle
        a.recycle()
    }

    fun setCheck(isChecked: Boolean){
        prefDisplayValueTextView.isSelected = isChecked
        // A null label falls back to empty text. For example, with checkedValue null,
        // setCheck(true) marks the label selected and clears its text.
        prefDisplayValueTextView.text = if (isChecked){checkedValue ?: ""}else{uncheckedValue?: ""}
        }

    fun setTextColor(color: Int) {
        prefDisplayValueTextView.setTextColor(color)
    }
}
