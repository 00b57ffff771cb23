/*
 * Fluent helper that builds one Animator for a view. translateX replaces the current animator with
 * an ObjectAnimator on the view's X translation, so setView must come before it. Any duration,
 * interpolator or listener set earlier land on a placeholder AnimatorSet that is then dropped.
 * start runs whichever animator is current and needs one to exist.
 */
package com.mivotro.newton.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;

public final class AnimatorBuilder {

    public View view;
    public Animator animator;

    public AnimatorBuilder setDuration(int duration) {
        ensureAnimator();
        animator.setDuration(duration);
        return this;
    }

    public final void ensureAnimator() {
        if (animator == null) {
            animator = new AnimatorSet();
        }
    }

    public AnimatorBuilder setInterpolator(TimeInterpolator interpolator) {
        ensureAnimator();
        animator.setInterpolator(interpolator);
        return this;
    }

    public AnimatorBuilder addListener(Animator.AnimatorListener listener) {
        ensureAnimator();
        animator.addListener(listener);
        return this;
    }

    public static AnimatorBuilder create() {
        return new AnimatorBuilder();
    }

    public Animator getAnimator() {
        return animator;
    }

    public AnimatorBuilder start() {
        animator.start();
        return this;
    }

    public AnimatorBuilder setView(View view) {
        this.view = view;
        return this;
    }

    public AnimatorBuilder translateX(float start, float end) {
        // This binds the view held at call time, so a later setView does not retarget this
        // animator.
        animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, start, end);
        return this;
    }
}
