/*
 * Builds two one-shot view animations, each a single AnimationSet of scale and rotate steps around
 * the view's centre. startOffset places the steps in back-to-back time slots. Child transforms in
 * a set are combined, so a later step builds on the state earlier steps left. The like animation
 * runs at once in three slots; the celebration one waits two seconds and then runs six. Both keep
 * their final transform afterwards.
 */
package flipboard.util

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation

class LikeAnimationUtils {
    companion object {
        /**
         * 喜欢动画
         */
        fun playLikeAnimation(v: View) {
            // 500 / 3.0 truncates to 166 ms per slot, so slots start at 0, 166 and 332 ms and the
            // set ends at 498 ms.
            val duration = (500 / 3.0).toLong()
            val animationSet = AnimationSet(true)
            // ZORDER_TOP draws the animated view above other content while running; fillAfter
            // keeps the set's final transform once it ends.
            animationSet.zAdjustment = Animation.ZORDER_TOP
            animationSet.fillAfter = true

            // Pops in from 10% size while rt1 swings from -15° to upright in the same first slot.
            val sl1 = ScaleAnimation(
                0.1f, 1f,
                0.1f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
            sl1.duration = duration
            sl1.startOffset = 0 * duration


            val rt1 = RotateAnimation(
                -15f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
            rt1.duration = duration
            rt1.startOffset = 0 * duration

            // Slot two tilts to +15° and shrinks to 0.818; slot three turns back by -15° and
            // scales by 1.222, ending near 0.818 × 1.222 ≈ 1.0 and upright.
            val rt2 = RotateAnimation(
                0f, 15f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
            rt2.duration = duration
            rt2.startOffset = 1 * duration

            val sl2 = ScaleAnimation(
                1f, 0.818f,
                1f, 0.818f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
            sl2.duration = duration
            sl2.startOffset = 1 * duration


            val rt3 = RotateAnimation(0f, -15f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
            rt3.duration = duration
            rt3.startOffset = 2 * duration

            val sl3 = ScaleAnimation(
                1f, 1.222f,
                1f, 1.222f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
            sl3.duration = duration
            sl3.startOffset = 2 * duration


            animationSet.addAnimation(sl1)
            animationSet.addAnimation(rt1)
            animationSet.addAnimation(rt2)
            animationSet.addAnimation(sl2)
            animationSet.addAnimation(rt3)
            animationSet.addAnimation(sl3)
            v.startAnimation(animationSet)
        }

        /**
         * 延迟2秒后开始的放大摇摆动画
         */
        fun playCelebrationAnimation(v: View) {


            // 2000 / 6.0 truncates to 333 ms per slot.
            val duration = (2000 / 6.0).toLong()
            val animationSet = AnimationSet(true)
            animationSet.zAdjustment = Animation.ZORDER_TOP
            animationSet.fillAfter = true
            // Every step is delayed by this 2000 ms, so slots start at 2000, 2333, 2666, 2999,
            // 3332 and 3665 ms.
            val offset = 2000
            // The first slot enlarges to 1.27× while rt1 tilts to +15°.
            val sl1 = ScaleAnimation(
                1f, 1.27f,
                1f, 1.27f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)

            sl1.duration = duration
            val f = offset + 0 * duration
            sl1.startOffset = f
            val rt1 = RotateAnimation(
                0f, 15f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
            rt1.duration = duration
            rt1.startOffset = f

            // The next four slots swing by -30°, +30°, -30° and +30°, so the net angle alternates
            // -15°, +15°, -15° and +15°.
            val rt2 = RotateAnimation(
                0f, -30f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
            rt2.duration = duration
            rt2.startOffset = offset + 1 * duration

            val rt3 = RotateAnimation(
                0f, 30f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
            rt3.duration = duration
            rt3.startOffset = offset + 2 * duration

            val rt4 = RotateAnimation(
                0f, -30f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
            rt4.duration = duration
            rt4.startOffset = offset + 3 * duration

            val rt5 = RotateAnimation(
                0f, 30f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
            rt5.duration = duration
            rt5.startOffset = offset + 4 * duration


            // The last slot scales by 0.786 and turns -15°, ending near 1.27 × 0.786 ≈ 1.0 and
            // upright.
            val sl2 = ScaleAnimation(
                1f, 0.786f,
                1f, 0.786f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
            sl2.duration = duration
            val f1: Long = offset + 5 * duration
            sl2.startOffset = f1

            val rt6 = RotateAnimation(0f, -15f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
            rt6.duration = duration
            rt6.startOffset = f1

            animationSet.addAnimation(sl1)
            animationSet.addAnimation(rt1)
            animationSet.addAnimation(rt2)
            animationSet.addAnimation(rt3)
            animationSet.addAnimation(rt4)
            animationSet.addAnimation(rt5)
            animationSet.addAnimation(sl2)
            animationSet.addAnimation(rt6)
            v.startAnimation(animationSet)
        }

    }

}
