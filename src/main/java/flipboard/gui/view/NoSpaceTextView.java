/*
 * Shrinks a TextView's box to the ink of its text. After the normal measure pass, it compares the
 * font's top and bottom metrics with the real bounds of the first and last lines. It shifts the
 * top padding by the gap above and removes the gap below from the measured height. A text change
 * sets needsRemeasure, so the next measure runs once more with the new padding in effect.
 */
package flipboard.gui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * TextView that trims the font's blank space above the first line and below the last line.
 */
@SuppressLint("AppCompatCustomView")
public class NoSpaceTextView extends TextView {

    public boolean needsRemeasure = false;

    /**
     * Offset added to the top padding by the last measure; it is taken off again before the new
     * one is added, so repeated measures don't pile up.
     */
    private int appliedTopSpace = 0;

    public NoSpaceTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Cuts the text at the layout's line ends, so each piece is one displayed line, including any
     * trailing space or newline.
     */
    private String[] getLinesText(){
        String[] result = new String[getLineCount()];
        String  text = getText().toString();
        Layout layout = getLayout();
        int startOffset = 0;
        for (int i = 0; i < getLineCount(); i++) {
            int endOffset = layout.getLineEnd(i);
            result[i] = text.substring(startOffset, endOffset);
            startOffset = endOffset;
        }
        return result;
    }

    public final void trimFontPadding(int widthMeasureSpec, int heightMeasureSpec){

        String[] linesText = getLinesText();
        TextPaint paint = getPaint();
        Rect rect = new Rect();

        String firstLineText = linesText[0];
        // 取第一行字符串的边框
        paint.getTextBounds(firstLineText, 0, firstLineText.length(), rect);

        Paint.FontMetricsInt fontMetricsInt = new Paint.FontMetricsInt();
        // The font's top lies at or above the highest glyph, so topSpace is usually negative and
        // lowers the top padding.
        paint.getFontMetricsInt(fontMetricsInt);

        // 计算出行首字符头部空白的宽度
        int topSpace = fontMetricsInt.top - rect.top;

        // 在原 padding 基础上加上多余空白的 top 宽度
        setPadding(getPaddingLeft(), getPaddingTop() - appliedTopSpace + topSpace, getPaddingRight(), getPaddingBottom());
        appliedTopSpace = topSpace;

        String lastLineText = linesText[linesText.length - 1];
        // fontMetrics bottom usually lies below the lowest glyph of the last line, so bottomSpace
        // is subtracted to drop that empty band.
        paint.getTextBounds(lastLineText, 0, lastLineText.length(), rect);
        // 计算尾行尾部空白的宽度
        int bottomSpace = fontMetricsInt.bottom - rect.bottom;
        // measuredHeight在原值的基础上减去尾部空白的 bottom 宽度
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() - bottomSpace);

        if (needsRemeasure) {
            // Cleared before measuring again, so the nested onMeasure does not recurse.
            needsRemeasure = false;
            measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        trimFontPadding(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        needsRemeasure = true;
    }
}
