/*
 * Square tile for one first-run topic, showing its title, subscriber count, cover image and a
 * round check mark. The owner binds a section with bindSection and then drives the check mark
 * through updateCheckState. That method swaps the circle background and either animates the check
 * image or snaps it to its end state. The excellent label is not set here; the holder that owns
 * the tile shows or hides it.
 */
package flipboard.gui.firstrun

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import butterknife.bindView

import flipboard.cn.R
import flipboard.gui.FLTextView
import flipboard.model.ChinaFirstRunSection
import flipboard.service.FlipboardManager
import flipboard.util.Load

class OnBoardingSectionView @JvmOverloads constructor(context: Context,
                                                      attrs: AttributeSet? = null,
                                                      defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    val checkBox by bindView<FrameLayout>(R.id.check_box)
    val check by bindView<ImageView>(R.id.check)
    val title by bindView<FLTextView>(R.id.title)
    val desc by bindView<FLTextView>(R.id.desc)
    val cover by bindView<ImageView>(R.id.image_view)
    val excellent by bindView<TextView>(R.id.excellent)

    /**
     * One overshoot interpolator with tension 1 is shared by the check and uncheck animations.
     */
    val interpolator = OvershootInterpolator(1f)



    init {
        LayoutInflater.from(context).inflate(R.layout.on_boarding_section_view, this, true)
        title.typeface = FlipboardManager.instance.boldTypeface
    }

    fun bindSection(section: ChinaFirstRunSection) {
        title.text = section.title
        // Shows the raw subscribers value followed by fixed Chinese text, with no number
        // formatting.
        desc.text = "${section.subscribers}人正在关注"

        Load.with(context).load(section.imageURL).into(cover)

    }

    /**
     * Tiles are recycled, so every branch sets alpha and scale explicitly rather than relying on
     * the check image's previous state.
     */
    fun updateCheckState(checked: Boolean, animated: Boolean) {
        if (checked) {
            checkBox.setBackgroundResource(R.drawable.checked_circle)
            if (animated) {
                // check mark pops in from a larger scale
                check.setAlpha(0f)
                check.setScaleX(4f)
                check.setScaleY(4f)
                check.animate().apply {
                    setDuration(300)
                    setInterpolator(interpolator)
                    scaleX(1f)
                    scaleY(1f)
                    alpha(1f)
                }
            } else {
                // Without animation the check snaps to its resting state: fully opaque at scale 1.
                check.setAlpha(1f)
                check.setScaleX(1f)
                check.setScaleY(1f)
            }
        } else {
            checkBox.setBackgroundResource(R.drawable.check_circle)
            if (animated) {
                // Starts from the visible state and shrinks to half size while fading out, using
                // the default duration because none is set.
                check.setAlpha(1f)
                check.setScaleX(1f)
                check.setScaleY(1f)
                check.animate().apply {
                    setInterpolator(interpolator)
                    scaleX(0.5f)
                    scaleY(0.5f)
                    alpha(0f)
                }
            } else {
                // This hidden state matches where the animated uncheck ends, so both paths leave
                // the same look.
                check.setScaleX(0.5f)
                check.setScaleY(0.5f)
                check.setAlpha(0f)
            }
        }
    }
}
