package flipboard.gui.toc;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import flipboard.app.FlipboardApplication;
import flipboard.app.flipping.FlipTransitionViews;
import flipboard.cn.R;
import flipboard.gui.ContainerView;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A grid layout that keeps its children in a grid rhythm even as the number of children changes.
 *
 * Tile positions are re-computed on layout; children that were already laid out are moved to
 * their new positions with an animation.
 */
public class DynamicGridLayout extends ContainerView {
    public final static Log log = Log.getLog("test");
    /**
     * A shared zero-size overhang used when setItemOverhang gets null.
     */
    public final static Rect defaultOverhang = new Rect();

    public int tileHeight;
    public int tileWidth;
    public int horizontalGap = 5;
    public int verticalGap = 5;
    public int rows = 3;         // 0 is not allowed
    public int columns = 2;
    public boolean coverStoryPage;

    /** Used to differentiate between layout passes */
    public int layoutPass = 0;
    public final Set<View> laidOutViews = new HashSet<>();

    /** Overhang (works like a margin) where we can fit dragging decorations over neighbor tiles */
    public Rect itemOverhang;

    {
        disableClipChildren();
    }

    public DynamicGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable removeIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.remove, null);
        int removeWidth = removeIcon.getIntrinsicWidth();
        int removeHeight = removeIcon.getIntrinsicHeight();
        // The overhang leaves 30px on each side, and extends top and left by half the remove icon
        // so that icon can draw over neighbouring tiles. For example, a 40x40 icon gives a Rect of
        // (50, 50, 30, 30).
        setItemOverhang(new Rect(30+ (removeWidth/2), 30+(removeHeight/2), 30, 30));
    }

    @Override
    public void addView(@NonNull View child, int position) {
        int numChildren = getChildCount();
        if (position < 0) {
            position = numChildren;
        }

        // Treat views asking to be appended at the end as using next empty slot, unless the last element is a "More" tile
        if (position == numChildren) {
            if (numChildren > 0) {
                View lastChild = getChildAt(numChildren - 1);
                if (lastChild instanceof TileContainer.MoreTileContainer) {
                    position = position - 1;
                }
            }
        }
        super.addView(child, position);
    }

    /**
     * Figure out the layout rect for a given tile, based on the computed tile size and the currently set gaps
     */
    public Rect getTileRect(int position, Rect out) {
        //
        // Note: This computation is inherently linked with onLayout() and produces the positions of the views
        // when they're laid out. Changes here need to take into account the conditions for layout where
        // some tiles have different size/order from the grid (e.g. full page mode, while moving tiles around)
        //
        if (coverStoryPage && FlipboardApplication.instance.isOrientationLocked()) {
            // On a cover story page in a locked orientation the first two grid slots are reserved, so tile 0 maps to grid
            // slot 2 (row 1 and column 0 with 2 columns). This has to agree with the column skip
            // in onLayout.
            position += 2;
        }

        // columns must be non-zero, or this division throws.
        int row = position / columns;
        int column = position % columns;

        if (out == null) {
            out = new Rect();
        }

        out.left = getPaddingLeft() + column * (tileWidth + horizontalGap);
        out.top = getPaddingTop() + row * (tileHeight + verticalGap);
        out.right = out.left + tileWidth;
        out.bottom = out.top + tileHeight;

        return out;
    }

    public void setGaps(int horizontalGap, int verticalGap) {
        this.horizontalGap = horizontalGap;
        this.verticalGap = verticalGap;
    }

    public void setGridSize(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int numChildren = getChildCount();
        if (numChildren <= 0) {
            return;
        }
        // Copied into locals so a measure pass running during this loop cannot change the sizes
        // halfway through.
        int tileWidth = this.tileWidth;
        int tileHeight = this.tileHeight;

        int left, right;
        int top = getPaddingTop();
        boolean isCoverStoryPageAndLandscape;
        // This loop has no row bound and ends only once every child has been placed, so rows does
        // not limit how many tiles are laid out.
        for (int row = 0, n = 0; ; row++) {
            left = getPaddingLeft();
            // In a locked orientation, the first row of a cover story page starts at column 2.
            // With 2 columns the whole first row is skipped, matching the +2 offset in
            // getTileRect.
            isCoverStoryPageAndLandscape = coverStoryPage && row == 0 && FlipboardApplication.instance.isOrientationLocked();
            int column = 0;
            if (isCoverStoryPageAndLandscape) {
                column = 2;
                left += (column * (tileWidth + horizontalGap));
            }
            for ( ; column < columns; column++) {
                // All children are placed: the pass counter is bumped so a DragManager can see its
                // captured order is stale, and every current child is recorded as laid out so it
                // animates next time.
                if (n >= numChildren) {
                    layoutPass++;

                    laidOutViews.clear();
                    int numViews = getChildCount();
                    for (int i = numViews; --i >= 0;) {
                        laidOutViews.add(getChildAt(i));
                    }
                    return;
                }
                View tile = getChildAt(n++);
                right = left + tileWidth;

                // Views placed in an earlier pass glide to their new slot; new views, or views
                // laid out when animation is off, jump there directly.
                if (laidOutViews.contains(tile) && FlipTransitionViews.shouldAnimate(this)) {
                    Rect destRect = new Rect(left, top, right, top + tileHeight);
                    FlipboardUtil.moveViewTo(tile, destRect, getTransitionDuration(), itemOverhang);
                }
                else {
                    tile.layout(left, top, right, top + tileHeight);
                }
                left = right + horizontalGap;
            }
            top += tileHeight + verticalGap;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size the layout.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // The gap term is columns - 1, one horizontal gap for each space between the columns.
        // For example, width 1000 with no padding, a gap of 10 and
        // 2 columns gives (1000 - 10) / 2 = 495.
        tileWidth = (width - getPaddingLeft() - getPaddingRight() - horizontalGap * (columns - 1)) / columns;
        // rows must be non-zero. For example, height 900 with no padding, a gap of 5 and 3 rows
        // gives (900 - 10) / 3 = 296 after integer division.
        tileHeight = (height - getPaddingTop() - getPaddingBottom() - verticalGap * (rows - 1)) / rows;

        int tileWidthSpec = MeasureSpec.makeMeasureSpec(tileWidth, MeasureSpec.EXACTLY);
        int tileHeightSpec = MeasureSpec.makeMeasureSpec(tileHeight, MeasureSpec.EXACTLY);
        for (int child = getChildCount(); --child >= 0; ) {
            View tile = getChildAt(child);
            tile.measure(tileWidthSpec, tileHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Brings the given tiles to the front one after another, so the Z-ordering follows the
     * given order.
     *
     * @param gridOrder set of views in the grid, in the new intended order
     */
    public void setGridOrder(List<View> gridOrder) {
        // Each view brought to the front rises above the ones before it, so the last view in the
        // list ends up on top.
        for (View view : gridOrder) {
            view.bringToFront();
        }
    }

    public void setItemOverhang(Rect rect) {
        if (rect == null) {
            itemOverhang = defaultOverhang;
        }
        else {
            itemOverhang = rect;
        }
    }

    public int getTransitionDuration() {
        return 350;
    }

    public final void disableClipChildren () {
        setClipChildren(false);
    }

    public void setIsCoverStoryPage(boolean isCoverStoryPage) {
        this.coverStoryPage = isCoverStoryPage;
    }

    /**
     * A tile that can be dragged around the grid, with a state for the drag gesture and support
     * for making copies of itself.
     */
    public interface DragCandidate {
        /**
         * Enter a state for the drag gesture. The view is expected to implement appropriate visuals
         * for the state.
         */
        void setDragState(State value, boolean transitory);

        /**
         * @return a copy of the draggable item, used in place of the original while dragging
         */
        View createDragCopy(boolean forDrag);

        /**
         * @return Whether the tile can be moved in the grid
         */
        boolean canEdit();
    }

    public enum State {
        normal,
        editing,
        dragging
    }

    /**
     * Moves views through the grid positions of a set of DynamicGridLayout pages while a drag is
     * in progress.
     */
    public static class DragManager {
        public ViewGroup container;
        public List<DynamicGridLayout> layouts;
        public View dragView;

        /**
         * Copy of the dragged view, shown over the container during the drag.
         */
        public View dragOverlay;
        public int overlayOffsetX;
        public int overlayOffsetY;

        public State state;

        /**
         * Index of the view being dragged
         */
        public int dragIndex;

        /**
         * Index of the layout which contains the view being dragged
         */
        public int pageIndex;

        /**
         * Where the user grabbed the view, relative to the top left corner. This must be maintained
         * throughout the drag gesture, which we figure out when we start the drag.
         */
        public int grabOffsetX;
        public int grabOffsetY;

        /**
         * The dimensions of the view being dragged. This is also captured at the start
         * of the drag gesture; attempting to change the grid or tiles in the middle of a drag
         * will make this invalid.
         */
        public int dragWidth;
        public int dragHeight;

        public List<View> gridChildren;        // must match state of the grid as of layoutVersion
        public int layoutVersion;

        public int touchX;
        public int touchY;

        public DragManager(ViewGroup container, List<DynamicGridLayout> layouts, int pageIndex, State initialState) {
            this.container = container;
            this.layouts = layouts;
            this.pageIndex = pageIndex;
            if (initialState == null) {
                initialState = State.normal;
            }
            this.state = initialState;
        }

        /**
         * Go into drag mode and set up our initial grab and view order.
         *
         * @param dragView the view currently being dragged
         */
        public void startDrag(final View dragView) {
            this.dragView = dragView;
            // The copy is made before any layout calls, so the overlay starts out sized like the
            // view being dragged.
            this.dragOverlay = ((DragCandidate) dragView).createDragCopy(false);
            this.dragWidth = dragView.getMeasuredWidth();
            this.dragHeight = dragView.getMeasuredHeight();

            // capture how the grab is related to the touch point & drag view, relative to the container
            // we must do this while all draggable views are where their layout coordinates say they should be
            captureDragLayout(true);

            int dragLeft = dragView.getLeft();
            int dragTop = dragView.getTop();
            dragOverlay.layout(
                    dragLeft + overlayOffsetX,
                    dragTop + overlayOffsetY,
                    dragView.getRight() + overlayOffsetX,
                    dragView.getBottom() + overlayOffsetY
                    );
            dragOverlay.setVisibility(View.INVISIBLE);
            container.addView(dragOverlay);
            // The first move is delayed to 20ms and shifted by 1px, so it lands on a different
            // position and the redraw gets triggered.
            FlipboardManager.instance.postToMainDelayed(20, new Runnable() {
                @Override
                public void run() {
                    moveDragView(touchX - grabOffsetX - 1, touchY - grabOffsetY - 1);   // get the movement invalidate started
                }
            });
            // After 100ms the overlay is swapped in for the real view and the state becomes
            // dragging; until then state keeps its earlier value.
            FlipboardManager.instance.postToMainDelayed(100, new Runnable() {
                @Override
                public void run() {
                    dragOverlay.setVisibility(View.VISIBLE);
                    dragView.setVisibility(View.INVISIBLE);
                    setCandidateStates(State.dragging, State.editing);
                    if (dragOverlay instanceof DragCandidate) {
                        ((DragCandidate) dragOverlay).setDragState(State.dragging, true);
                    }
                    state = State.dragging;
                }
            });
        }

        /**
         * Capture the grid layout for drag, including the location of the dragged view, the current
         * grid ordering, the invariant overlay offset, and the delta from the grab handle to the
         * upper left extents of the original drag view.
         *
         * Sets the following member fields: dragIndex, overlayOffsetX, overlayOffsetY, grabOffsetX,
         * grabOffsetY
         */
        public final void captureDragLayout(boolean capturePrimitives) {
            // If pageIndex is negative, nothing is captured, so dragIndex, gridChildren and the
            // offsets keep their old values.
            if (pageIndex < 0) {
                Log.main.warning("Trying to access page -1, skipping");
                return;
            }
            DynamicGridLayout layout = layouts.get(pageIndex);
            int numViews = layout.getChildCount();

            // touchX and touchY are stored relative to the old offset. This converts them back to
            // container coordinates before the offset is recomputed.
            touchX += overlayOffsetX;
            touchY += overlayOffsetY;

            overlayOffsetX = 0;
            overlayOffsetY = 0;

            // add up the total offset within the loop
            for (View view = layout; view != container; view = (View) view.getParent()) {
                overlayOffsetX += view.getLeft();
                overlayOffsetY += view.getTop();
            }
            touchX -= overlayOffsetX;
            touchY -= overlayOffsetY;

            // Records the pass this snapshot belongs to, so later callers can detect that a new
            // layout pass has made it stale.
            layoutVersion = layout.layoutPass;
            gridChildren = new ArrayList<>(numViews);
            for (int i = 0; i < numViews; i++) {
                View view = layout.getChildAt(i);
                gridChildren.add(view);

                if (view == dragView) {
                    if (capturePrimitives) {
                        grabOffsetX = touchX - view.getLeft();
                        grabOffsetY = touchY - view.getTop();
                    }
                    dragIndex = i;
                }
            }

            // The list is sorted by screen position, while dragIndex was taken from child order,
            // so the two match only when child order follows grid order.
            sortByPosition(gridChildren);
        }

        /**
         * End the drag mode. The drag overlay is removed, the "real" view for the dragged tile is
         * moved back to the layout and shown there, and the order of views updated to match the
         * current order (which is what came from moveDragView)
         *
         * @return always false
         */
        public boolean endDrag() {
            if (dragView == null) {
                return false;
            }
            DynamicGridLayout dragLayout = layouts.get(pageIndex);

            // If layout ran since the capture, the snapshot is rebuilt without touching the grab
            // offset, so dragIndex reflects the current children.
            if (layoutVersion != dragLayout.layoutPass) {
                captureDragLayout(false);
            }

            Rect destRect = dragLayout.getTileRect(dragIndex, null);
            Rect localRect = new Rect(destRect);
            localRect.offset(overlayOffsetX, overlayOffsetY);
            if (dragOverlay instanceof DragCandidate) {
                ((DragCandidate) dragOverlay).setDragState(State.editing, true);
            }
            dragView.layout(destRect.left, destRect.top, destRect.right, destRect.bottom);
            ((DragCandidate) dragView).setDragState(State.editing, false);
            state = State.editing;
            // The overlay animates to the final slot in container coordinates, which is why
            // localRect adds the overlay offset.
            FlipboardUtil.moveViewWithAnimation(dragOverlay, localRect, dragLayout.getTransitionDuration(), dragLayout.itemOverhang, new Runnable() {
                @Override
                public void run() {

                    // show the drag view again
                    dragView.setVisibility(View.VISIBLE);

                    // remove the overlay shortly afterwards
                    FlipboardManager.instance.postToMainDelayed(30, new Runnable() {
                        @Override
                        public void run() {
                            container.removeView(dragOverlay);
                        }
                    });
                }
            });
            
            // The z-order is updated right away, while the overlay animation is still running.
            dragLayout.setGridOrder(gridChildren);

            // notify the container that the drag has ended
            if (container instanceof DragContainer) {
                ((DragContainer) container).onDragEnded();
            }
            return false;
        }

        /**
         * Exit "edit mode" and keep the current grid order. Puts all views in the normal state.
         * @return true if we were editing & consumed this event
         */
        public boolean exitEditMode() {
            switch (state) {
                // Edit mode cannot be left during an active drag.
                case dragging:
                    return false;
                case editing:
                    State endState = State.normal;
                    setCandidateStates(endState, endState);
                    state = endState;
                    return true;
                case normal:
                default:
                    return false;
            }
        }

        /**
         * Get the tile candidates in the current ordering of all layouts - i.e. where they are in a
         * flat list.
         */
        public List<View> getAllCandidates() {
            List<View> candidates = new ArrayList<>();
            List<View> sublist = new ArrayList<>();
            for (int i = 0; i < layouts.size(); i++) {
                DynamicGridLayout layout = layouts.get(i);
                int n = layout.getChildCount();
                for (int j = 0; j < n; j++) {
                    View candidate = layout.getChildAt(j);
                    if (candidate instanceof DragCandidate) {
                        sublist.add(candidate);
                    }
                }
                // Each layout is sorted by itself, so the flat list runs page by page in reading
                // order.
                sortByPosition(sublist);
                candidates.addAll(sublist);
                sublist.clear();
            }
            return candidates;
        }

        public final void unionDragBounds(Rect rect) {
            View view = dragOverlay;
            Rect drawMargins = layouts.get(pageIndex).itemOverhang;
            rect.union(
                    view.getLeft() - drawMargins.left,
                    view.getTop() -  drawMargins.top,
                    view.getRight() + drawMargins.right,
                    view.getBottom() + drawMargins.bottom);
        }

        /**
         * Directly sets the position of the view during a drag, and updates the active index
         */
        public void moveDragView(int x, int y) {
            // position the overlay
            DynamicGridLayout dragLayout = layouts.get(pageIndex);
            Rect dirtyRect = new Rect();
            // The old overlay bounds are unioned in before the move and the new bounds after it,
            // so one invalidate clears the old image and draws the new one.
            unionDragBounds(dirtyRect);
            dragView.layout(
                    x,
                    y,
                    x + dragWidth,
                    y + dragHeight
            );
            dragOverlay.layout(
                    x + overlayOffsetX,
                    y + overlayOffsetY,
                    x + overlayOffsetX + dragWidth,
                    y + overlayOffsetY + dragHeight
            );
            unionDragBounds(dirtyRect);
            container.invalidate(dirtyRect);

            // figure out the index based on the center point
            int centerX = x + (dragWidth /2);
            int centerY = y + (dragHeight /2);
            Rect gridRect = new Rect();
            int index = gridChildren.size();
            // Slots are checked from last to first, and the first slot whose rect holds the centre
            // point is the only one acted on.
            while (--index >= 0) {
                View view = gridChildren.get(index);
                if (!(view instanceof DragCandidate)) {
                    continue;
                }
                dragLayout.getTileRect(index, gridRect);
                if (!gridRect.contains(centerX, centerY)) {
                    continue;
                }
                // The loop stops without reordering if the centre is over the dragged tile's own
                // slot or over a tile that cannot be edited.
                if (index == dragIndex || !((DragCandidate) view).canEdit()) {
                    break;
                }
                // Only slots from the lower of the two indices onward move, since those below keep
                // their positions. For example, dragging from 5 to 2 shifts the tiles from slot 2
                // onward.
                int rangeStart = Math.min(index, dragIndex);
                log.debug("move tile from %d to %d", dragIndex, index);
                View removed = gridChildren.remove(dragIndex);
                if (removed != dragView) {
                    log.error("target mismatch: index = %d", dragIndex);
                }
                dragIndex = index;
                gridChildren.add(dragIndex, dragView);

                // move the other views from the lower of the two indices onward to their new grid positions
                for (int i = gridChildren.size(); --i >= rangeStart; ) {
                    View view2 = gridChildren.get(i);
                    if (view2 == dragView) {
                        continue;
                    }
                    Rect targetRect = dragLayout.getTileRect(i, null);
                    FlipboardUtil.moveViewTo(view2, targetRect, dragLayout.getTransitionDuration(), dragLayout.itemOverhang);
                }
                break;
            }
        }

        public boolean moveToNextPage() {
            FlipboardUtil.assertUiThread("DynamicGridLayout:nextPage");
            // A drag on the last page cannot move any further forward.
            if (pageIndex >= layouts.size() - 1) {
                return false;
            }

            DynamicGridLayout nextLayout = layouts.get(pageIndex + 1);
            final DynamicGridLayout thisLayout = layouts.get(pageIndex);
            final View inViewOriginal = nextLayout.getChildAt(0);
            // The first tile of the next page is swapped back onto this page. If that page is
            // empty or the copy is null, nothing changes.
            View inView = inViewOriginal == null ? null : ((DragCandidate) inViewOriginal).createDragCopy(true);
            if (inView == null) {
                return false;
            }
            // The stored version is set to the next page's pass before its children change, so the
            // next layout pass there makes trackTouch recapture.
            layoutVersion = nextLayout.layoutPass;

            thisLayout.removeView(dragView);
            dragView = ((DragCandidate) dragView).createDragCopy(true);     // replace the dragged view with a fresh, hidden copy

            dragView.setVisibility(View.INVISIBLE);
            nextLayout.addView(dragView);

            nextLayout.removeView(inViewOriginal);

            final View inviewDisplay = inView;
            // The swapped-in tile is added after 100ms, which gives the removal on the next page
            // time to start before the views are added again.
            FlipboardManager.instance.postToMainDelayed(100, new Runnable() {
                @Override
                public void run() {
                    thisLayout.addView(inviewDisplay);
                    nextLayout.clearDisappearingChildren();
                }
            });
            pageIndex++;
            return true;
        }

        /**
         * Main entry for responding to view gestures.
         *
         * @return true if the event is consumed here
         */
        public boolean handleTouch(MotionEvent event) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                     trackTouch(event);
                    return false;
                case MotionEvent.ACTION_MOVE:
                    trackTouch(event);
                    return false;
                case MotionEvent.ACTION_UP:
                    return endDrag();
                default:
                    return false;
            }
        }

        public boolean moveToPreviousPage() {
            FlipboardUtil.assertUiThread("DynamicGridLayout:previousPage");
            if (pageIndex <= 0) {
                return false;
            }

            DynamicGridLayout previousLayout = layouts.get(pageIndex - 1);
            final DynamicGridLayout currentLayout = layouts.get(pageIndex);
            // This takes the last tile of the previous page, which is assumed to hold at least one
            // child; otherwise outView is null and the cast in the posted task fails.
            final View outView = previousLayout.getChildAt(previousLayout.getChildCount() - 1);

            layoutVersion = previousLayout.layoutPass;

            currentLayout.removeView(dragView);
            dragView = ((DragCandidate) dragView).createDragCopy(true);     // replace the dragged view with a fresh, hidden copy

            dragView.setVisibility(View.INVISIBLE);
            // The dragged copy goes in first on the previous page, and the last tile of that page
            // moves to the front of the current page.
            previousLayout.addView(dragView, 0);

            previousLayout.removeView(outView);

            FlipboardManager.instance.postToMainDelayed(100, new Runnable() {
                @Override
                public void run() {
                    View outViewCopy = ((DragCandidate) outView).createDragCopy(true);
                    currentLayout.addView(outViewCopy, 0);
                    previousLayout.clearDisappearingChildren();
                }
            });
            pageIndex--;
            return true;
        }

        public void setCandidateStates(State activeState, State otherState) {
            for (DynamicGridLayout layout : layouts) {
                for (int i = layout.getChildCount(); --i >= 0; ) {
                    View child = layout.getChildAt(i);
                    if (!(child instanceof DragCandidate)) {
                        continue;
                    }
                    DragCandidate candidate = (DragCandidate) child;
                    if (child == dragView) {
                        candidate.setDragState(activeState, true);
                    }
                    else {
                        candidate.setDragState(otherState, true);
                    }
                }
            }
        }

        /**
         * Record location information for the event to get ready for drag start
         */
        public void trackTouch(MotionEvent event) {
            touchX = (int) event.getRawX();
            touchY = (int) event.getRawY();

            // translate back to DragManager coordinates
            touchX -= overlayOffsetX;
            touchY -= overlayOffsetY;

            if (dragView != null) {
                // The snapshot is rebuilt if layout ran since it was taken, for example after a
                // page change, before the new index is worked out.
                if (layoutVersion != layouts.get(pageIndex).layoutPass) {
                    captureDragLayout(false);
                }
                moveDragView(touchX - grabOffsetX, touchY - grabOffsetY);
            }
        }

        public State getState() {
            return state;
        }

        public boolean isDragging() {
            return dragView != null;
        }

        public View getDragView() {
            return dragOverlay;
        }

        public final void sortByPosition(List<View> views) {
            Collections.sort(views, new Comparator<View>() {
                @Override
                public int compare(@NonNull View view1, @NonNull View view2) {
                    // Sorts top to bottom, then left to right. Subtracting the coordinates is fine
                    // here because screen values are far too small to overflow.
                    int dY = view1.getTop() - view2.getTop();
                    if (dY == 0) {
                        return view1.getLeft() - view2.getLeft();
                    }
                    else {
                        return dY;
                    }
                }
            });
        }
    }

    /**
     * Implemented by the container if it has internal state management needed to handle the drag
     * transition.
     */
    public interface DragContainer {

        /**
         * The drag operation has ended; can be used to reset state of the {@link DragCandidate}
         */
        void onDragEnded();
    }
}
