/*
 * A tappable topic tile with a check mark overlay: tapping flips its private checked flag through
 * setChecked with animation, which reports the new state to onStateChangeListener and swaps the
 * circle background. Setting category forwards it to the inner TopicView, and setChecked with
 * animate false restores a state silently and without motion.
 */
package flipboard.gui.firstrun

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import flipboard.cn.R

class SelectableTopicView @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet? = null,
                                                    defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    val topicView: TopicView by lazy {
        findViewById(R.id.topic_view) as TopicView
    }
    val checkBox: FrameLayout by lazy {
        findViewById(R.id.check_box) as FrameLayout
    }
    val check: ImageView by lazy {
        findViewById(R.id.check) as ImageView
    }

    private var checked = false
    var category: TopicView.ImageWithTitle? = null
        set(value) {
            field = value
            topicView.category = value
        }
    var onStateChangeListener: (Boolean) -> Unit = {}
    private val interpolator = OvershootInterpolator(1f)

    init {
        View.inflate(context, R.layout.selectable_topic_view, this)
        setOnClickListener {
            setChecked(!checked, true)
        }
    }

    fun setChecked(checked: Boolean, animate: Boolean) {
        this.checked = checked
        // Only animated changes, the ones coming from taps, reach the listener; a silent restore
        // does not.
        if (animate) onStateChangeListener(checked)
        if (checked) {
            checkBox.setBackgroundResource(R.drawable.checked_circle)
            if (animate) {
                // Start four times larger and transparent, then shrink to normal size over 300 ms;
                // the overshoot interpolator dips slightly past 1x before settling.
                check.alpha = 0f
                check.scaleX = 4f
                check.scaleY = 4f
                check.animate().setDuration(300L)
                        .setInterpolator(interpolator)
                        .scaleX(1f)
                        .scaleY(1f)
                        .alpha(1f)
            } else {
                check.alpha = 1f
                check.scaleX = 1f
                check.scaleY = 1f
            }
        } else {
            checkBox.setBackgroundResource(R.drawable.check_circle)
            if (animate) {
                check.alpha = 1f
                check.scaleX = 1f
                check.scaleY = 1f
                // No duration is set here, so the hide animation uses the animator's default
                // length.
                check.animate().setInterpolator(interpolator)
                        .scaleX(0.5f)
                        .scaleY(0.5f)
                        .alpha(0f)
            } else {
                // Same end values as the animated hide, applied at once.
                check.scaleX = 0.5f
                check.scaleY = 0.5f
                check.alpha = 0f
            }
        }
    }
}
