/*
 * Ends a fling of the scrolling child once the app bar can move no further. After AppBarLayout's
 * normal handling of each nested pre-scroll and scroll, stopScrollAtEdge checks the bar's offset.
 * For non-touch scrolling only, it stops the target's nested scroll at either edge, so the fling
 * doesn't keep running against a bar that cannot move.
 */
package flipboard.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * 解决当 AppBarLayout 被展开或者收缩时滑动事件拦截问题
 */
public class ScrollAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public ScrollAppBarLayoutBehavior() {
        super();
    }

    public ScrollAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //    当 View 本身需要滚动时的回调，先于 onNestedScroll 执行
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        stopScrollAtEdge(dy, child, target, type);
    }

    //  嵌套滑动后的回调,处理未被消耗的滑动距离
    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Here the leftover distance is checked: the part that neither the bar nor the target
        // consumed.
        stopScrollAtEdge(dyUnconsumed, child, target, type);
    }

    /**
     * 到达边缘（完全展开或完全收缩）时，
     * 直接停止当前 View 的惯性滑动。
     *
     * @param dy     Y 轴滑动距离
     * @param child  嵌套滑动父布局
     * @param target 参与滑动的子控件
     * @param type   嵌套滑动类型
     */
    public final void stopScrollAtEdge(int dy, AppBarLayout child, View target, int type) {
//        仅处理惯性滑动
        if (type == ViewCompat.TYPE_NON_TOUCH) {
//            当前嵌套滑动 View 被完全展开或者收缩
            int consumeEndOffset = getTopAndBottomOffset();
            // An offset of 0 means fully expanded and -totalScrollRange means fully collapsed.
            // With a range of 300, an offset of -300 and dy 20, still pushing upward, ends the
            // fling.
            if (dy < 0 && consumeEndOffset == 0 || dy > 0 && consumeEndOffset == -child.getTotalScrollRange()) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }
}
