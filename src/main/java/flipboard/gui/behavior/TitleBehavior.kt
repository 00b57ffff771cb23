/*
 * Slides a TextView title down into view when the AppBarLayout it depends on is fully collapsed,
 * and back up otherwise. Each animator is built lazily on first use and reused afterwards, so it
 * keeps the child height taken at that time. The child's visibility, together with whether the
 * other animator is running, decides whether a change is needed, and the return value tells
 * CoordinatorLayout whether the child moved.
 */
package flipboard.gui.behavior

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat

import com.google.android.material.appbar.AppBarLayout

/**
 * Shows the title when the dependent AppBarLayout is collapsed and hides it otherwise.
 */
class TitleBehavior(context: Context, attrs: AttributeSet) : CoordinatorLayout.Behavior<TextView>() {
    private var showAnimator: Animator? = null
    private var hideAnimator: Animator? = null

    override fun layoutDependsOn(parent: CoordinatorLayout, child: TextView, dependency: View): Boolean {
        return dependency is AppBarLayout
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: TextView, dependency: View): Boolean {
        // Fully collapsed means the bottom edge equals the minimum height exactly; any larger
        // value takes the hide branch.
        if (dependency.bottom == ViewCompat.getMinimumHeight(dependency)) {
            // Already shown and not being hidden, so there is nothing to do.
            if (child.visibility == View.VISIBLE && hideAnimator?.isRunning != true) {
                return false
            } else {
                if (showAnimator == null) {
                    val objectAnimator = ObjectAnimator.ofFloat(child, "y", -child.height.toFloat(), 0f)
                    objectAnimator.duration = 300

                    objectAnimator.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator) {
                            child.setVisibility(View.VISIBLE)
                        }
                    })
                    showAnimator = objectAnimator
                }
                if (showAnimator?.isRunning == true) {
                    showAnimator?.cancel()
                    return false
                } else {
                    // Cancelling the hide first lets its end listener run before the show's start
                    // listener sets VISIBLE again.
                    hideAnimator?.cancel()
                    showAnimator?.start()
                    return true
                }
            }
        } else {
            // INVISIBLE is set only when a hide finishes, so a title that is still sliding out
            // counts as visible here.
            if (child.visibility == View.INVISIBLE) {
                return false
            } else {
                if (hideAnimator == null) {
                    val objectAnimator = ObjectAnimator.ofFloat(child, "y", 0f, -child.height.toFloat())
                    objectAnimator.duration = 300

                    objectAnimator.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            child.visibility = View.INVISIBLE
                        }
                    })
                    hideAnimator = objectAnimator
                }
                // Avoids restarting a hide that is already in progress on each app bar move.
                if (hideAnimator?.isRunning == true) {
                    return false
                }
                hideAnimator?.start()

                return true
            }
        }
    }
}
