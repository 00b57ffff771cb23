/*
 * Progress bar that can draw progress as a filled wedge inside a circle outline.
 * setProgressPercent maps a 0 to 1 fraction onto the bar's max. Only the three-argument
 * constructor installs the wedge drawable and a max of 100; the other two keep the default
 * progress drawable. The drawable sizes its wedge from the level, 0 to 10000, that ProgressBar
 * sets from the progress.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import flipboard.app.flipping.FLViewIntf;
import flipboard.cn.R;

public class FLBusyView extends ProgressBar implements FLViewIntf {
    public FLBusyView(Context context) {
        this(context, null);
    }

    public void setProgressPercent(float progressPercent) {
        // Truncates toward zero and redraws only on a change; 0.456 with a max of 100 gives 45.
        int level = (int) (progressPercent * getMax());
        if (level != getProgress()) {
            setProgress(level);
            invalidate();
        }
    }

    public FLBusyView(Context context, AttributeSet attribute) {
        super(context, attribute);
    }

    public FLBusyView(Context context, AttributeSet attribute, int defaultStyle) {
        super(context, attribute, defaultStyle);
        setProgressDrawable(new FLStroopwafelDrawable());
        setMax(100);
    }

    public class FLStroopwafelDrawable extends ShapeDrawable {
        public Paint strokePaint;
        public Paint fillPaint;
        public RectF bounds;
        public float baseFraction;

        public FLStroopwafelDrawable() {
            int color = getContext().getResources().getColor(R.color.determinate_busy_view_color);

            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setColor(color);
            strokePaint.setStrokeWidth(4);
            strokePaint.setStyle(Paint.Style.STROKE);

            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setColor(color);
            fillPaint.setStyle(Paint.Style.FILL);

            bounds = new RectF();
            // Random value between 0.03 and 0.12, so even zero progress shows a thin wedge, and
            // each instance shows a slightly different one.
            baseFraction = (float) (0.03 + Math.random() * 0.09);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect hostRect = canvas.getClipBounds();
            // The diameter is the shorter clip side minus 4, matching the stroke width, and is
            // centred in the clip. A 100 x 80 clip gives 76, with left 12 and top 2.
            float outerRadius = Math.min(hostRect.width(), hostRect.height()) - 4;
            bounds.top = hostRect.height() / 2f - outerRadius / 2;
            bounds.left = hostRect.width() / 2f - outerRadius / 2;
            bounds.bottom = bounds.top + outerRadius;
            bounds.right = bounds.left + outerRadius;

            canvas.drawOval(bounds, strokePaint);

            // Scales the remaining share by the level. A base of 0.05 at level 5000 gives 0.05 +
            // 0.5 * 0.95 = 0.525, a 189 degree wedge that starts at the top and sweeps clockwise.
            float fraction = baseFraction + (getLevel() / 10000f) * (1 - baseFraction);
            float angle = 360f * fraction;
            canvas.drawArc(bounds, -90f, angle, true, fillPaint);
        }
    }

    @Override
    public void onFlipStateChanged(boolean state, int currentPageIndex) {

    }
}
