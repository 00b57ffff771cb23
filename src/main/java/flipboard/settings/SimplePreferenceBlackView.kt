/*
 * A settings row view that inflates its layout into itself and shows a title, an optional value, a
 * subtitle, a publisher status and a right arrow. The constructor reads the title and initial
 * value from the SimplePreferenceView styled attributes. The setters then change each child view
 * afterwards. The child views are bound lazily by id, so they resolve only after the constructor
 * has inflated the layout.
 */
package flipboard.settings

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import butterknife.bindView
import flipboard.app.R.styleable
import flipboard.cn.R
import flipboard.util.showView

class SimplePreferenceBlackView : FrameLayout {
    val prefTextView: TextView by bindView(R.id.pref_text)

    private val prefDisplayValueTextView: TextView by bindView(R.id.pref_disaply_value)

    private val prefSubTitle: TextView by bindView(R.id.pref_subTitle)

    private val prefPublisherStatus: TextView by bindView(R.id.pref_publisher_status)

    private val prefArrowRight: ImageView by bindView(R.id.arrow_right)


    /**
     * Chains to the three-argument constructor with defStyle 0, which is the form layout inflation
     * uses.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val theme = context.theme
        val a = theme.obtainStyledAttributes(attrs, styleable.SimplePreferenceView, 0, 0)

        // Index 1 is taken as the title and index 0 as the value; these must match the attribute
        // order the styleable declares.
        val preferenceTitle = a.getString(1)
        val displayValue = a.getString(0)

        val inflater = LayoutInflater.from(context)
        // Inflation must come before any bound view is touched, since the bindView delegates look
        // up children of this view.
        inflater.inflate(R.layout.simple_preference_black_view, this, true)
        prefTextView.text = preferenceTitle

        // The value view starts visible in the layout, so a value given later by setDisplayValue
        // shows too.
        if (displayValue != null) {
            prefDisplayValueTextView.text = displayValue
            prefDisplayValueTextView.showView()
        }

        // Recycling returns the TypedArray, so all reads from it must come before this line.
        a.recycle()
    }

    fun setDisplaySubTitle(value: CharSequence) {
        // The view is made visible before the text is set, so a subtitle hidden earlier by
        // hideSubTitle shows again.
        prefSubTitle.visibility = View.VISIBLE
        prefSubTitle.text = value
    }

    fun setDisplayPublisherStatus(value: CharSequence) {
        prefPublisherStatus.visibility = View.VISIBLE
        prefPublisherStatus.text = value
    }

    fun hideSubTitle() {
        prefSubTitle.visibility = View.GONE
    }

    fun getDisplayValue(): CharSequence? {
        return prefDisplayValueTextView?.text
    }


    /**
     * Changes only the text; the view's visibility stays as the layout or constructor left it.
     */
    fun setDisplayValue(value: CharSequence) {
        prefDisplayValueTextView.text = value
    }

    fun setArrowRightImage(image: Int) {
        prefArrowRight.setImageResource(image)
    }

    fun setTextColor(color: Int) {
        prefDisplayValueTextView.setTextColor(color)
    }

    /**
     * Fixes the value width at num ems and cuts longer text to one line ending in an ellipsis; for
     * example, num 6 gives a field six ems wide.
     */
    fun limitDisplayValue(num: Int) {
        prefDisplayValueTextView.setEms(num)
        prefDisplayValueTextView.maxLines = 1
        prefDisplayValueTextView.ellipsize = TextUtils.TruncateAt.END
    }
}
