// Stand-in for NewbieGuide (com.app.hubert.guide, not on Maven Central): a layout shown beside a
// highlight, on the side the gravity names (Gravity.LEFT/START, RIGHT/END, TOP, BOTTOM), padding px
// away from it.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class RelativeGuide {
    public final int layout;
    public final int gravity;
    public final int padding;

    public RelativeGuide(int layout, int gravity) {
        this(layout, gravity, 0);
    }

    public RelativeGuide(int layout, int gravity, int padding) {
        this.layout = layout;
        this.gravity = gravity;
        this.padding = padding;
    }

    /** Inflates the layout into the overlay, placed beside the highlighted area. */
    public View addTo(ViewGroup overlay, RectF highlight) {
        View view = LayoutInflater.from(overlay.getContext()).inflate(layout, overlay, false);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int g = Gravity.getAbsoluteGravity(gravity, overlay.getLayoutDirection());
        if ((g & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
            lp.leftMargin = (int) (highlight.left - view.getMeasuredWidth() - padding);
            lp.topMargin = (int) highlight.top;
        } else if ((g & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
            lp.leftMargin = (int) (highlight.right + padding);
            lp.topMargin = (int) highlight.top;
        } else if ((g & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            lp.leftMargin = (int) highlight.left;
            lp.topMargin = (int) (highlight.top - view.getMeasuredHeight() - padding);
        } else {
            lp.leftMargin = (int) highlight.left;
            lp.topMargin = (int) (highlight.bottom + padding);
        }
        overlay.addView(view, lp);
        return view;
    }
}
