/*
 * Lets rows be reordered by dragging when editing mode is on and a touch begins in the rightmost
 * tenth of the list. The pressed row's drawing cache is shown in a half-transparent ImageView
 * added to the window manager, and that image follows the finger. Near the top or bottom edge, a
 * repeating task posts to the main thread every 20 ms to pin the image and smooth-scroll the list
 * by 30 px. On release or cancel the image is removed, the drop row is worked out from the final
 * y, and the listener gets both adapter positions. The public fields hold the drag state shared by
 * touch handling, the scroll task and setEditing.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import flipboard.model.ContentDrawerListItem;
import flipboard.service.FlipboardManager;

import java.util.TimerTask;

/**
 * Lets the user rearrange contents via drag and drop. Handles all the tricky
 * details of coordinating scrolling during drags.
 */
public class EditableListView extends ListView {
    public boolean editing;
    public DragListener dragListener;
    public boolean dragStarted;
    /**
     * Adapter position under the initial touch, or INVALID_POSITION when the touch hit no row.
     */
    public int downPosition;
    public int dropPosition;
    /**
     * Distance from the touched row's top down to the finger, so the image keeps the same spot
     * under the finger.
     */
    public int touchOffsetY;
    /**
     * Raw screen y minus view-local y, used to turn list coordinates into window coordinates for
     * the image.
     */
    public int screenOffsetY;
    public ImageView dragView;
    public View dragItemView;
    /**
     * Non-null only while auto-scroll runs; it prevents a second task from being scheduled.
     */
    public TimerTask scrollTask;
    /**
     * Window gravity of the drag image; with TOP, layoutParams.y is measured from the top of the
     * screen.
     */
    public int dragGravity = Gravity.TOP | Gravity.RIGHT;

    public boolean isEditing() {
        return editing;
    }

    public EditableListView(Context context, AttributeSet attributes) {
        super(context, attributes);
        setVerticalFadingEdgeEnabled(false);
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Turns a list-local finger y into the image's window y. For example, a finger at 300 with
     * touchOffsetY 40 and screenOffsetY 100 gives 360, so the row's top stays 40 px above the
     * finger.
     */
    public void moveDragView(int touchMoveY) {
        if (dragView != null) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) dragView.getLayoutParams();
            layoutParams.y = touchMoveY - touchOffsetY + screenOffsetY;
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(dragView, layoutParams);
        }
    }

    /**
     * pointToPosition gives INVALID_POSITION outside the rows. A y above the first visible row is
     * clamped to the first visible position, and a y below the last visible row to the last. A y
     * in a gap between rows stays invalid, and then no move is reported. getChildAt(0) is read, so
     * at least one child must be laid out.
     */
    public final int resolvePosition(int touchMoveY) {
        int position = pointToPosition(0, touchMoveY);
        if (position == INVALID_POSITION) {
            if (touchMoveY <= Math.max(getVisibleTop(), getChildAt(0).getTop())) {
                position = getFirstVisiblePosition();
            } else if (touchMoveY >= Math.min(getVisibleBottom(), getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom())) {
                position = getLastVisiblePosition();
            }
        }
        return position;
    }

    public final void startDrag(int downPosition, int touchStartY) {
        // Clears any previous image first, so only one floating image exists at a time.
        stopDrag();
        dragItemView = getChildAt(downPosition - getFirstVisiblePosition());
        if (dragItemView == null) {
            return;
        }
        dragItemView.setDrawingCacheEnabled(true);

        if (dragListener != null) {
            // With a listener set and a position past the adapter's end, no image is created;
            // dragView stays null and later moves do nothing.
            if (downPosition >= getAdapter().getCount()) {
                return;
            }
            dragListener.onDragStarted(getAdapter().getItem(downPosition));
        }

        // Taken from the row's drawing cache, which was enabled above; stopDrag destroys that
        // cache.
        Bitmap bitmap = dragItemView.getDrawingCache();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = dragGravity;
        params.alpha = 0.5f;
        params.x = 0;
        params.y = (touchStartY - touchOffsetY) + screenOffsetY;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // NOT_TOUCHABLE and NOT_FOCUSABLE let touches pass through to the list, so it keeps
        // receiving the move and up events. NO_LIMITS lets the image extend past the screen edges.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = 0;

        Context context = getContext();
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(imageView, params);

        dragView = imageView;
    }

    /**
     * Does nothing when no drag is active. onDragEnded fires only while downPosition is still
     * inside the adapter. The image window is then removed and the row's cache destroyed and
     * disabled.
     */
    public final void stopDrag() {
        if (dragView != null) {
            if (dragListener != null && downPosition < getAdapter().getCount()) {
                dragListener.onDragEnded(getAdapter().getItem(downPosition));
            }
            dragView.setVisibility(GONE);
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(dragView);
            dragView.setImageDrawable(null);
            dragView = null;
        }
        if (dragItemView != null) {
            dragItemView.destroyDrawingCache();
            dragItemView.setDrawingCacheEnabled(false);
            dragItemView = null;
        }
    }

    /**
     * Lowest top the image may reach before auto-scrolling down: half the image height above the
     * list's bottom. An 800 px list with a 100 px image gives 750. When the last item is visible,
     * the value is further limited to that row's top. Needs a non-null dragView.
     */
    public int getMaxTopY() {
        int result = getVisibleBottom() - (dragView.getHeight() / 2);
        if (getLastVisiblePosition() == getCount() - 1) {
            // Do not go below the top of the last child
            result = Math.min(result, getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getTop());
        }
        return result;
    }

    /**
     * Highest top before auto-scrolling up: half the image height above the list's top, so -50 for
     * a 100 px image. When the first item is visible, the value is at least that row's top.
     */
    public int getMinTopY() {
        int result = getVisibleTop() - (dragView.getHeight() / 2);
        if (getFirstVisiblePosition() == 0) {
            // Do not go above the top of the first child
            result = Math.max(result, getChildAt(0).getTop());
        }
        return result;
    }

    /**
     * Visible top and bottom are in the view's own coordinates, 0 and the view height.
     */
    private int getVisibleTop() {
        return 0;
    }

    private int getVisibleBottom() {
        return getHeight();
    }

    /**
     * True while the last adapter item is off screen, or while it is visible but its bottom
     * extends past the view's bottom.
     */
    public boolean canScrollDown() {
        return getLastVisiblePosition() == getCount() - 1 ? getVisibleBottom() < getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom() : true;
    }

    public boolean canScrollUp() {
        return getFirstVisiblePosition() != 0 || getVisibleTop() > getChildAt(0).getTop();
    }

    /**
     * Does nothing if a task is already running or the end has been reached. The task fires at
     * once and then every 20 ms, posting to the main thread because it changes views. Each tick
     * pins the image at the max top and scrolls 30 px over 20 ms, and the task stops itself once
     * the end is reached. The dragView check skips ticks that arrive after the drag has ended.
     */
    public final void startScrollingDown() {
        if (scrollTask == null && canScrollDown()) {
            scrollTask = new TimerTask() {
                @Override
                public void run() {
                    FlipboardManager.instance.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dragView != null) {
                                moveDragView(getMaxTopY() + touchOffsetY);
                                if (!canScrollDown()) {
                                    stopScrolling();
                                } else {
                                    smoothScrollBy(30, 20);
                                }
                            }
                        }
                    });
                }
            };

            FlipboardManager.instance.sharedTimer.schedule(scrollTask, 0, 20);
        }
    }

    /**
     * Mirror of startScrollingDown: it pins the image at the min top and scrolls by -30 px until
     * the first row's top is reached.
     */
    public final void startScrollingUp() {
        if (scrollTask == null && canScrollUp()) {
            scrollTask = new TimerTask() {
                @Override
                public void run() {
                    FlipboardManager.instance.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dragView != null) {
                                moveDragView(getMinTopY() + touchOffsetY);
                                if (!canScrollUp()) {
                                    stopScrolling();
                                } else {
                                    smoothScrollBy(-30, 20);
                                }
                            }
                        }
                    });
                }
            };

            FlipboardManager.instance.sharedTimer.schedule(scrollTask, 0, 20);
        }
    }

    public void stopScrolling() {
        if (scrollTask != null) {
            scrollTask.cancel();
            // Clearing the field lets a later crossing of the edge schedule a fresh task.
            scrollTask = null;
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent touchEvent) {
        if (!editing) {
            return super.onTouchEvent(touchEvent);
        }
        int action = touchEvent.getAction();
        int x = (int) touchEvent.getX();
        int y = (int) touchEvent.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            if (x > getWidth() * 0.9) {
                dragStarted = true;
            }
        }
        // dragStarted is set only on down and cleared on release or cancel, so the later events of
        // a non-drag gesture fall through here.
        if (!dragStarted) {
            return super.onTouchEvent(touchEvent);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                stopScrolling();
                // An INVALID_POSITION here leaves dragStarted set but creates no image. Moves then
                // do nothing, and the release reports no move.
                downPosition = pointToPosition(x, y);
                if (downPosition != INVALID_POSITION) {
                    Object content = getAdapter().getItem(downPosition);
                    // Rows whose item is a ContentDrawerListItem must report canEdit; items of any
                    // other type can always be dragged. A refused row clears dragStarted, so the
                    // rest of the gesture goes to ListView.
                    if (!(content instanceof ContentDrawerListItem) || ((ContentDrawerListItem) content).canEdit()) {
                        touchOffsetY = y - getChildAt(downPosition - getFirstVisiblePosition()).getTop();
                        screenOffsetY = (int) touchEvent.getRawY() - y;
                        startDrag(downPosition, y);
                        moveDragView(y);
                    } else {
                        dragStarted = false;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragView != null) {
                    int minTopY = getMinTopY();
                    int maxTopY = getMaxTopY();
                    // The image is pinned between the limits, and crossing a limit starts
                    // auto-scroll. For example, a max top of 750 with touchOffsetY 40 means a
                    // finger below 790 scrolls down.
                    if (minTopY + touchOffsetY > y) {
                        moveDragView(minTopY + touchOffsetY);
                        startScrollingUp();
                    } else if (maxTopY + touchOffsetY < y) {
                        moveDragView(maxTopY + touchOffsetY);
                        startScrollingDown();
                    } else {
                        stopScrolling();
                        moveDragView(y);
                    }
                }
                break;
            // Any other action, such as release or cancel, ends the drag. Scrolling stops and
            // onDragEnded fires before the drop row is resolved and onItemMoved is reported.
            default:
                stopScrolling();
                dragStarted = false;
                stopDrag();
                dropPosition = resolvePosition(y);
                if (dragListener != null && downPosition != INVALID_POSITION && dropPosition != INVALID_POSITION) {
                    dragListener.onItemMoved(downPosition, dropPosition);
                }
                break;
        }

        // Every event of a drag gesture is consumed, so ListView neither scrolls nor clicks while
        // a row is being dragged.
        return true;
    }

    /**
     * Acts only on a real change of mode. It tears down any drag and scroll, zeroes the positions
     * and offsets, and redraws every row.
     */
    public void setEditing(boolean currentState) {
        if (currentState != editing) {
            editing = currentState;

            stopDrag();
            stopScrolling();
            dragView = null;
            dragStarted = false;
            downPosition = 0;
            dropPosition = 0;
            touchOffsetY = 0;
            screenOffsetY = 0;

            invalidateViews();
        }
    }

    /**
     * The list never reorders its adapter itself. onItemMoved hands over the start and drop
     * adapter positions, and the listener must apply the move.
     */
    public interface DragListener {
        void onItemMoved(int startPosition, int endPosition);

        void onDragEnded(Object moveItem);

        void onDragStarted(Object moveItem);
    }
}
