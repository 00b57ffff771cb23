/*
 * A settings row showing a title and an optional value, both read from the SimplePreferenceView
 * styled attributes at construction. The row inflates its layout into itself before it touches the
 * lazily bound child views. Afterwards the value text can be read or replaced.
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
import flipboard.util.showView

class SimplePreferenceView : FrameLayout {
    private val prefTextView: TextView by bindView(R.id.pref_text)

    private val prefDisplayValueTextView: TextView by bindView(R.id.pref_disaply_value)

    /**
     * The default arguments let Kotlin callers pass only a context; then attrs is null and
     * defStyle is 0.
     */
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        val theme = context.theme
        val a = theme.obtainStyledAttributes(attrs, styleable.SimplePreferenceView, 0, 0)

        val preferenceTitle = a.getString(1)
        val displayValue = a.getString(0)

        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.simple_preference_view, this, true)
        prefTextView.text = preferenceTitle

        // The value view is shown only when the attribute supplies a value; otherwise it keeps the
        // visibility the layout gives it.
        if (displayValue != null) {
            prefDisplayValueTextView.text = displayValue
            prefDisplayValueTextView.showView()
        }

        a.recycle()
    }

    fun getDisplayValue(): CharSequence? {
        return prefDisplayValueTextView?.text
    }

    /**
     * Changes only the text and leaves the view's visibility as it was.
     */
    fun setDisplayValue(value: CharSequence) {
        prefDisplayValueTextView.text = value
    }
}
