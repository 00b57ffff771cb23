/*
 * An ImageButton that, once attached under a View parent, reads the touchExtension dimension in
 * pixels and hands a runnable built from itself, that parent and that size to FlipboardManager's
 * main-thread queue.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageButton;

import flipboard.app.DimenIds;
import flipboard.service.FlipboardManager;

public class FLImageButton extends ImageButton {

    public FLImageButton(Context context) {
        super(context);
    }

    public FLImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final ViewParent parent = getParent();
        // The parent can be a ViewParent that is not a View, such as the view root, and then
        // nothing is posted.
        if(View.class.isInstance(parent)) {
            final int touchExtension = getResources().getDimensionPixelSize(DimenIds.touchExtension);

            FlipboardManager.instance.postOnMainThread(new ImageButtonTouchAreaRunnable(this, parent, this, touchExtension));
        }
    }

}
