/*
 * Shows a floating text hint as a transparent, undimmed dialog window that sits at a screen offset
 * and bobs up and down. Callers set hintText, the padding fields and the offsets before the dialog
 * is shown, because onViewCreated and onGlobalLayout read them. onViewCreated fills the views and
 * registers a one-shot global layout listener. Once layout has measured the container,
 * onGlobalLayout sizes and positions the window and starts the animator, which onStop cancels.
 */
package flipboard.gui.hints

import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import butterknife.bindView

import flipboard.cn.R
import flipboard.util.getScreenHeight
import flipboard.util.getScreenWidth

class HintDialog : DialogFragment(), ViewTreeObserver.OnGlobalLayoutListener {

    private val container by bindView<FrameLayout>(R.id.hint_container)
    private val textView by bindView<TextView>(R.id.hint_text)

    val dialogTag = "hint_dialog"

    var hintText = ""
    var paddingTop = 0
    var paddingLeft = 0
    var paddingBottom = 0
    var paddingRight = 0
    var offsetX = 0
    var offsetY = 0

    private var animator: ValueAnimator? = null
    private lateinit var arrowDrawable: Drawable

    private fun startAnimation() {
        // Bobs the window vertically by 60 px from its positioned y and back, every 500 ms,
        // forever until cancelled.
        val startY = dialog?.window?.attributes?.y ?: offsetY
        animator = ValueAnimator.ofInt(startY, startY + 60).setDuration(500)
        animator?.repeatMode = ValueAnimator.REVERSE
        animator?.repeatCount = ValueAnimator.INFINITE
        animator?.addUpdateListener {
            if (dialog?.window == null) {
                animator?.cancel()
                return@addUpdateListener
            }

            val lp = dialog?.window?.attributes
            lp?.y = it.animatedValue.toString().toInt()
            dialog?.window?.attributes = lp
        }

        animator?.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run in onCreate, before the dialog is built, for the fullscreen theme to
        // apply.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // requestFeature must come before any content is added to the window, which is why it runs
        // ahead of the inflate.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        val lp: WindowManager.LayoutParams? = dialog?.window?.attributes
        if (lp != null) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        return inflater.inflate(R.layout.layout_text_hint, container, false)
    }

    override fun onGlobalLayout() {
        // The listener is removed first, so the window is sized and the animation started only
        // once and not on every later layout pass.
        container.viewTreeObserver.removeGlobalOnLayoutListener(this)
        val window = dialog?.window
        // With TOP|LEFT gravity, x and y count from the screen's top-left corner.
        window?.setGravity(Gravity.TOP or Gravity.LEFT)
        window?.setLayout(textView.width, container.height)
        val lp: WindowManager.LayoutParams? = window?.attributes
        lp?.dimAmount = 0f
        if (offsetX < 0) {
            // A negative offsetX anchors from the right edge. With a 1080 px wide screen, offsetX
            // -20 and a 300 px container, x = 1080 - 20 - 300 = 760.
            lp?.x = getScreenWidth() + offsetX - container.width
        } else {
            lp?.x = offsetX
        }
        if (offsetY < 0) {
            // A negative offsetY anchors from the bottom edge.
            lp?.y = getScreenHeight() + offsetY - container.height
        } else {
            lp?.y = offsetY
        }

        // The edited params only take effect once they are assigned back to the window.
        window?.attributes = lp

        window?.setBackgroundDrawableResource(android.R.color.transparent)

        // The animation starts after positioning, so startAnimation reads the final y as its base.
        startAnimation()
    }

    override fun onStop() {
        if (animator?.isRunning == true) {
            animator?.cancel()
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        container.setBackgroundDrawable(arrowDrawable)
        container.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)

        textView.text = hintText
        container.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    fun getAnimator(): ValueAnimator? {
        return animator
    }

}
