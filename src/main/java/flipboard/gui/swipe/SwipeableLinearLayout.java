package flipboard.gui.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical list whose rows can be swiped away (see {@link SwipeDismissTouchListener}).
 */
public class SwipeableLinearLayout extends LinearLayout {

    public SwipeableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Adds the row at the end; the callback decides whether it may go and gets it once swiped off. */
    public void addDismissableView(View view, SwipeDismissTouchListener.DismissCallback callback) {
        view.setOnTouchListener(new SwipeDismissTouchListener(view, callback));
        addView(view);
    }
}
