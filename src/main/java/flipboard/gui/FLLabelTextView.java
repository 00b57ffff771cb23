package flipboard.gui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A single-line {@link FLTextView} for labels and titles: text that does not fit ends in an
 * ellipsis.
 */
public class FLLabelTextView extends FLTextView {
    public FLLabelTextView(Context context) {
        this(context, null);
    }

    public FLLabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setTextColorResource(int id) {
        setTextColor(getResources().getColor(id));
    }
}
