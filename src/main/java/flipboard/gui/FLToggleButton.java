/*
 * A ToggleButton with empty on and off labels that, once attached under a View parent, hands a
 * runnable built from itself, that parent and the touchExtension size in pixels to
 * FlipboardManager's main-thread queue.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ToggleButton;

import flipboard.app.DimenIds;
import flipboard.service.FlipboardManager;

public class FLToggleButton extends ToggleButton {

    public FLToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FLToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Blank labels keep the toggle from drawing any on or off text.
        setTextOn("");
        setTextOff("");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final ViewParent parent = getParent();
        if(View.class.isInstance(parent)) {
            final int touchExtension = getResources().getDimensionPixelSize(DimenIds.touchExtension);

            FlipboardManager.instance.postOnMainThread(new ToggleButtonTouchAreaRunnable(this, parent, this, touchExtension));
        }
    }

}
