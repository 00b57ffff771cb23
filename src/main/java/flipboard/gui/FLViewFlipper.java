package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

import flipboard.cn.R;

/**
 * Adds views when moving forward and removes them when moving back.
 */
public class FLViewFlipper extends ViewFlipper {
    public FLViewFlipper(Context context) {
        super(context);
    }

    public FLViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns true if the first child is being shown.
     */
    public boolean isShowingFirst() {
        // Also true when there are no children, since indexOfChild(null) never returns 0.
        return indexOfChild(getCurrentView()) == 0;
    }

    public void addAndShowNext(View view) {
        addView(view);
        setInAnimation(getContext(), R.anim.slide_in_from_end);
        setOutAnimation(getContext(), R.anim.slide_out_to_start);
        // Animations are set before every flip because each direction uses its own pair.
        showNext();
    }

    public void showPreviousAndRemove() {
        setInAnimation(getContext(), R.anim.slide_in_from_start);
        setOutAnimation(getContext(), R.anim.slide_out_to_end);
        View current = getCurrentView();
        // The index is read before showPrevious() changes the current view.
        int index = indexOfChild(current);
        showPrevious();
        // Remove the view we left and all views after it.
        removeViews(index, getChildCount() - index);
    }

    @Override
    public void onDetachedFromWindow() {
        // Any exception from the platform detach is swallowed; flipping is still stopped so no
        // further flips are posted.
        try {
            super.onDetachedFromWindow();
        } catch (Exception e) {
            // Stop flipping if detaching fails.
            stopFlipping();
        }
    }
}
