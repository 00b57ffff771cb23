/*
 * Shows the user's sections as a flippable series of tile grid pages, with drag-to-reorder across
 * pages. A sections observer rebuilds the pages on the main thread through applySections, or
 * through resetPages, which first drops every page. On each ACTION_DOWN, onInterceptTouchEvent
 * builds a fresh DragManager over all page grids and hands it the saved dragState. While a tile is
 * dragged near an edge, it is moved to the neighbouring page, drawn as a screenshot reorder tile
 * and flipped with it. A new order is written back with updateSectionPositions, and
 * refreshSections queues network updates for tiles on and beside the current page.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.TOCActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.flipping.FlipTransitionViews;
import flipboard.app.flipping.FlipUtil;
import flipboard.app.flipping.SinglePage;
import flipboard.app.flipping.ViewScreenshotCreator;
import flipboard.cn.R;
import flipboard.io.NetworkManager;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Observer;
import flipboard.util.Callback;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TOCView extends FlipTransitionViews implements View.OnLongClickListener,
        View.OnClickListener,  DynamicGridLayout.DragContainer {
    /**
     * Shared logger tagged "toc", used by the observer and the reorder code.
     */
    public static final Log log = Log.getLog("toc");

    /**
     * Grid pages in flip order. When orientation is locked, coverPage is child view 0 but is not
     * in this list, so page indexes sit one below currentPageIndex.
     */
    public final List<TOCPage> pages;
    /**
     * Reused by applySections: cleared and refilled from the user's sections on each rebuild.
     */
    public final List<Section> sections;
    /**
     * Page cap: 4 when orientation is locked, 6 otherwise. hasReachedMaxPages and applySections
     * treat -1 (or any negative) as no cap.
     */
    public final int maxPages;
    public final CoverPage coverPage;

    public int tilesPerPage;
    public int coverTilesPerPage;

    /**
     * Drag state kept across gestures, because every ACTION_DOWN replaces dragManager and this is
     * passed into the new one.
     */
    public DynamicGridLayout.State dragState;
    public DynamicGridLayout.DragManager dragManager;
    public SinglePage reorderPage;
    /**
     * Time of the last edge-triggered page move; the edge checks need more than 2000 ms since
     * this.
     */
    public long lastEdgeSwipeTime;
    /**
     * Width of the edge strip that moves a dragged tile to another page; on the Y axis when flip
     * orientation is enabled.
     */
    public final int edgeSwipeWidth = AndroidUtil.dpToPx(getContext(), 30.0F);
    public boolean isLargeScreen;
    public Observer<FlipboardManager, FlipboardManager.SectionsAndAccountMessage, Object> sectionsObserver;
    /**
     * Gap subtracted from the reorder tile's screen position in createReorderPage.
     */
    public int tileSpacing = AndroidUtil.dpToPx(getContext(), 6.0F);

    public TOCView(Context context) {
        super(context, FlipboardApplication.instance.buildFlipTransitionParams());
        // Must run before the else branch below, which reads isLargeScreen to choose the cover
        // tile count.
        updateScreenSize();
        if (FlipboardApplication.instance.isOrientationLocked()) {
           tilesPerPage = getResources().getInteger(R.integer.toc_tablet_big_dimension) *  getResources().getInteger(R.integer.toc_tablet_small_dimension);
           // One cell of the tablet cover grid is held back from the count.
           coverTilesPerPage = getResources().getInteger(R.integer.toc_cover_tablet_big_dimension) *  getResources().getInteger(R.integer.toc_cover_tablet_small_dimension) - 1;
            flipToRefreshEnabled = false;
            coverPage = (CoverPage) inflate(context, R.layout.tablet_cover_page, null);
            coverPage.bindViews();
            coverPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View v) {
                    Tracker.onClick(v);
                    createHopTask(25.0F, 500);
                }
            });
            // Added before any TOCPage, so the cover page comes first among the flippable
            // children.
            addChildView(coverPage, null);
        } else {
            coverPage = null;
            tilesPerPage = 6;
            if(isLargeScreen) {
                // On phones the cover-stories page holds 5 tiles on a large screen and 3
                // otherwise, while other pages hold 6.
                coverTilesPerPage = 5;
            } else {
                coverTilesPerPage = 3;
            }
        }

        if (FlipboardApplication.instance.isOrientationLocked()) {
            maxPages = 4;
        } else {
            maxPages = 6;
        }

        sections = new ArrayList<>();
        pages = new CopyOnWriteArrayList<>();
        setOnLongClickListener(this);
        setOnClickListener(this);
        setClipChildren(false);
        sectionsObserver = new Observer<FlipboardManager, FlipboardManager.SectionsAndAccountMessage, Object>() {
            @Override
            public void onChanged(FlipboardManager object, FlipboardManager.SectionsAndAccountMessage message, Object arg) {
                switch (message) {
                    case SECTIONS_CHANGED:
                        // applySections asserts it runs on the main thread, so the rebuild is
                        // posted there.
                        FlipboardManager.instance.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                applySections();
                            }
                        });
                        break;
                    case RESET_SECTIONS:
                        log.info("TOC VIEW gets reset sections");
                        FlipboardManager.instance.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                resetPages();
                            }
                        });
                        break;
                    case SOME_SECTIONS_NEED_UPDATING:
                        // An arg of Boolean.TRUE forces the refresh; null or any other value does
                        // not.
                        refreshSections(Boolean.TRUE.equals(arg));
                        break;
                }
            }
        };
        FlipboardManager.instance.addSectionsObserver(sectionsObserver);
        // Builds the first set of pages, starting with the cover-stories page, since pages is
        // still empty.
        resetPages();
    }

    @Override
    public void onFlipFinished(SinglePage page) {
        super.onFlipFinished(page);
        clearReorderPage();
        // Sections on the newly shown page and its neighbours may now need fetching.
        refreshSections(false);
    }

    /**
     * Returns the sections of the drag manager's candidates in candidate order, skipping views
     * that are not TileContainers. Needs dragManager to be set.
     */
    public List<Section> getOrderedSections() {
        List<View> candidates = dragManager.getAllCandidates();
        List<Section> orderedCheckedSections = new ArrayList<>(candidates.size() - 1);
        for (View candidate : candidates) {
            if (candidate instanceof TileContainer) {
                orderedCheckedSections.add(((TileContainer) candidate).section);
            }
        }
        return orderedCheckedSections;
    }

    public void applySections() {
        AndroidUtil.assertOnMainThread("TOCView:applySections");
        // Alias of the field, so clearing and refilling here changes sections itself.
        List<Section> orderedSections = sections;
        Map<Section, TileContainer> unusedViews = new ArrayMap<>();
        int startingNumPages = pages.size();

        // Update sections list
        orderedSections.clear();
        orderedSections.addAll(FlipboardManager.instance.getUser().sections);

        // createPage inflates the first page as the cover-stories layout, so the first section has
        // to be cover stories.
        if (orderedSections.size() > 0 && !orderedSections.get(0).isCoverStories()) {
            throw new RuntimeException("first section is not cover stories: " + orderedSections);
        }

        // Collect existing tile views so that they can be reused
        int pageNum = 0, last = 0;
        for (TOCPage page : pages) {
            for (int i = page.gridLayout.getChildCount() - 1; i >= 0; i--) {
                View child = page.gridLayout.getChildAt(i);
                if (child instanceof TileContainer) {
                    TileContainer tileContainer = ((TileContainer) child);
                    // Tiles are keyed by section, so setSections can reuse an existing tile. Any
                    // tile still in the map after the pages are filled is detached further down.
                    unusedViews.put(tileContainer.section, tileContainer);
                }
            }
        }

        int sectionsWeCanFit;
        if (maxPages < 0) {
            sectionsWeCanFit = orderedSections.size();
        } else {
            // Capacity is the cover page, plus full pages for the rest, minus one slot held back
            // on the last page. Example, phone that is not large: min(n, 3 + 6 * 5 - 1) = min(n,
            // 32).
            sectionsWeCanFit = Math.min(orderedSections.size(), coverTilesPerPage + tilesPerPage * (maxPages - 1) - 1);
        }

        int lastPageIndex;
        if (sectionsWeCanFit < coverTilesPerPage) {
            lastPageIndex = 0;
        } else {
            // Example with 10 sections, 3 cover tiles and 6 per page: (10 - 3) / 6 + 1 = 2, so
            // there are three pages (0, 1, 2).
            lastPageIndex = (sectionsWeCanFit - coverTilesPerPage) / tilesPerPage + 1;
        }
        if (maxPages > 0 && lastPageIndex >= maxPages) {
            lastPageIndex = maxPages - 1;
        }

        // Sections that did not fit. Example: 40 sections and a capacity of 32 give 8, which each
        // page shows through its more-tile.
        int moreSectionsCount = Math.max(0, orderedSections.size() - sectionsWeCanFit);
        // Add sections
        for (int size = orderedSections.size(); pageNum <= lastPageIndex; pageNum++) {
            // Existing pages are reused in order; pages beyond the current list are inflated and
            // added by createPage.
            TOCPage page = (pageNum >= pages.size()) ? createPage() : pages.get(pageNum);
            page.updatePaginatorText(pageNum + 1, lastPageIndex + 1);

            // The last page leaves one slot free, matching the -1 in the capacity.
            int fewerTiles = pageNum == lastPageIndex ? 1 : 0;

            // Example with 10 sections: page 0 takes 3, page 1 takes 6, and the last page takes
            // min(6 - 1, 10 - 9) = 1, so last ends at 10.
            int advanceCount = Math.min(page.maxTiles - fewerTiles, size - last);
            // The subList is a view over sections, and last moves forward by advanceCount in the
            // same expression.
            List<Section> sectionsThisPage = orderedSections.subList(last, (last += advanceCount));
            page.setLast(pageNum == lastPageIndex);
            page.setSections(sectionsThisPage, unusedViews);
            page.setMoreTileCount(moreSectionsCount);
        }

        // Sections past last did not fit on any page, so they are flagged as overflow.
        for (int i = last; i < orderedSections.size(); i++) {
            Section section = orderedSections.get(i);
            section.setIsOverflowSection(true);
        }

        for (TileContainer view : unusedViews.values()) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }
        // With fewer sections than cover slots, the cover-stories page is marked as the last page.
        if (orderedSections.size() < coverTilesPerPage) {
            getPages().get(0).setLast(true);
            if (!FlipboardApplication.instance.isOrientationLocked()) {
                TOCPage page = createPage();
                pages.add(page);
                page.setLast(true);
            }
        }

        // Remove extra pages
        for (int i = pages.size(); --i >= lastPageIndex + 1; ) {
            TOCPage last1 = pages.get(i);
            removeFlippableView(last1);
            pages.remove(last1);
        }

        // Paginators are reset only when the page count changed during this rebuild.
        if (pages.size() != startingNumPages) {
            for (TOCPage page : pages) {
                page.setPaginator(pages.size());
            }
        }

        // Queue new section fetch
        refreshSections(false);
    }

    public void releaseDragView(View dragView) {
        if (dragManager != null) {
            dragManager.startDrag(dragView);
        }
    }

    /**
     * Create a new TOCPage to be added as a child view to TOCView
     */
    public final TOCPage createPage() {
        TOCPage page = null;
        if (pages.isEmpty()) {
            page = (TOCPage) inflate(getContext(), R.layout.toc_coverstories_page_tablet, null);
            page.setTocView(this);
            page.setMaxTiles(coverTilesPerPage);
        } else if (!hasReachedMaxPages(pages.size())) {
            if (FlipboardApplication.instance.isOrientationLocked()){
                page = (TOCPage) inflate(getContext(), R.layout.toc_page_tablet, null);
            } else {
                page = (TOCPage) inflate(getContext(), R.layout.toc_page, null);
            }
            page.setTocView(this);
            page.setMaxTiles(tilesPerPage);
        }

        if (page != null) {
            pages.add(page);
            addChildView(page, null);
        }
        return page;
    }

    public List<TOCPage> getPages() {
        return pages;
    }

    /**
     * Builds a screenshot of the dragged tile for the renderer to draw over the flip. The bounds
     * grow by half the delete badge on each axis. Example: a 200 px wide tile with a 40 px badge
     * at scale 1 gives an X extent of 220; at screen x 100 with 6 px spacing, the offset is 100 -
     * 20 - 6 = 74.
     */
    public final SinglePage createReorderPage(View dragView) {
        int[] locationOnScreen = AndroidUtil.getLocationOnScreen(dragView);
        TileContainer tileContainer = (TileContainer) dragView;
        View deleteImage = tileContainer.getDeleteImage();
        float scale = tileContainer.getScale();
        int offsetParentX = (int) ((dragView.getWidth() + deleteImage.getWidth() / 2f) * scale);
        int offsetParentY = (int) ((dragView.getHeight() + deleteImage.getHeight() / 2f) * scale);
        int screenOffsetParentX = locationOnScreen[0] - (int) (deleteImage.getWidth() / 2f * scale) - tileSpacing;
        int screenOffsetParentY = locationOnScreen[1] - (int) (deleteImage.getHeight() / 2f * scale) - tileSpacing;

        log.verbose("tile %s, %s, %s", offsetParentX, offsetParentY, scale);
        SinglePage onTop = new SinglePage(TOCView.this, renderer);
        onTop.setGeometry(true, offsetParentX, offsetParentY, viewWidth, viewHeight, screenOffsetParentX,
                screenOffsetParentY);
        onTop.setBitmap(ViewScreenshotCreator.getInstance(getContext(), screenshotFlags).screenshotView(dragView));
        return onTop;
    }

    public final void clearReorderPage() {
        // The renderer stops drawing the reorder tile, and the reference is dropped.
        renderer.removeReorderingTile();
        reorderPage = null;
    }

    public void updateScreenSize() {
        int longerDimension = Math.max(getResources().getConfiguration().screenHeightDp,  getResources().getConfiguration().screenWidthDp);
        // Large means the longer side of the screen is at least 528 dp.
        isLargeScreen = longerDimension >= 528;
    }

    @Override
    public void onClick(@NonNull View v) {
        Tracker.onClick(v);
        // Clicks are ignored while touch tracking is on.
        if(FlipboardManager.instance.isTouchTracking()) {
            return;
        }

        if (isEditingOrDragging()) {
            // Commit the drag while editing or dragging.
            commitDrag();
        }
    }

    @Override
    public synchronized void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters the observer, so section changes no longer rebuild this detached view.
        FlipboardManager.instance.removeSectionsObserver(sectionsObserver);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            ArrayList<DynamicGridLayout> pageViews = new ArrayList<>(pages.size());
            for (TOCPage page : pages) {
                pageViews.add(page.gridLayout);
            }
            // When a cover page exists it is child 0 but not in pages, so the drag manager's page
            // index is one below currentPageIndex.
            int startIndex = currentPageIndex > 0 && coverPage != null ? currentPageIndex - 1 : currentPageIndex;
            dragManager = new DynamicGridLayout.DragManager(this, pageViews, startIndex, dragState);
        }

        // Detect if near edge
        if (dragManager.isDragging()) {
            long eventMillis = System.currentTimeMillis();
            if (isNearLeadingEdge(ev, eventMillis)) {
                lastEdgeSwipeTime = eventMillis;
                // The flip only happens when the manager could move the tile to the adjacent page.
                // The reorder screenshot is taken first, so the tile is shown during the flip.
                if (dragManager.moveToPreviousPage()) {
                    View dragView = dragManager.getDragView();
                    startReorderingTile(dragView);
                    tryFlipPrevious();
                }
            } else if (isNearTrailingEdge(ev, eventMillis)) {
                lastEdgeSwipeTime = eventMillis;
                if (dragManager.moveToNextPage()) {
                    startReorderingTile(dragManager.getDragView());
                    tryFlipNext();
                }
            }
        }

        boolean hitTarget = dragManager.handleTouch(ev);
        // Saved so the next gesture's DragManager starts from this state.
        dragState = dragManager.getState();
        // A hit or an active drag consumes the event, and the flip handling in super does not see
        // it.
        if (hitTarget || dragManager.isDragging()) {
            return hitTarget;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public final boolean isNearLeadingEdge(MotionEvent ev, long eventMillis) {
        //swiping down 向下滑动时，确保滑动的位置是顶部
        boolean nearEdge = (FlipboardApplication.instance.isFlipOrientationEnabled() ? ev.getY() < edgeSwipeWidth: ev.getX() < edgeSwipeWidth);
        // Example: a touch at x = 10 with a 30 px strip, 2500 ms after the last edge move, and
        // currentPageIndex 1 gives true. The same touch only 1500 ms after gives false.
        return nearEdge && eventMillis - lastEdgeSwipeTime > 2000 && currentPageIndex > 0;
    }

    /**
     * Near trailing edge of the screen
     */
    public final boolean isNearTrailingEdge(MotionEvent ev, long eventMillis) {
        //如果向上滑动，确保滑动位置在底部
        boolean nearEdge = (FlipboardApplication.instance.isFlipOrientationEnabled() ? ev.getY() > getHeight() - edgeSwipeWidth : ev.getX() > getWidth() - edgeSwipeWidth);
        // Also needs currentPageIndex below pages.size().
        return nearEdge && eventMillis - lastEdgeSwipeTime > 2000 && currentPageIndex < pages.size();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Takes the full size given by the parent, whatever the spec mode.
        setMeasuredDimension(width, height);

        // Drag candidates are re-measured at their current size
        int count = getChildCount();
        while (--count >= 0) {
            View child = getChildAt(count);
            if (child instanceof DynamicGridLayout.DragCandidate) {
                // Drag candidates keep their current size, so re-measuring during a drag does not
                // resize a moving tile.
                child.measure(MeasureSpec.makeMeasureSpec(child.getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(child.getHeight(), MeasureSpec.EXACTLY));
            } else {
                child.measure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        // Each measure pass reports the view size to the manager.
        FlipboardManager.instance.updateScreenSize(width, height, getContext());
    }

    @Override
    public boolean onLongClick(@NonNull View v) {
        return false; // No behavior on long click.
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        // While dragging, returns false so the flip gesture handling in super receives no touches.
        if (dragManager != null && dragManager.isDragging()) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    public void commitDrag() {
        // Only acts when exitEditMode reports a change. The new order is saved 350 ms later on the
        // main thread, and then pending tile flips run on the current view.
        if (dragManager != null && dragManager.exitEditMode()) {
            FlipboardManager.instance.postToMainDelayed(350, new Runnable() {
                @Override
                public void run() {
                    FlipboardManager.instance.getUser().updateSectionPositions(getOrderedSections(), false);

                    // Saved because the next ACTION_DOWN replaces dragManager with a new one
                    // seeded from this state.
                    dragState = dragManager.getState();

                    // Both index helpers return currentPageIndex, so the current page is used as
                    // long as it is within the flippable views.
                    if(getCurrentIndex(TOCView.this) < getFlippableViews().size()) {
                        runOnTiles((ViewGroup) getFlippableViews().get(getCurrentIndexForFlip(TOCView.this)));
                    }
                }
            });
        }
    }

    @Override
    public void onDragEnded() {
        // Saves the order right away, unlike commitDrag, which waits 350 ms.
        FlipboardManager.instance.getUser().updateSectionPositions(getOrderedSections(), false);
    }

    public boolean isEditingOrDragging() {
        // With no drag manager yet, falls back to the state saved from the last gesture.
        DynamicGridLayout.State state = (dragManager == null) ? dragState : dragManager.getState();
        if (state != null) {
            switch (state) {
                case editing:
                case dragging:
                    return true;
            }
        }
        return false;
    }

    public void startReorderingTile(View dragView) {
        log.debug("initReorderingTile");
        reorderPage = createReorderPage(dragView);
        renderer.setReorderingTile(reorderPage);
    }

    public void resetPages() {
        for (TOCPage page : pages) {
            // Pages are removed from the flip views before the list is cleared. With pages empty,
            // applySections then starts again from the cover-stories page.
            removeFlippableView(page);
        }
        pages.clear();
        applySections();
    }

    @Override
    public void onFlipStarted(FlipUtil.Direction direction) {
        super.onFlipStarted(direction);
        ((TOCActivity) getContext()).onTocFlipStarted();
    }

    @Override
    public void onFlipsIdle() {
        super.onFlipsIdle();
        int index = currentPageIndex;

        // With orientation locked, the cover page is flip index 0, so the grid page index is one
        // lower.
        if (FlipboardApplication.instance.isOrientationLocked()) index --;
        if(index >= 0 && index < pages.size()) {
            runOnTiles(pages.get(index));
        }
    }

    public final boolean hasReachedMaxPages(int currentSize) {
        // Example: with maxPages 6, a size of 6 has reached the cap, and -1 means no cap.
        return maxPages != -1 && currentSize >= maxPages;
    }

    public static int getCurrentIndex(TOCView view) {
        return view.currentPageIndex;
    }

    public static int getCurrentIndexForFlip(TOCView view) {
        return view.currentPageIndex;
    }

    public void runOnTiles(ViewGroup viewToPaginate) {
        // Lets every tile under the given view run its pending tile flip.
        FlipboardUtil.forEachDescendantOfType(viewToPaginate, TileContainer.class, new Callback<TileContainer>() {
            @Override
            public void call(TileContainer view) {
                view.processPendingTileFlip();
            }
        });
    }

    /**
     * Requests updates for the visible sections that need updating.
     */
    public void refreshSections(final boolean force) {
        // There is no update when the network is unusable. Without force, there is also no update
        // in on-demand mode or when the activity is not active.
        if (!NetworkManager.instance.isNetworkUsable()) {
            return;
        }

        final boolean forceRefresh;
        if (force) {
            forceRefresh = true;
        } else {
            if (NetworkManager.instance.isOnDemand()) {
                return;
            }
            forceRefresh = false;
        }
        if (!((FlipboardActivity) getContext()).isActive()) {
            return;
        }

        final List<Section> sectionsToUpdate = new ArrayList<>();
        // Collect sections from the current and neighbouring views.
        for (int i = currentPageIndex - 1; i <= currentPageIndex + 1; i++) {
            ViewGroup view = (ViewGroup) getChildView(i);
            if (view != null) {
                FlipboardUtil.forEachDescendantOfType(view, TileContainer.class, new Callback<TileContainer>() {
                    @Override
                    public void call(TileContainer object) {
                        Section section = object.getSection();
                        if (section.doesNeedUpdating()) {
                            sectionsToUpdate.add(section);
                        }
                    }
                });
            }
        }
        if (sectionsToUpdate.size() > 0) {
            // All sections that need updating go into one request for the current user, enqueued
            // once.
            final Flap.UpdateRequest request = FlipboardManager.instance.getFlap().createUpdateRequest(
                FlipboardManager.instance.getUser(), forceRefresh);
            for (final Section section : sectionsToUpdate) {
                request.addSection(section, null);
            }
            request.enqueue();
        }
    }
}
