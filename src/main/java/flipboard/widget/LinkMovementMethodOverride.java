package flipboard.widget;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Touch listener for a TextView with links: a touch on a ClickableSpan is consumed and clicks the
 * span on ACTION_UP, like LinkMovementMethod; any other touch is left to the view, so a click
 * listener on the view or its parent row still works.
 */
public class LinkMovementMethodOverride implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TextView widget = (TextView) v;
        CharSequence text = widget.getText();
        int action = event.getAction();
        if (text instanceof Spanned && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)) {
            Layout layout = widget.getLayout();
            if (layout == null) {
                return false;
            }
            // View coordinates to layout coordinates: padding off, scroll on.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = ((Spanned) text).getSpans(off, off, ClickableSpan.class);
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(widget);
                }
                return true;
            }
        }
        return false;
    }
}
