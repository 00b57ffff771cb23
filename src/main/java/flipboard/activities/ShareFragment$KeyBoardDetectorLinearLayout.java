/*
 * A LinearLayout that infers the soft keyboard's appearance from height changes between measure
 * passes, tells its registered listeners, and keeps its own height within a configured maximum.
 * Each measure pass compares the height the parent now offers with the height the view was last
 * laid out at, calls every listener on a change, then measures again under the capped height.
 */
package flipboard.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import flipboard.app.Dimens;

import java.util.ArrayList;

public class ShareFragment$KeyBoardDetectorLinearLayout extends LinearLayout {
    /**
     * Listeners are called in the order they were added, on every measure pass where the two
     * heights differ, so one keyboard change can reach a listener more than once.
     */
    private ArrayList<KeyboardVisibilityListener> listeners = new ArrayList<KeyboardVisibilityListener>();

    public ShareFragment$KeyBoardDetectorLinearLayout(Context context) {
        super(context);
    }

    public ShareFragment$KeyBoardDetectorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ShareFragment$KeyBoardDetectorLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void addListener(KeyboardVisibilityListener listener) {
        this.listeners.add(listener);
    }

    // A shrinking available height means the keyboard appeared, a growing one that it went away;
    // the height is then capped at the configured maximum.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: last laid out at 1200 px, now offered 700 px, so the keyboard is reported
        // shown; offered 1200 px again later, it is reported hidden; equal heights report nothing.
        final int actualHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int proposedHeight = getHeight();
        if (proposedHeight > actualHeight) {
            for (KeyboardVisibilityListener listener : listeners) {
                listener.onKeyboardShown();
            }
        } else if (proposedHeight < actualHeight) {
            for (KeyboardVisibilityListener listener : listeners) {
                listener.onKeyboardHidden();
            }
        }
        // Example: a configured maximum of 800 px with 700 px offered gives a 700 px limit, and
        // with 1200 px offered gives 800 px.
        int maxHeight = getResources().getDimensionPixelSize(Dimens.share_fragment_max_height);
        if (maxHeight >= actualHeight) {
            maxHeight = actualHeight;
        }
        // This second measurement replaces the first one and always uses AT_MOST, so the content
        // may end up shorter than the limit but never taller.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
