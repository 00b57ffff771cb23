/*
 * Detects the soft keyboard opening and closing by watching the visible height of an activity's
 * window. The constructor registers a global layout listener on the decor view that compares each
 * new visible display frame height with the last recorded one. The first layout only records a
 * baseline, and changes of 200 pixels or less are ignored without moving the baseline. Larger
 * drops or rises report shown or hidden with the pixel difference to the listener set through
 * setListener.
 */
package flipboard.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyBoardListener {
    public View decorView;
    /**
     * Last visible height in pixels; 0 means no layout has been measured yet.
     */
    public int lastVisibleHeight;
    public OnSoftKeyBoardChangeListener listener;

    public SoftKeyBoardListener(Activity activity) {
        this.decorView = activity.getWindow().getDecorView();
        this.decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                //获取当前整个布局可见窗口大小
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);

                int nowVisibleHeight = rect.height();
                if (lastVisibleHeight == 0) {
                    lastVisibleHeight = nowVisibleHeight;
                    return;
                }

                //上次可见高度与现在可见高度是否一致
                if (nowVisibleHeight == lastVisibleHeight) {
                    return;
                }

                //当前可见高度小于布局可见高度，说明可能谈起了键盘，否则键盘收回了
                if (lastVisibleHeight - nowVisibleHeight > 200) {
                    if (listener != null)
                        listener.onKeyboardShown(lastVisibleHeight - nowVisibleHeight);
                    lastVisibleHeight = nowVisibleHeight;
                } else if (nowVisibleHeight - lastVisibleHeight > 200) {
                    if (listener != null)
                        listener.onKeyboardHidden(nowVisibleHeight - lastVisibleHeight);
                    lastVisibleHeight = nowVisibleHeight;
                }
            }
        });
    }

    public final void setListener(OnSoftKeyBoardChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The created object is not returned; it stays in use because the view tree observer keeps its
     * layout listener.
     */
    public static void attachListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(activity).setListener(listener);
    }

    public interface OnSoftKeyBoardChangeListener {
        void onKeyboardShown(int length);

        void onKeyboardHidden(int length);
    }

}
