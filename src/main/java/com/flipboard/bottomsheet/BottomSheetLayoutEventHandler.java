/*
 * Contract for a handler that takes key events and touch events and returns a boolean for each.
 */
package com.flipboard.bottomsheet;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface BottomSheetLayoutEventHandler {

    /**
     * 处理键盘事件
     */
    public boolean handleKeyEvent(KeyEvent event);

    /**
     * 处理触摸事件
     */
    public boolean handleTouchEvent(MotionEvent event);
}
