/*
 * Draws a thin page-load bar whose progress is animated rather than set directly. start() begins a
 * slow linear run from the current value to 95, and reported values below 95 only keep the bar
 * visible. Once a value reaches 95, animateProgress(true) runs the bar quickly to 95 and then to
 * 100 while fading it out, and endListener then calls reset to hide it. state (0 idle, 1
 * animating, 2 done) and running steer these steps, and every frame of the current animator writes
 * progress and invalidates, so dispatchDraw repaints.
 */
package flipboard.gui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public class WebProgress extends FrameLayout {

    /**
     * These are static, so every instance shares them; onSizeChanged rescales them, and the last
     * resized bar sets the speed for all.
     */
    public static int slowDuration = 8000;
    public static int fastDuration = 450;
    public static int heightDp = 3;
    public static String defaultColor = "#111111";

    public Paint paint;
    public int width = 0;
    public int color;
    public Animator animator;

    //0:空闲状态 1:正在刷新 2:加载完成
    public int state = 0;
    //是否是在加载中
    public boolean running = false;
    public int height;
    public float progress = 0f;

    public WebProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public final void reset() {
        // Hides only when the finishing run has really reached 100 after markDone; either way the
        // bar goes back to idle.
        if (state == 2 && progress == 100.0f) {
            setVisibility(GONE);
            progress = 0f;
            setAlpha(1f);
        }

        state = 0;
    }

    public final void init(Context context, AttributeSet attrs, int defStyleAttr) {
        paint = new Paint();
        color = Color.parseColor(defaultColor);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.SQUARE);

        width = context.getResources().getDisplayMetrics().widthPixels;
        height = dpToPx(heightDp);
    }

    /**
     * 完成加载
     */
    public final void markDone() {
        running = false;
        state = 2;
    }

    /**
     * 开始网络加载
     */
    public void start() {
        running = true;
        setVisibility(VISIBLE);
        progress = 0f;
        animateProgress(false);
    }

    public final void animateProgress(boolean done) {
        float toVal = done ? 100f : 95f;
        if (null != animator && animator.isStarted()) animator.cancel();
        progress = progress == 0f ? 0.00000001f : progress;
        setAlpha(1f);
        if (!done) {
            ValueAnimator animator = ValueAnimator.ofFloat(progress, toVal);
            // The duration is in proportion to the distance left before 95: from 0 it is (1 - 0 -
            // 0.05) × 8000 = 7600 ms, and from 50 it is 0.45 × 8000 = 3600 ms.
            float durationFactor = (1 - progress / 100f) - 0.05f;
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration((long) (durationFactor * slowDuration));
            animator.addUpdateListener(updateListener);
            animator.start();
            this.animator = animator;
        } else {
            ValueAnimator finAnimator = null;
            // The catch-up run to 95 is left out when progress is already there, so the set holds
            // only the fade and the last 5%.
            if (progress < 95f) {
                finAnimator = ValueAnimator.ofFloat(progress, 95f);
                float durationFactor = (1 - progress / 100f) - 0.05f;
                finAnimator.setInterpolator(new LinearInterpolator());
                finAnimator.setDuration((long) (durationFactor * fastDuration));
                finAnimator.setInterpolator(new DecelerateInterpolator());
                finAnimator.addUpdateListener(updateListener);
            }

            ObjectAnimator aAnim = ObjectAnimator.ofFloat(this, "alpha", new float[]{1f, 0f});
            aAnim.setDuration(630);

            ValueAnimator trAnimator = ValueAnimator.ofFloat(95f, 100f);
            trAnimator.setDuration(500);
            trAnimator.addUpdateListener(updateListener);

            AnimatorSet endAnim = new AnimatorSet();
            endAnim.playTogether(aAnim, trAnimator);

            if (finAnimator != null) {
                AnimatorSet prep = new AnimatorSet();
                // Plays the catch-up first, then the fade and the climb to 100 together.
                prep.play(endAnim).after(finAnimator);
                endAnim = prep;
            }

            endAnim.addListener(endListener);
            endAnim.start();
            animator = endAnim;
        }

        state = 1;
    }

    public ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

            progress = (float) animation.getAnimatedValue();
            invalidate();
        }
    };

    public AnimatorListenerAdapter endListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
            reset();
        }
    };

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != animator && animator.isStarted()) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        // An AT_MOST width is capped at the screen width and an AT_MOST height becomes the 3 dp
        // bar height; other modes take the spec size.
        setMeasuredDimension(
                wMode == MeasureSpec.AT_MOST ? Math.min(wSize, getContext().getResources().getDisplayMetrics().widthPixels) : wSize,
                hMode == MeasureSpec.AT_MOST ? height : hSize);

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = getMeasuredWidth();

        int scrWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        if (width >= scrWidth) {
            fastDuration = 450;
            slowDuration = 8000;
        } else {
            // Keeps the bar's speed in pixels roughly the same: a 540 px bar on a 1080 px screen
            // gets 4000 ms and 225 ms.
            slowDuration = (int) (((float) width / scrWidth) * 8000f);
            fastDuration = (int) (((float) width / scrWidth) * 450f);
        }
    }

    @Override
    public void onDraw(Canvas c) {
    }

    @Override
    public void dispatchDraw(Canvas c) {

        // Only the bar is painted, from the left edge to progress percent of the width; children
        // are not drawn, since super.dispatchDraw is not called.
        c.drawRect(0, 0, (progress / 100) * getWidth(), getHeight(), paint);
    }

    public final int dpToPx(float dp) {

        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 2.75 is 8.25,
        // which gives 8.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setColor(int color) {

        this.color = color;
        paint.setColor(color);
    }

    public void setColor(String color) {
        setColor(Color.parseColor(color));
    }

    public void setProgress(int v) {

        setProgress(Float.valueOf(v));
    }

    /** Starts the bar for a new page load. */
    public void show() {
        start();
    }

    /** Runs the bar to its end, after which it hides itself. */
    public void hide() {
        finish();
    }

    public void finish() {

        setWebProgress(100);
    }

    public void setWebProgress(int newProgress) {

        // Values from 0 to 94 start the bar if it is not running; otherwise they go to
        // setProgress, which only makes the bar visible. Any other value finishes the bar.
        // markDone must come after setProgress, because a state of 2 beforehand would skip the
        // finishing animation.
        if (newProgress >= 0 && newProgress < 95) {
            if (!running) {
                start();
            } else {
                setProgress(newProgress);
            }
        } else {
            setProgress(newProgress);
            markDone();
        }
    }

    /**
     * The argument hides the field and is never stored; the drawn progress comes only from the
     * animators.
     */
    public void setProgress(float progress) {

//        1) 空闲状态 且 进度为 100 时
//        stop 直接隐藏进度条
        if (state == 0 && progress == 100) {
            setVisibility(GONE);
            return;
        }

        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }

//        2) 进度不足 95 时不处理
        if (progress < 95) {
            return;
        }
// 进度>=95 但是却没有处于结束状态
        if (state != 2) {
            animateProgress(true);
        }
    }
}
