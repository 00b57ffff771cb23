/*
 * Slides the child FrameLayout in from above when the watched AppBarLayout collapses, and slides
 * it back out when the bar expands. The child's first laid-out position is cached in initialX and
 * initialY. A view tag under R.id.profile_setting records whether the child is currently shown.
 * The hide animator is kept in animator so later calls can cancel it, or wait for it to finish
 * before snapping the child back.
 */
package flipboard.gui.behavior

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import com.google.android.material.appbar.AppBarLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import flipboard.cn.R
import flipboard.util.getScreenWidth

@Suppress("RemoveRedundantQualifierName")
class SettingBehavior : CoordinatorLayout.Behavior<View> {
    var initialX: Float = 0f
    var initialY: Float = 0f
    private var animator: ObjectAnimator? = null

    constructor(context: Context, attrs: AttributeSet) : super()

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return dependency is AppBarLayout
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        val child = child as FrameLayout
        // Zero means "not yet captured", so a child that really sits at x = 0 is captured again on
        // every call.
        if (initialX == 0f) {
            initialX = child.x
            initialY = child.y
        }
        // The threshold is twice this minimum height: with a minimum of 56 px, the child shows
        // once the bar's bottom goes under 112 px.
        val height = ViewCompat.getMinimumHeight(dependency)
        //高度变为最小高度的2倍时为家啥按钮的显示点。
        if (dependency.bottom < 2 * height) {
            //如果当前view尚未标记为显示，则从顶部滑入。
            if (!(child.getTag(R.id.profile_setting) ?: "false").toString().toBoolean()) {
                child.setTag(R.id.profile_setting, true)
                // Cancel before positioning, because a cancelled ObjectAnimator still fires
                // onAnimationEnd, and the hide listener there would reset x and y.
                animator?.cancel()
                // Centres the child vertically in the collapsed bar: a 56 px minimum and a 40 px
                // child give top = 8.
                val top = (height - child.height) / 2f
                //X设置为最远
                child.x = getScreenWidth() - child.width.toFloat()
                val currentY = -child.height.toFloat()
                //Y从上方滑入到居中位置
                val showAnimator = ObjectAnimator.ofFloat(child, "y", currentY, top)
                showAnimator.duration = 300
                showAnimator.start()
                // Returning true tells CoordinatorLayout that the child's position changed.
                return true
            } else {
                return false
            }
        } else {
            //如果当前view已标记为显示，则向上滑出，结束后恢复位置。
            if ((child.getTag(R.id.profile_setting) ?: "false").toString().toBoolean()) {
                child.setTag(R.id.profile_setting, false)
                animator = ObjectAnimator.ofFloat(child, "y", child.y, -child.height.toFloat())
                animator?.let {
                    it.duration = 300
                    it.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            child.x = initialX
                            // Adding dependency.top keeps the resting child moving with the app
                            // bar as it scrolls.
                            child.y = initialY + dependency.top
                        }
                    })
                    it.start()
                }
                return true
            } else {
                //恢复位置
                if (animator == null || animator?.isRunning == false) {
                    child.x = initialX
                    child.y = initialY + dependency.top
                    return true
                } else {
                    return false
                }
            }
        }
    }
}
