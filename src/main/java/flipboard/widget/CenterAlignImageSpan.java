/*
 * Image span that centres its drawable on the vertical middle of the text rather than sitting it
 * on the baseline.
 */
package flipboard.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

public class CenterAlignImageSpan extends ImageSpan {

    public CenterAlignImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The text middle is y + (ascent + descent) / 2. With baseline 100, ascent -30 and descent
        // 8, that gives 89, so a 40-pixel-tall drawable is moved to 69 and spans 69 to 109.
        int transY = y + y + fm.descent + fm.ascent;
        transY = transY / 2 - drawable.getBounds().bottom / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
