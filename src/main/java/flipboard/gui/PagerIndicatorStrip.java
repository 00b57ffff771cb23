/*
 * Draws a row of dots, one per page, with the dot at selectedIndex in a different color. Sizes are
 * converted from dp once in initialize. onMeasure ignores the parent's specs and sizes the view to
 * fit exactly the dots plus vertical padding, and onDraw lays the dots left to right inside that
 * box. The setters relayout or redraw only when the value changes.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import flipboard.toolbox.AndroidUtil;

public class PagerIndicatorStrip extends View {
    public int indicatorCount = 0;
    public int selectedIndex = 0;

    public int padding;
    public int dotGap;
    public int dotRadius;
    public Paint dotPaint;

    public PagerIndicatorStrip(Context context) {
        super(context);
        initialize();
    }

    public PagerIndicatorStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public final void initialize() {
        padding = AndroidUtil.dpToPx(getContext(), 14);
        dotGap = AndroidUtil.dpToPx(getContext(), 8);
        dotRadius = AndroidUtil.dpToPx(getContext(), 3);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(0x80ffffff);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        // The first center sits one radius in, so the leftmost dot touches x 0 and its top sits at
        // padding.
        int x = dotRadius;
        int y = padding + dotRadius;
        for (int i = 0; i < indicatorCount; i++) {
            dotPaint.setColor(selectedIndex == i ? 0xffffffff : 0x80ffffff);
            canvas.drawCircle(x, y, dotRadius, dotPaint);
            // Step is one diameter plus the gap: at one pixel per dp, radius 3 and gap 8 put
            // centers at 3, 17 and 31.
            x += dotRadius + dotRadius + dotGap;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (indicatorCount == 0) {
            setMeasuredDimension(0, 0);
        } else {
            // At one pixel per dp, three dots give width 3*6 + 2*8 = 34 and height 14+14+6 = 34.
            int w = indicatorCount * (dotRadius + dotRadius) + (indicatorCount - 1) * dotGap;
            int h = padding + padding + dotRadius + dotRadius;
            setMeasuredDimension(w, h);
        }
    }

    public void setIndicatorCount(int indicatorCount) {
        if (this.indicatorCount != indicatorCount) {
            this.indicatorCount = indicatorCount;
            // A new count changes the measured width, so a layout pass is needed, while
            // setSelectedIndex only redraws.
            requestLayout();
            invalidate();
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        if (this.selectedIndex != selectedIndex) {
            this.selectedIndex = selectedIndex;
            invalidate();
        }
    }
}
