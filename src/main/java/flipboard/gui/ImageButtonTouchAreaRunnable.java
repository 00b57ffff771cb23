package flipboard.gui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewParent;

/**
 * Widens the touch area of a FLImageButton by the given distance on every side, through a TouchDelegate
 * on its parent. Runs once the parent has laid the button out.
 */
class ImageButtonTouchAreaRunnable implements Runnable {
    final FLImageButton button;
    final ViewParent parent;
    final View view;
    final int touchExtension;

    ImageButtonTouchAreaRunnable(FLImageButton button, ViewParent parent, View view, int touchExtension) {
        this.button = button;
        this.parent = parent;
        this.view = view;
        this.touchExtension = touchExtension;
    }

    @Override
    public void run() {
        Rect hitRect = new Rect();
        view.getHitRect(hitRect);
        hitRect.inset(-touchExtension, -touchExtension);
        ((View) parent).setTouchDelegate(new TouchDelegate(hitRect, view));
    }
}
