/*
 * Renders one vote option as a bordered row whose progress bar, percentage label and check icon
 * show that option's share of all votes. The container sets the option data, count and position
 * tag, then pushes updates through the observer callbacks. Each callback recomputes the percentage
 * from the local count and total, recolors the row and calls setSelected. Selecting a row fills
 * the progress bar and reveals the percentage, either at once or through a posted animation, while
 * deselecting resets the bar, colors and title offset. The animated flag set by the latest
 * callback decides which path setSelected and the posted start or cancel take.
 */
package flipboard.gui.vote

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import flipboard.cn.R
import flipboard.model.VoteOption
import flipboard.util.ColorFilterUtil
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Locale

class VoteSubView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle), VoteObserver {
    private lateinit var tvVoteTitle: TextView
    private lateinit var tvVotePercent: TextView
    private lateinit var voteSubViewBg: FrameLayout
    private lateinit var ivVoteCheck: ImageView
    private lateinit var progressBar: ProgressBar
    /**
     * Must be set through setVoteData before applyVoteColors runs, since that method reads its
     * three color strings from it.
     */
    lateinit var mVoteOption: VoteOption

    /**
     * do we need to run the animation.
     */
    private var animated = true
    /**
     * Votes for this option; with totalNumber it gives the shown share, and both start at 1 until
     * the container sets them.
     */
    private var number = 1
    private var totalNumber = 1
    private var duration: Long = 650
    /**
     * Built once in init; it moves the title to x = 30 and fades the percentage in, so the
     * animated path zeroes the percentage alpha before the set starts.
     */
    lateinit var animatorSet: AnimatorSet

    /**
     * Selected here means the results are shown: the container passes the same flag to every row,
     * while the check icon marks which row was voted for.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        setChildViewStatus(selected)
        if (selected) {
            startAnimation()
        } else {
            cancelAnimation()
        }
    }

    private fun setChildViewStatus(selected: Boolean) {
        if (selected) {
            if (animated) {
                // Posted so the bar animation starts after pending layout; the percentage alpha is
                // zeroed so the animator set can fade it back to 1.
                progressBar.post {
                    progressBarAnimation(
                        progressBar,
                        number,
                        totalNumber
                    )
                }
                tvVotePercent.alpha = 0f
            } else {
                // Integer share, truncated: 3 of 8 votes gives 37.5, shown as progress 37.
                progressBar.progress = (number.toFloat() / totalNumber * 100).toInt()
                val layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutParams.gravity = Gravity.CENTER_VERTICAL
                // Non-animated rows get a fixed 16 pixel left margin on the title instead of the
                // animated move to x = 30.
                layoutParams.setMargins(16, 0, 0, 0)
                tvVoteTitle.layoutParams = layoutParams
                tvVotePercent.alpha = 1f
            }
            tvVotePercent.visibility = VISIBLE
        } else {
            progressBar.progress = 0
            tvVotePercent.visibility = GONE
            tvVoteTitle.setTextColor(Color.parseColor("#000000"))
            // Animating x in the selected path changes translationX, so returning translationX to
            // 0 puts the title back at its laid-out position.
            tvVoteTitle.animate().translationX(0f).setDuration(duration).start()
            ivVoteCheck.visibility = GONE
            var drawable = ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.rectangle_vote_border,
                null
            )
            drawable = ColorFilterUtil.tintDrawable(drawable, Color.parseColor("#999999"))
            // Restores the same gray default border that setVoteData applies.
            voteSubViewBg.setBackgroundDrawable(drawable)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onVoteUpdated(view: View, selected: Boolean, animate: Boolean) {
        animated = animate
        val currentIndex = getCurrentIndex()
        val index = view.tag as Int
        // Tags hold each row's position in the container, so only the clicked row sees true and
        // shows its check icon.
        applyVoteColors(index == currentIndex)
        var percent: Float = number.toFloat() / totalNumber * 100
        // Locale.US keeps a dot separator so BigDecimal can parse it; stripping zeros drops a
        // trailing .0, so 2 of 4 gives 50.0, printed as 50, while 1 of 3 prints 33.3.
        var str = String.format(Locale.US, "%.1f", percent)
        var decimalFormat: BigDecimal = BigDecimal(str)
        var plainString: String = decimalFormat.stripTrailingZeros().toPlainString()
        tvVotePercent.text = "$plainString%"
        // Runs after the text is set so the selected path reveals the new percentage.
        setSelected(selected)
    }

    @SuppressLint("SetTextI18n")
    override fun onVoteAdded(view: View, selected: Boolean, animate: Boolean) {
        animated = animate
        val currentIndex = getCurrentIndex()
        val index = view.tag as Int
        applyVoteColors(index == currentIndex)
        // Only the clicked row gains a vote, and only when it becomes selected, while every row's
        // total grows by one on each call regardless. With counts 2 and 1 out of 3, clicking row 0
        // gives 3 of 4 = 75% and 1 of 4 = 25%.
        if (index == currentIndex && selected) {
            number++
        }
        totalNumber++
        var percent: Float = number.toFloat() / totalNumber * 100
        var str = String.format(Locale.US, "%.1f", percent)
        var decimalFormat: BigDecimal = BigDecimal(str)
        var plainString: String = decimalFormat.stripTrailingZeros().toPlainString()
        tvVotePercent.text = "$plainString%"
        setSelected(selected)
    }

    fun applyVoteColors(isChecked: Boolean) {
        val textColor: String = mVoteOption.textColor.toString()
        val progressBarBgColor: String = mVoteOption.backgroundColor.toString()
        val borderColor: String = mVoteOption.borderColor.toString()
        // Blank colors leave the current styling; the check icon's visibility is only updated when
        // a text color is present.
        if (!textColor.isBlank()) {
            tvVoteTitle.setTextColor(Color.parseColor(textColor))
            tvVotePercent.setTextColor(Color.parseColor(textColor))
            val drawable: Drawable? = ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.vote_check_icon,
                null
            )
            ivVoteCheck.setImageDrawable(
                ColorFilterUtil.tintDrawable(
                    drawable,
                    Color.parseColor(textColor)
                )
            )
            ivVoteCheck.setVisibility(if (isChecked) VISIBLE else GONE)
        }
        if (!progressBarBgColor.isBlank()) {
            setProgressColor(progressBar, progressBarBgColor)
        }
        if (!borderColor.isBlank()) {
            var drawable: Drawable? = ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.rectangle_vote_border,
                null
            )
            drawable = ColorFilterUtil.tintDrawable(drawable, Color.parseColor(borderColor))
            voteSubViewBg.setBackgroundDrawable(drawable)
        }
        // Casts to LinearLayout params, so this must run after the row is added to the container,
        // which supplies them.
        val params: LayoutParams = getLayoutParams() as LayoutParams
        val margin: Int = 16
        params.setMargins(0, margin, 0, margin)
        setLayoutParams(params)
    }

    fun initAnimatorSet() {
        animatorSet = AnimatorSet()
        // Animates the absolute x property, not translation, so the end position is 30 pixels from
        // the parent's left edge whatever the layout.
        val animatorTitle = ObjectAnimator.ofFloat(tvVoteTitle, "x", 30f)
        val animatorPercent = ObjectAnimator.ofFloat(tvVotePercent, "alpha", 1f)
        animatorSet.playTogether(animatorTitle, animatorPercent)
        animatorSet.duration = duration
    }

    private fun bindViews() {
        progressBar = findViewById(R.id.progress_view)
        tvVoteTitle = findViewById(R.id.tv_vote_title)
        tvVotePercent = findViewById(R.id.tv_vote_percent)
        voteSubViewBg = findViewById(R.id.fyt_vote_subview)
        ivVoteCheck = findViewById(R.id.iv_vote_check)
        tvVotePercent.alpha = 0f
    }

    private fun getCurrentIndex(): Int {
        return getTag() as Int
    }

    fun setContent(s: String?) {
        tvVoteTitle.text = s
    }

    fun cancelAnimation() {
        post {
            // The flag is read when the posted runnable runs, so only rows whose latest callback
            // asked for animation touch the animator set.
            if (animated) {
                animatorSet.cancel()
            }
        }
    }

    fun startAnimation() {
        post {
            if (animated) {
                animatorSet.start()
            }
        }
    }

    fun setNumber(number: Int) {
        this.number = number
    }

    override fun setTotalNumber(number: Int) {
        totalNumber = number
    }

    private fun setProgressColor(progressBar: ProgressBar, progressColor: String) {
        val backgroundDrawable = ColorDrawable(Color.WHITE)
        // Orientation 1 is ClipDrawable.HORIZONTAL, clipping from the start edge.
        val clipBackgroundDrawable = ClipDrawable(backgroundDrawable, Gravity.START, 1)
        val progressDrawable = ColorDrawable(Color.parseColor(progressColor))
        val clipProgressDrawable = ClipDrawable(progressDrawable, Gravity.START, 1)
        val progressLayerDrawable =
            LayerDrawable(arrayOf<Drawable>(clipBackgroundDrawable, clipProgressDrawable, clipProgressDrawable))
        // ProgressBar looks these ids up to find the track and the layer whose level follows
        // progress.
        progressLayerDrawable.setId(0, android.R.id.background)
        progressLayerDrawable.setId(1, android.R.id.progress)
        // Level 10000 is the full clip range, so the white track is always drawn whole.
        clipBackgroundDrawable.level = 10000
        progressBar.progressDrawable = progressLayerDrawable
    }

    private fun progressBarAnimation(progressBar: ProgressBar?, number: Int, totalNumber: Int) {
        val format = NumberFormat.getInstance()
        format.maximumFractionDigits = 3
        // Rounds up, so 1 of 3 votes animates to 34, where the non-animated path sets 33.
        val step: Int = Math.ceil((number.toFloat() / totalNumber * 100).toDouble()).toInt()
        val animator = ValueAnimator.ofInt(0, step).setDuration(duration)
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                // Each frame writes the current integer between 0 and step into the bar.
                progressBar!!.progress = (animation.animatedValue as Int)
            }
        })
        animator.start()
    }

    /**
     * Stores the option for later color lookups and applies the gray default border.
     */
    fun setVoteData(voteOption: VoteOption) {
        mVoteOption = voteOption
        var drawable: Drawable? = ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.rectangle_vote_border,
            null
        )
        drawable = ColorFilterUtil.tintDrawable(drawable, Color.parseColor("#999999"))
        voteSubViewBg.setBackgroundDrawable(drawable)
    }

    /**
     * Placed after the property initializers so duration is already 650 when the animator set is
     * built; views must be bound before the set targets them.
     */
    init {
        inflate(context, R.layout.vote_sub_view, this)
        bindViews()
        initAnimatorSet()
    }
}
