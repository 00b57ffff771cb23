/*
 * Measures a FrameLayout at the largest width-to-height ratio of aspectRatio that fits the
 * incoming sizes, after applying the optional maximums. The constructor reads the attributes from
 * the FixedAspectRatioFrameLayout styleable through Barber, and setAspectRatio relays out only
 * when the value changes.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import flipboard.app.R;

import io.sweers.barber.Barber;

/** A {@link android.widget.FrameLayout} that keeps a fixed aspect ratio. */
public class FixedAspectRatioFrameLayout extends FrameLayout {

    /**
     * -1 means no cap; the same holds for maxWidth.
     */
    public int maxHeight = -1;

    public int maxWidth = -1;

    /**
     * Width divided by height.
     */
    public float aspectRatio = 1.f;

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Barber.style(this, attrs, R.styleable.FixedAspectRatioFrameLayout, defStyle);
    }

    @Override
    public void onMeasure(int unadjustedWidthMeasureSpec, int unadjustedHeightMeasureSpec) {
        int width = MeasureSpec.getSize(unadjustedWidthMeasureSpec);
        int height = MeasureSpec.getSize(unadjustedHeightMeasureSpec);

        // Adjust width/height using specified maximums
        if (maxWidth > -1 && (width > maxWidth || MeasureSpec.getMode(unadjustedWidthMeasureSpec) == MeasureSpec.UNSPECIFIED)) {
            width = maxWidth;
        }
        if (maxHeight > -1 && (height > maxHeight || MeasureSpec.getMode(unadjustedHeightMeasureSpec) == MeasureSpec.UNSPECIFIED)) {
            height = maxHeight;
        }


        // No width, derive it from the height if there is one
        if (width <= 0) {
            if (height > 0) {
                width = (int) (height * aspectRatio);
            }
        } else { // Width is set. See which dimension we should adjust using aspect ratio.
            if (height <= 0) {
                height = (int) (width / aspectRatio);
            } else {
                // Adjust so we fit within requested dimensions
                if (aspectRatio > ((float) width / height)) {
                    height = (int) (width / aspectRatio);
                } else if (aspectRatio < ((float) width / height)) {
                    width = (int) (height * aspectRatio);
                }
            }
        }

        // Passing EXACTLY hands the final size to the children unchanged.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }
}
