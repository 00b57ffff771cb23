/*
 * Makes a TextView run the first ClickableSpan under the finger when the touch lifts, and consumes
 * every touch event. getInstance lazily creates one shared instance in the public static field,
 * using a check inside a class lock.
 */
package flipboard.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class CustomMovementMethod extends BaseMovementMethod {

	public static CustomMovementMethod getInstance() {
		if (CustomMovementMethod.instance == null) {
			synchronized (CustomMovementMethod.class) {
				if (CustomMovementMethod.instance == null) {
					CustomMovementMethod.instance = new CustomMovementMethod();
				}
			}
		}
		return CustomMovementMethod.instance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();

		// Both down and up are mapped to a text offset, but only up clicks; move, cancel and other
		// actions are skipped.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Converts view coordinates to layout coordinates: a touch at x = 50 with 10 px left
			// padding and no scroll becomes x = 40.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

			if (links.length != 0) {
				if (action == MotionEvent.ACTION_UP) {
					links[0].onClick(widget);
				}
			}
		}

		// Every event is reported as handled, including touches that miss a link.
		return true;
	}

	public static CustomMovementMethod instance;
}
