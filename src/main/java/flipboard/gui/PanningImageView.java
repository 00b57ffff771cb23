package flipboard.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import flipboard.app.R;

import io.sweers.barber.Barber;

/**
 * A view that scales a width-oversized image to fit its height
 * and translates over time from left to right.
 */
public class PanningImageView extends FLViewGroup {
    public ImageView imageView;

    public int imageWidth;
    public int imageHeight;

    public Drawable pendingDrawable;
    public int panDuration;
    public float minTranslationX;
    public boolean panComplete = false;

    public PanningImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initImageView(context);
        applyStyle(attrs);
    }

    /**
     * Set the drawable to pan in this imageview
     *
     * @param drawable   the image to pan
     * @param durationMS the pan duration in milliseconds
     */
    public void setImage(Drawable drawable, int durationMS) {
        panDuration = durationMS;
        // The intrinsic size drives onMeasure; a drawable with no intrinsic size reports -1, which
        // breaks the exact measure below.
        imageWidth = drawable.getIntrinsicWidth();
        imageHeight = drawable.getIntrinsicHeight();
        imageView.setImageDrawable(drawable);
    }

    /**
     * Starts the pan animation.
     */
    public void startPanning() {
        if (!panComplete) {
            // Posted so the animation reads minTranslationX after a measure pass has run.
            post(new Runnable() {
                @Override
                public void run() {
                    float currentX = imageView.getTranslationX();
                    // The duration scales with the distance still to cover, so resuming halfway
                    // takes half of panDuration. If minTranslationX is 0 (the image is no wider
                    // than the view), this divides by zero.
                    float duration = panDuration * (minTranslationX - currentX) / minTranslationX;
                    imageView.animate()
                            .translationX(minTranslationX)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .setDuration((long) duration)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (imageView.getTranslationX() == minTranslationX) {
                                        // Only flag as complete if the animation runs to completion.
                                        panComplete = true;
                                    }
                                }
                            });
                }
            });
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The image view is measured at its intrinsic size, then scaled; it is not measured to fit
        // the parent.
        imageView.measure(
                MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));

        if (imageView.getMeasuredHeight() == 0) {
            return;
        }

        // Scale the imageview to fill the PanningImageView's height.
        float scale = getMeasuredHeight() / (float) imageView.getMeasuredHeight();
        imageView.setScaleX(scale);
        imageView.setScaleY(scale);

        // Determine the extent to which the imageview can translate before it runs out of bounds for the
        // PanningImageView.
        minTranslationX = -((imageView.getMeasuredWidth() * scale) - getMeasuredWidth());
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        imageView.layout(0, 0, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
    }

    @SuppressLint("RtlHardcoded")
    public final void initImageView(Context context) {
        // GPU resources will be used to handle scaling and translating the non-software accelerated
        // drawable as performantly as possible.
        imageView = new ImageView(context);
        imageView.setLayerType(LAYER_TYPE_HARDWARE, null);
        // A pivot at the top-left keeps scaling anchored there, so the translation math above
        // stays valid.
        imageView.setPivotX(0);
        imageView.setPivotY(0);
        addView(imageView);
    }

    public final void applyStyle(AttributeSet attrs) {
        Barber.style(this, attrs, R.styleable.PanningImageView);
        // A drawable from XML is applied only after styling, because panDuration may be styled in
        // the same pass.
        if (pendingDrawable != null) {
            setImage(pendingDrawable, panDuration);
            pendingDrawable = null;
        }
    }

    /**
     * Abort any currently running animation.
     */
    public void cancelPanning() {
        // Cancelling leaves translationX short of the end, so panComplete stays false and
        // startPanning resumes from there.
        imageView.animate().cancel();
    }
}
