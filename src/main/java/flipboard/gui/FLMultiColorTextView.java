/*
 * Draws a text view's text in a base color, with a horizontal pixel band in a highlight color.
 * setHighlight stores the colors and the band, and onDraw paints the text once or in three clipped
 * passes.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;

import androidx.annotation.NonNull;

import flipboard.toolbox.JavaUtil;

/**
 * A text view that draws the part of its text between two horizontal positions in a highlight color.
 */
public class FLMultiColorTextView extends FLTextView {
    public int highlightColor;
    public int baseColor;
    public int highlightStart;
    public int highlightEnd;

    public FLMultiColorTextView(Context context) {
        super(context);
    }

    public void setHighlight(int baseColor, int highlightColor, int start, int end) {
        this.baseColor = baseColor;
        this.highlightColor = highlightColor;
        // Bounds are clamped to the current width, so a call before layout, when the width is 0,
        // collapses the band to 0..0.
        int clampedStart = JavaUtil.clamp(start, 0, getWidth());
        int clampedEnd = JavaUtil.clamp(end, 0, getWidth());
        // Only a changed band triggers a redraw; new colors alone wait for the next one.
        if (clampedStart != highlightStart || clampedEnd != highlightEnd) {
            highlightStart = clampedStart;
            highlightEnd = clampedEnd;
            invalidate();
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        // A band that covers the whole width, or an empty one, needs a single pass in one color.
        if (highlightStart <= 0 && highlightEnd >= getWidth() || highlightStart == highlightEnd) {
            if (highlightStart == 0 && highlightEnd == getWidth()) {
                setTextColor(highlightColor);
            } else {
                setTextColor(baseColor);
            }
            super.onDraw(canvas);
        } else {
            // Draw the text three times, clipped to the parts before, inside and after the highlight
            canvas.save();
            setTextColor(baseColor);
            canvas.clipRect(0, 0, highlightStart, getHeight());
            super.onDraw(canvas);
            canvas.restore();

            canvas.save();
            setTextColor(highlightColor);
            canvas.clipRect(highlightStart, 0, highlightEnd, getHeight());
            super.onDraw(canvas);
            canvas.restore();

            canvas.save();
            setTextColor(baseColor);
            canvas.clipRect(highlightEnd, 0, getWidth(), getHeight());
            super.onDraw(canvas);
            canvas.restore();
        }
    }
}
