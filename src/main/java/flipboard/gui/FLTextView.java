/*
 * TextView that takes its font family and style from XML through Barber and sets up its paint
 * outside edit mode. setText enables span clicks when given a SpannableString that carries any
 * span, and updateLinkColor recolours the FLLinkSpan links in SpannedString text.
 */
package flipboard.gui;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannedString;
import android.util.AttributeSet;
import android.widget.TextView;

import flipboard.cn.R;
import flipboard.toolbox.AndroidUtil;
import flipboard.util.FLTextUtil;

import io.sweers.barber.Barber;

/**
 * FLTextView is {@link TextView} that supports custom typefaces.
 * <p/>
 * To set a size in a given unit, use {@link #setTextSizeWithUnit(int, int)}.
 */
public class FLTextView extends TextView implements FLTextIntf {
    /**
     * Kept when the FLTextFont attribute is absent, since the Barbershop only overwrites it when a
     * value is present.
     */
    public String fontFamily = "normal";

    public String textStyle = null;

    public FLTextView(Context context) {
        this(context, null);
    }

    public FLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Barber runs right after the super constructor, so fontFamily and textStyle are filled
        // before the paint setup below.
        applyStyle(attrs);

        // paint setup is skipped in edit mode
        if (!isInEditMode()) {
            AndroidUtil.setupTextPaint(context, getPaint());
        }

    }

    private void applyStyle(AttributeSet attrs) {
        Barber.style(this, attrs, R.styleable.FLTextFont);
    }

    public void updateLinkColor(boolean isChina) {
        int color = getResources().getColor(isChina ? R.color.white : R.color.text_link_darker_blue);

        CharSequence text = this.getText();
        // Only SpannedString text is recoloured; SpannableString or plain text keeps its colours.
        if (text instanceof SpannedString) {
            SpannedString spanable = (SpannedString) text;
            FLTextUtil.FLLinkSpan[] urls = spanable.getSpans(0, spanable.length(), FLTextUtil.FLLinkSpan.class);
            if (urls.length == 0) return;
            for (FLTextUtil.FLLinkSpan span : urls) {
                span.setLinkColor(color);
            }
            // The spans were changed in place, so a redraw is requested to show the new colours.
            this.postInvalidate();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text instanceof SpannableString) {
            // Spans of any type count, not only link spans.
            Object[] sos = ((SpannableString) text).getSpans(0, text.length(), Object.class);
            // check spannable string
            if (sos.length > 0) {
                FLTextUtil.enableSpanClicks(this);
            }
        }
        super.setText(text, type);
    }

    @Override
    public void setTextSizeWithUnit(int unit, int size) {
        // The unit is handed straight to TextView, with no conversion to pixels.
        super.setTextSize(unit, size);
    }
}
