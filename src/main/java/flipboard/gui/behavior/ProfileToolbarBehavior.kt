/*
 * Slides a FrameLayout toolbar in from above when the AppBarLayout it depends on is nearly
 * collapsed, and slides it back out otherwise. CoordinatorLayout calls onDependentViewChanged
 * whenever the app bar moves. The app bar's bottom edge, measured in parent coordinates, is
 * compared with twice its minimum height to choose a direction. The state field and the two
 * animators are shared by both directions, so that an animation already under way is not restarted
 * and a running opposite animation is cancelled first.
 */
package flipboard.gui.behavior

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat

import com.google.android.material.appbar.AppBarLayout

class ProfileToolbarBehavior : CoordinatorLayout.Behavior<FrameLayout>() {
    /**
     * State codes: state starts at stateIdle, so the first change in either direction always
     * animates.
     */
    private val shownState = 1
    private val hiddenState = 2
    private val stateIdle = 0

    private var state = stateIdle
    private var showAnimator: ObjectAnimator? = null
    private var hideAnimator: ObjectAnimator? = null
    private val visibleRect: Rect = Rect()

    override fun layoutDependsOn(parent: CoordinatorLayout, child: FrameLayout, dependency: View): Boolean {
        return dependency is AppBarLayout
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: FrameLayout, dependency: View): Boolean {
        computeDescendantRect(parent, dependency, visibleRect)
        // Example: with a minimum height of 56 px, a bottom edge at 100 px (100 ≤ 112) shows the
        // toolbar, and one at 150 px hides it.
        if (visibleRect.bottom <= ViewCompat.getMinimumHeight(dependency) * 2) {
            return showToolbar(child)
        } else {
            return hideToolbar(child)
        }
    }

    private fun showToolbar(child: FrameLayout): Boolean {
        // Returning true tells CoordinatorLayout that the child's position changed; false means
        // nothing was done.
        if (state == shownState) {
            return false
        } else {
            if (hideAnimator?.isRunning == true) {
                hideAnimator?.cancel()
            }

            // Each call builds a new animator that moves the top edge from one full height above
            // the parent down to 0.
            showAnimator = ObjectAnimator.ofFloat(child, "y", -child.height.toFloat(), 0f)
            showAnimator?.duration = 200

            showAnimator?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    child.setVisibility(View.VISIBLE)
                    // State switches only once the animation starts, which blocks repeat calls
                    // while it runs.
                    state = shownState
                }
            })
            showAnimator?.start()
            return true
        }
    }

    private fun hideToolbar(child: FrameLayout): Boolean {
        if (state == hiddenState) {
            return false
        } else {
            if (showAnimator?.isRunning == true) {
                showAnimator?.cancel()
            }

            hideAnimator = ObjectAnimator.ofFloat(child, "y", 0f, -child.height.toFloat())
            hideAnimator?.duration = 200

            hideAnimator?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    state = hiddenState
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Visibility drops only after the slide finishes, so the toolbar stays drawn
                    // while it moves out.
                    child.setVisibility(View.INVISIBLE)
                }
            })
            hideAnimator?.start()
            return true
        }
    }

    /**
     * Compute the bounds of the given descendant in the parent's coordinates.
     */
    private fun computeDescendantRect(parent: CoordinatorLayout, descendant: View, out: Rect) {
        // Starts with the view's own size at origin 0,0; the parent offset then places it, so
        // bottom equals the view's top in the parent plus its height.
        out.set(0, 0, descendant.width, descendant.height)

        parent.offsetDescendantRectToMyCoords(descendant, out)
        out.offset(descendant.scrollX, descendant.scrollY)
    }
}
