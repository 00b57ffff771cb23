// Stand-in for DynamicGrid (org.askerov.dynamicgrid, not on Maven Central): a GridView whose cells
// can be dragged to other places. startEditMode(position) picks up a cell; while the finger moves,
// the cell is moved into each cell it passes over (when the adapter allows); lifting the finger
// drops it and tells the drop listener.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class DynamicGridView extends GridView {
    private boolean mIsEditMode;
    private boolean mWobbleInEditMode = true;
    private int mMobilePosition = INVALID_POSITION;
    private OnDropListener mDropListener;
    private OnDragListener mDragListener;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void startEditMode(int position) {
        mIsEditMode = true;
        mMobilePosition = position;
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (cell != null) cell.setAlpha(0.5f);
        if (mDragListener != null) mDragListener.onDragStarted(position);
    }

    public void startEditMode() {
        startEditMode(INVALID_POSITION);
    }

    public void stopEditMode() {
        mIsEditMode = false;
        mMobilePosition = INVALID_POSITION;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setAlpha(1f);
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    public void setWobbleInEditMode(boolean wobbleInEditMode) {
        mWobbleInEditMode = wobbleInEditMode;
    }

    public void setOnDropListener(OnDropListener dropListener) {
        mDropListener = dropListener;
    }

    public void setOnDragListener(OnDragListener dragListener) {
        mDragListener = dragListener;
    }

    private BaseDynamicGridAdapter getDynamicAdapter() {
        return (BaseDynamicGridAdapter) getAdapter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsEditMode || mMobilePosition == INVALID_POSITION) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                if (target != INVALID_POSITION && target != mMobilePosition && getDynamicAdapter().canReorder(target)) {
                    getDynamicAdapter().reorderItems(mMobilePosition, target);
                    if (mDragListener != null) mDragListener.onDragPositionsChanged(mMobilePosition, target);
                    mMobilePosition = target;
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMobilePosition = INVALID_POSITION;
                for (int i = 0; i < getChildCount(); i++) getChildAt(i).setAlpha(1f);
                if (mDropListener != null) mDropListener.onActionDrop();
                return true;
            default:
                return true;
        }
    }

    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }
}
