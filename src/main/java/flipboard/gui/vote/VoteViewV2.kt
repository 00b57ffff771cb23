/*
 * Shows a two-sided vote split: the bar's progress is the left share, and each side's label shows
 * its own percentage.
 */
package flipboard.gui.vote

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import flipboard.cn.R
import java.math.BigDecimal
import java.util.Locale

class VoteViewV2 @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {
    private fun bindViews() {
        progressBar = findViewById(R.id.progress_view)
        tvVoteLeftPercent = findViewById(R.id.tv_vote_left_percent)
        tvVoteRightPercent = findViewById(R.id.tv_vote_right_percent)
    }

    fun setPercentages(leftNumber: Int, rightNumber: Int) {
        // A zero total becomes 1, so both sides show 0% instead of dividing by zero.
        val total = (leftNumber + rightNumber).toFloat().let { if (it == 0f) 1f else it }
        // Int divided by Float is float division: counts 1 and 2 give 33.33, so progress 33 and
        // label 33.3%, while the right side shows 66.7%.
        var percent: Float = leftNumber / total * 100
        progressBar.setProgress(percent.toInt())
        // Locale.ROOT keeps a dot separator for BigDecimal; stripping zeros turns 50.0 into 50.
        var str = String.format(Locale.ROOT, "%.1f", percent)
        var bigDecimal: BigDecimal = BigDecimal(str)
        tvVoteLeftPercent.setText(bigDecimal.stripTrailingZeros().toPlainString() + "%")
        percent = rightNumber / total * 100
        str = String.format(Locale.ROOT, "%.1f", percent)
        bigDecimal = BigDecimal(str)
        tvVoteRightPercent.setText(bigDecimal.stripTrailingZeros().toPlainString() + "%")
    }

    fun setPercentColors(leftColor: Int, rightColor: Int) {
        tvVoteLeftPercent.setTextColor(leftColor)
        tvVoteRightPercent.setTextColor(rightColor)
    }

    fun setProgressDrawable(drawable: Drawable) {
        progressBar.setProgressDrawable(drawable)
    }

    private lateinit var progressBar: ProgressBar
    private lateinit var tvVoteLeftPercent: TextView
    private lateinit var tvVoteRightPercent: TextView

    /**
     * Binding must follow inflation because the view ids live in the inflated layout.
     */
    init {
        inflate(context, R.layout.vote_view_v2, this)
        bindViews()
    }
}
