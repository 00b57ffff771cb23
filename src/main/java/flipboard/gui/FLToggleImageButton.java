/*
 * ImageButton that keeps a checked flag and adds state_checked to its drawable state while
 * checked, so state-list drawables can show both states. setChecked and setImageDrawable refresh
 * the drawable state, and every drawable-state change also invalidates the view so it redraws.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

public class FLToggleImageButton extends ImageButton implements Checkable {

    public static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    public boolean checked;

    public FLToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the checked state merged in below.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshDrawableState();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        refreshDrawableState();
    }
}
