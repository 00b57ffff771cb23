/*
 * Drives drag-to-reorder for a RecyclerView through ItemTouchHelper: rows are dragged after a long
 * press, vertically in lists and in all four directions in grids, and swiping is disabled. The
 * optional OnItemMoveCallback can veto a drop target and is told the adapter positions of each
 * move. While a row is held it is tinted light grey, and clearView removes the tint when the row
 * is released.
 */
package flipboard.gui.recyclerutil;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CustomMenuItemTouchCallback extends ItemTouchHelper.Callback {
    public interface OnItemMoveCallback {
        boolean canMoveBetween(RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target);

        void onItemMoved(int from, int to);
    }

    public OnItemMoveCallback moveCallback;

    public CustomMenuItemTouchCallback(OnItemMoveCallback callback) {
        moveCallback = callback;
    }

    /**
     * The callback's veto is checked first; only if it allows the pair does the default
     * ItemTouchHelper rule decide.
     */
    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        if (moveCallback != null) {
            if (!moveCallback.canMoveBetween(source, target)) {
                return false;
            }
        }

        return super.canDropOver(recyclerView, source, target);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Always false whatever the superclass returns, so no swipe ever starts and onSwiped can
        // stay empty.
        return super.isItemViewSwipeEnabled() && false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        super.isLongPressDragEnabled();
        return true;
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Background colour 0 is fully transparent, which undoes the grey set in
        // onSelectedChanged.
        viewHolder.itemView.setBackgroundColor(0);
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        // A grid has neighbours to the left and right as well as above and below, so it also gets
        // horizontal drag directions.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        if (moveCallback != null) {
            // Positions are read before the row is moved; returning true tells ItemTouchHelper the
            // move happened, so dragging continues from the new spot.
            moveCallback.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
        }
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
