/*
 * Keeps an ordered list of page containers, each wrapping a flippable child view, aligned by index
 * with the renderer's SinglePage objects, so that renderer page i shows a bitmap of container i.
 * Adding, removing and swapping pages keep the list, the child views and the renderer pages in
 * step, renumber container indices and redispatch flip states as offsets from currentPageIndex. A
 * flip runs through startFlip, which may draw a multi-page child's next inner page into a
 * neighbour's bitmap; then onFlipStarted, which moves currentPageIndex or the inner page; then
 * onFlipWillComplete, which resizes the texture window; and finally onFlipsIdle. Texture upkeep is
 * coalesced through pendingChecks and the textureCheck runnable into onFlipTimeout, which
 * screenshots pages near the current one within a 12 ms budget and repeats every 50 ms while work
 * remains. Each lifecycle step is also posted on eventBus.
 */
package flipboard.app.flipping;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import flipboard.app.flipping.FlippingContainer.ChildGenerator;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.rx.RxBus;
import flipboard.toolbox.rx.SubscriberAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Flipping transitioner whose pages are views held in {@link FlippingContainer}s.
 */
public class FlipTransitionViews extends FlipTransitionBase {

    /**
     * Delay before the first texture check after a resume; scheduleTextureCheck subtracts the time
     * since lastResumeTime from it and never goes below TEXTURE_CHECK_SHORT_DELAY.
     */
    private static final int TEXTURE_CHECK_NORMAL_DELAY = 350;
    private static final int TEXTURE_CHECK_SHORT_DELAY = 100;
    /**
     * One container per page. The order matches renderer page indices, and currentPageIndex
     * indexes into it.
     */
    public final ArrayList<FlippingContainer> containers;
    /**
     * Posts FLIP_STARTED, FLIP_WILL_COMPLETE, FLIP_FINISHED, FLIP_NEXT_TO_LOAD_MORE and
     * FLIPS_IDLE. startFlip also listens here for FLIPS_IDLE to drop a placeholder page.
     */
    public final RxBus<FlipUtil.FlipEvent, FlipUtil.Message> eventBus = new RxBus<>();
    /**
     * Set by the attach and detach callbacks. textureCheck stops its cycle while this is false.
     */
    public boolean attached;
    /**
     * Wall-clock ms of the last hop accepted by createHopTask. Another hop is refused until the
     * hop duration has passed.
     */
    public long lastHopTime;
    /**
     * Shared match-parent params used for every container added as a child view.
     */
    public final FrameLayout.LayoutParams childLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Registered on attach and removed and nulled on detach. On each pre-draw it posts
     * preDrawTask.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * Direction of the last flip that reached onFlipWillComplete. It is only reassigned when the
     * direction changes, so a repeat in the same direction is detected there.
     */
    public FlipUtil.Direction lastDirection;
    /**
     * Cleared when a flip starts; set again in onFlipWillComplete and onFlipsIdle.
     */
    public boolean flipIdle = false;
    /**
     * True while the running flip was started programmatically. It lets startFlip chain flips, and
     * onFlipsIdle resets it.
     */
    public boolean automaticFlip = false;
    /**
     * How many pages behind the current one keep textures; the remaining desiredTextures minus
     * backWindow lie ahead. onFlipWillComplete moves it within 1 to desiredTextures - 1.
     */
    public int backWindow = 1;
    /**
     * Passed to every ViewScreenshotCreator.getInstance call.
     */
    public final int screenshotFlags;

    /**
     * Posted on the main handler by postTextureCheck, and reposted by onFlipTimeout while work
     * remains.
     */
    public final Runnable textureCheck = new Runnable() {
        @Override
        public void run() {
            if (!attached || paused) {
                // We don't need to keep checking the texture if we've been detached or paused.
                pendingChecks.set(0);
            } else {
                // onFlipTimeout decides itself whether to post this runnable again; pendingChecks
                // is cleared there only once a pass finds nothing left.
                onFlipTimeout();
            }
        }
    };
    /**
     * Counts texture-check requests since the last completed pass. Only the request that moves it
     * from 0 posts textureCheck, so any burst of requests yields a single post.
     */
    public final AtomicInteger pendingChecks = new AtomicInteger();

    /**
     * One instance reused for every pass: onFlipTimeout resets it and checkPageTexture accumulates
     * counts into it.
     */
    public final TextureStats textureStats = new TextureStats();
    /**
     * Margin, texts and typeface for the two bookend pages, used once when the first container is
     * added.
     */
    public final int margin;
    public final String refreshText;
    public final String refreshHint;
    public final boolean loadMoreEnabled;
    public final String loadMoreHint;
    public final String loadMoreText;
    public final Typeface typeface;

    // The desired number of textures to be rendered: e.g. 6
    public final int desiredTextures;
    /**
     * Built in the constructor; posted from the pre-draw listener.
     */
    public Runnable preDrawTask;

    /**
     * This is a simple data structure for aggregating parameters and return state without making the code lengthy and tedious.
     */
    public class TextureStats {
        /**
         * startTime and deadline are wall-clock ms; deadline is startTime plus the budget given to
         * reset.
         */
        public long startTime;
        public long deadline;
        /**
         * Pages outside the texture window marked in onFlipTimeout by setting hasContent to true.
         */
        public int recycledCount;
        /**
         * Pages that needed a screenshot but were skipped, because of the deadline, running flips
         * or animations, or a null bitmap.
         */
        public int throttledCount;
        /**
         * Awake pages skipped because their container invalidated too recently;
         * deferredRecentCount counts those that were also fresh and had a recent large invalidate.
         */
        public int deferredCount;
        public int deferredRecentCount;
        /**
         * fillCount counts unreleased awake pages chosen for a screenshot; releasedCount counts
         * released pages chosen.
         */
        public int fillCount;
        public int releasedCount;
        /**
         * Set in checkPageTexture once the clock passes deadline, and never cleared until reset;
         * after that, each later page of the pass counts as throttled.
         */
        public boolean deadlinePassed;

        /**
         * For example, reset(12) at time 1000 gives deadline 1012 and zeroes every counter.
         */
        public void reset(long deadlineMS) {
            startTime = System.currentTimeMillis();
            deadline = startTime + deadlineMS;
            recycledCount = 0;
            throttledCount = 0;
            deferredRecentCount = 0;
            deferredCount = 0;
            fillCount = 0;
            releasedCount = 0;
            deadlinePassed = false;
        }

        /* Hints the texture-check callback to do another check in case there is still some work to do */
        public boolean hasWork() {
            // Any throttled or deferred page needs another check.
            return throttledCount + deferredCount + deferredRecentCount > 0;
        }
    }

    /**
     * A container's child drew again after sleeping, so page textures need checking.
     */
    public void onChildInvalidated() {
        // Goes through the coalescing in postTextureCheck, so many invalidations before the check
        // runs cost one post.
        scheduleTextureCheck();
    }

    /**
     * Whether a new flip may start while others still run: during programmatic (chained) flips it
     * may; a flip the user starts waits until the running ones end.
     */
    public boolean isFlipInsteadOfToggle() {
        // While false, startFlip returns null as long as runningFlips is above zero.
        return automaticFlip;
    }

    /**
     * Does nothing while paused. Otherwise it requests a check after a delay that shrinks with the
     * time since resume.
     */
    public void scheduleTextureCheck() {
        if (!paused) {
            // For example, 50 ms after resume the delay is 350 - 50 = 300 ms; 400 ms after resume
            // it is max(-50, 100) = 100 ms.
            int timeout = (int) Math.max(TEXTURE_CHECK_NORMAL_DELAY - (System.currentTimeMillis() - lastResumeTime), TEXTURE_CHECK_SHORT_DELAY);
            postTextureCheck(timeout);
        }
    }

    @Override
    public void logPages() {
        // After the base class output, logs each container's index, visibility and description.
        super.logPages();

        int index = 0;
        for (FlippingContainer container : containers) {
            Log.i("flipping", Format.format("Page %s visible: %s, container: %s", index, container.isVisible(), container));
            index++;
        }
    }

    /** Moves within a page are animated only while its container shows and no flip runs (a flip draws a screenshot). */
    public static boolean shouldAnimate(View view) {
        return isContainerVisible(view) && FlipUtil.getRunningAnimations() == 0;
    }

    /**
     * Walks up the parent chain until it meets a FlippingContainer and returns its visibility. A
     * parent that is not a View, null included, ends the walk with false.
     */
    public static boolean isContainerVisible(View container) {
        if (container instanceof FlippingContainer) {
            return ((FlippingContainer) container).isVisible();
        } else {
            ViewParent parent = container.getParent();
            if (parent instanceof View) {
                return isContainerVisible((View) parent);
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean isPageVisible(SinglePage singlePage, int index) {
        // A released page in range counts as visible. Otherwise its container must be fresh or
        // pending, and when preview is not allowed it must be pending.
        if (index >= 0 && index < getNumberOfPages()) {
            if (singlePage.released) {
                return true;
            } else {
                FlippingContainer container = containers.get(index);
                return (
                        (isPreviewAllowed() || container.pending)
                                && (index >= 0 && index < containers.size())
                                && (container.fresh || container.pending));
            }
        }
        return false;
    }

    /**
     * Begin performing a flip.
     */
    @Override
    public SinglePage startFlip(FlipUtil.Direction direction, float x, float y, boolean programmatically) {
        // A user-started flip waits until running flips end; a programmatic flip may start
        // regardless.
        if (!isFlipInsteadOfToggle() && runningFlips.get() > 0) {
            return null;
        }

        // usedFakePage records that a placeholder container was inserted, so it can be removed
        // after the flips go idle.
        boolean nativeRendered = false; // indicates if the flip moves between pages of the current child
        boolean usedFakePage = false;

        // With no containers there is nothing to flip from.
        if (containers.isEmpty()) {
            return null;
        }

        FlippingContainer container = containers.get(currentPageIndex);
        FlippableChild currentFlippableChild = container.child;
        int nextViewIndex = 0;
        // With a multi-page child, the flip first tries to move between the child's own pages and
        // only falls back to a container flip at the child's first or last page.
        if (currentFlippableChild != null && currentFlippableChild.getPageCount() > 1) {
            int currentChildIndex = currentFlippableChild.getCurrentPage();
            switch (direction) {
                case NEXT:
                    if (currentChildIndex < currentFlippableChild.getPageCount() - 1) {
                        nativeRendered = true;
                        nextViewIndex = currentChildIndex + 1;
                    }
                    break;
                case PREVIOUS:
                    if (currentChildIndex > 0) {
                        nativeRendered = true;
                        nextViewIndex = currentChildIndex - 1;
                    }
                    break;
            }

            if (nativeRendered) {
                // We are going to flip to page before or after our current index from the sub container. Just
                // update the front and back page in GLRenderer
                int destIndex = 0;
                switch (direction) {
                    case PREVIOUS:
                        // At page 0 the target would be -1, so a placeholder container is inserted
                        // at index 0. addFlippableView then increments currentPageIndex because
                        // the insert is at or before it, and the corrected index 0 is the
                        // placeholder's slot.
                        destIndex = currentPageIndex - 1;
                        int correctedIndex = Math.max(0, destIndex);
                        if (destIndex != correctedIndex) {
                            final View tempView = new View(getContext());
                            tempView.setTag("fake");
                            usedFakePage = true;
                            addFlippableView(0, new FlippableChildWrapper(tempView), null);
                        }
                        destIndex = correctedIndex;
                        // The current page gets angle PI, the angle addFlippableView gives to
                        // pages at or after the current index.
                        renderer.getPage(currentPageIndex).setAngle((float) Math.PI);
                        break;
                    case NEXT:
                        destIndex = currentPageIndex + 1;
                        // At the last container there is no next renderer page, so a placeholder
                        // container is appended to carry the inner page's bitmap.
                        if (destIndex == containers.size()) {
                            final View tempView = new View(getContext());
                            tempView.setTag("fake");
                            usedFakePage = true;
                            addChildView(tempView, null);
                        }
                        // The page before the current one gets angle 0, the angle given to pages
                        // before the current index.
                        renderer.getPage(currentPageIndex - 1).setAngle(0f);
                        break;
                }

                // Draws the child's target inner page into a pooled bitmap on the destination
                // renderer page. fresh and awake are cleared so checkPageTexture, which skips
                // unreleased pages whose container is not awake, does not replace it with a
                // screenshot of that container.
                if (destIndex < containers.size()) {
                    SinglePage destPage = renderer.getPage(destIndex);

                    ViewScreenshotCreator screenshotCreator = ViewScreenshotCreator.getInstance(getContext(), screenshotFlags);
                    FlippingBitmap bitmap = screenshotCreator.obtainBitmap();

                    bitmap.drawChild(currentFlippableChild, nextViewIndex);
                    destPage.setBitmap(bitmap);
                    containers.get(destIndex).fresh = false;
                    containers.get(destIndex).awake = false;
                }
            }
        }

        // A plain flip between containers; destView is one step away in the flip direction.
        if (!nativeRendered) {
            // Calculate the target view index
            int destView;
            switch (direction) {
                case PREVIOUS:
                    destView = currentPageIndex - 1;
                    break;
                case NEXT:
                    destView = currentPageIndex + 1;
                    break;
                default:
                    destView = currentPageIndex - 1;
            }

            SinglePage destPage = renderer.getPage(destView);
            // When leaving a multi-page child at its edge, the neighbour's bitmap is redrawn from
            // that neighbour's current inner page. A neighbour still holding a placeholder gives
            // haptic feedback and refuses the flip.
            if (currentFlippableChild != null && currentFlippableChild.getPageCount() > 1 && destView < containers.size() && destView >= 0) {
                FlippingContainer container1 = containers.get(destView);
                if (container1.getChild() != null && container1.getChild().getTag() == "fake") {
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    return null;
                }

                ViewScreenshotCreator screenshotCreator = ViewScreenshotCreator.getInstance(getContext(), screenshotFlags);
                FlippingBitmap bitmap = screenshotCreator.obtainBitmap();
                FlippableChild destFlippableChild = container1.child;
                bitmap.drawChild(destFlippableChild, destFlippableChild.getCurrentPage());
                destPage.setBitmap(bitmap);
                container1.fresh = false;
                container1.awake = false;
            }

        }

        // The base class creates the flipping page and may return null; the events below are
        // posted either way.
        SinglePage page = super.startFlip(direction, x, y, programmatically);
        if (usedFakePage) {
            // Remove the placeholder page once the flips are idle
            eventBus.events(FlipUtil.Message.FLIPS_IDLE).observeOn(AndroidSchedulers.mainThread()).subscribe(new SubscriberAdapter<FlipUtil.FlipEvent>() {
                @Override
                public void onNext(FlipUtil.FlipEvent flipEvent) {
                    View view = findViewWithTag("fake");
                    removeFlippableView(view);
                    unsubscribe();
                }
            });
        }
        // automaticFlip now reflects this flip, so isFlipInsteadOfToggle allows chained
        // programmatic flips until onFlipsIdle.
        flipIdle = false;
        automaticFlip = programmatically;
        eventBus.post(FlipUtil.FlipEvent.create(this, FlipUtil.Message.FLIP_STARTED, direction));
        return page;
    }

    /**
     * Scans from the end and compares each container's child by reference. If nothing matches, the
     * loop runs down to -1 and that is returned.
     */
    public int indexOfView(View view) {
        boolean found = false;

        int index = containers.size() - 1;

        while (index >= 0 && !found) {
            if (containers.get(index).getChild() == view) {
                found = true;
            } else {
                index--;
            }
        }
        return index;
    }

    @Override
    public void onPageLoaded(int pageIndex) {
        // Marks the loaded page's container as neither fresh nor awake, so texture checks skip it
        // until it invalidates again.
        FlippingContainer container = containers.get(pageIndex);
        container.fresh = false;
        container.awake = false;
        super.onPageLoaded(pageIndex);
    }

    /**
     * Add a flippable view to the container at an index. If the index is out of range, the view is appended to the end.
     *
     * @param pageIndex The index to add the view at
     * @param child     The view to add
     * @return The container for this child view
     */
    public synchronized FlippingContainer addFlippableView(int pageIndex, @Nullable FlippableChild child, ChildGenerator childGenerator) {
        // Must run on the main thread; the list, child views and renderer pages are all changed
        // together here.
        AndroidUtil.assertOnMainThread("addFlippableView");

        // Keeps currentPageIndex on the same container when inserting at or before it. For
        // example, current 2 and an insert at 2 makes current 3. The check runs before clamping,
        // so an append via -1 never shifts it.
        if (pageIndex >= 0 && pageIndex <= currentPageIndex && !containers.isEmpty()) {
            currentPageIndex++;
        }

        // Negative or too-large indices append, as addChildView does with -1.
        if (pageIndex < 0 || pageIndex > containers.size()) {
            pageIndex = containers.size();
        }
        boolean isAtEnd = pageIndex == containers.size();
        boolean isFirstPage = containers.isEmpty();

        FlippingContainer container = new FlippingContainer(getContext(), child, childGenerator, pageIndex);
        // Only the very first container starts visible; later ones stay hidden until a flip or
        // index change shows them.
        container.setVisible(isFirstPage);
        containers.add(pageIndex, container);
        addView(container, pageIndex, childLayoutParams);

        // Inserting mid-list shifts later containers, so their stored pageIndex is rewritten to
        // match their new position.
        if (!isAtEnd) {
            // Make sure that pages we added on the fly get correct index numbers.
            for (int i = pageIndex + 1; i < containers.size(); i++) {
                containers.get(i).pageIndex = i;
            }
        }

        // Since we added a page, dispatch the flip states again.
        if (pageIndex <= currentPageIndex) {
            for (int i = 0; i <= pageIndex; i++) {
                FlippingContainer container1 = containers.get(i);
                FlipUtil.dispatchFlipStateChild(container1, !paused, i - currentPageIndex);
            }
        } else {
            for (int i = pageIndex; i < containers.size(); i++) {
                FlipUtil.dispatchFlipStateChild(containers.get(i), !paused, i - currentPageIndex);
            }
        }

        // The first added page also creates the two bookend pages: refresh before the first page
        // at angle 0, load-more after the last at PI, each shown only if its feature is enabled.
        if (renderer.getPageCount() == 0) {
            // Add an appropriately-configured refresh layout
            TextPageRefresh page;
            page = new TextPageRefresh(this, renderer, refreshText, refreshHint, margin, typeface);
            page.setVisible(flipToRefreshEnabled);
            page.setAngle(0f);
            renderer.setStartBookEndPage(page);
            TextPageLoadMore textPageLoadMore = new TextPageLoadMore(this, renderer, loadMoreText, loadMoreHint, margin, typeface);
            textPageLoadMore.setVisible(loadMoreEnabled);
            textPageLoadMore.setAngle((float) Math.PI);
            renderer.setEndBookEndPage(textPageLoadMore);
        }
        // A page before the current one starts at angle 0, any other at PI. Geometry is set only
        // once the view has a width; otherwise onLayout sets it.
        SinglePage page = new SinglePage(this, renderer);
        if (pageIndex < currentPageIndex) {
            page.setAngle(0);
        } else {
            page.setAngle((float) Math.PI);
        }
        if (getWidth() > 0) {
            page.setGeometry(isVertical(), getWidth(), getHeight(), getWidth(), getHeight(), 0, 0);
        }
        // Inserted at the same index as the container, keeping renderer pages aligned with
        // containers.
        renderer.addPage(page, pageIndex);

        return container;
    }

    /**
     * Decides whether one page needs a new screenshot and takes it, counting the outcome in stats.
     * Pages farther from the current one get a longer quiet period.
     */
    public final void checkPageTexture(int pageIndex, TextureStats stats) {
        if (pageIndex < 0 || pageIndex >= containers.size()) {
            return;
        }
        SinglePage page = renderer.getPage(pageIndex);
        FlippingContainer container = containers.get(pageIndex);
        // For example, current 4 and page 7 give d = 3 and bufferTime 90. The page is recently
        // flipped if awake and invalidated within 340 ms of startTime, and recently updated if
        // fresh and largely invalidated within 190 ms.
        int d = (pageIndex > currentPageIndex) ? pageIndex - currentPageIndex : currentPageIndex - pageIndex;
        // Pages further away from the current one wait longer
        int bufferTime = d * 30;

        boolean recentlyFlipped = container.awake && (stats.startTime - container.lastInvalidateTime < bufferTime + 250);
        boolean recentlyUpdated = container.fresh && (stats.startTime - container.lastLargeInvalidateTime < bufferTime + 100);

        // Pages inside the window are marked false; onFlipTimeout and clearTextures set true on
        // the others.
        page.hasContent = false;

        // An unreleased page is screenshot only when its container is awake, has been quiet long
        // enough and the deadline has not passed.
        if (!page.released) {
            if (!container.awake) {
                return;
            }
            if (recentlyFlipped) {
                stats.deferredCount++;
                if (recentlyUpdated) {
                    stats.deferredRecentCount++;
                }
                return;
            }
            if (stats.deadlinePassed) {
                stats.throttledCount++;
                return;
            }
            stats.fillCount++;
        } else {
            // A released page is screenshot when it is the current page (d < 1), or when it was
            // not recently updated and is either fresh or not recently flipped. Otherwise it is
            // throttled, so hasWork brings another pass.
            if (d < 1 || (!recentlyUpdated && (container.fresh || !recentlyFlipped))) {
                if (stats.deadlinePassed) {
                    stats.throttledCount++;
                    return;
                }
                stats.releasedCount++;
            } else {
                stats.throttledCount++;
                return;
            }
        }

        // Asserted only after the cheap checks, right before a screenshot that needs the main
        // thread.
        AndroidUtil.assertOnMainThread("FlipTransitionViews:checkPageTexture");

        // No screenshots while flips or animations run. The page counts as throttled so the pass
        // is repeated.
        if (runningFlips.get() != 0 || FlipUtil.getRunningAnimations() != 0) {
            stats.throttledCount++;
        } else {
            ViewScreenshotCreator screenshotCreator = ViewScreenshotCreator.getInstance(getContext(), screenshotFlags);
            // A null bitmap leaves fresh and awake set and counts as throttled, so the page is
            // retried later.
            FlippingBitmap bitmap = screenshotCreator.takeScreenshot(container);
            if (bitmap != null) {
                page.setBitmap(bitmap);
                container.fresh = false;
                container.awake = false;
            } else {
                stats.throttledCount++;
            }
        }

        // Checked after each screenshot. Once the budget is exceeded, the rest of the pass only
        // counts pages as throttled.
        if (!stats.deadlinePassed) {
            stats.deadlinePassed = (System.currentTimeMillis() > stats.deadline);
        }
    }

    /**
     * Clear the texture of every page this transitioner has currently rendered
     */
    public void clearTextures() {
        // Sets hasContent on every container page inside a renderer operation and then requests a
        // render; the bookend pages are not touched.
        renderer.beginOperation("clearTextures");
        try {
            for (int i = 0; i < containers.size(); i++) {
                renderer.getPage(i).hasContent = true;
            }
            renderer.getGlSurfaceView().requestRender();
        } finally {
            renderer.endOperation();
        }
    }

    public View getChildView(int index) {
        if (index >= 0 && index < containers.size()) {
            FlippingContainer container = containers.get(index);
            // Returns the container's first child view, or null for an index out of range.
            return container.getChildAt(0);
        }
        return null;
    }

    public void swapFlippableView(int index, FlippableChild child, ChildGenerator generator) {
        // Replaces the container at an index with a new one for the given child, keeping its
        // visibility. The renderer page at that index is left as it is, and no flip states are
        // dispatched.
        AndroidUtil.assertOnMainThread("swapFlippableView");
        if (index >= 0 && index < containers.size()) {
            FlippingContainer container = new FlippingContainer(getContext(), child, generator, index);
            FlippingContainer oldContainer = containers.get(index);
            container.setVisible(oldContainer.isVisible());
            containers.remove(index);
            containers.add(index, container);
            removeView(oldContainer);
            // Empties the old container after detaching it from this view.
            oldContainer.removeAllViews();
            addView(container, index, childLayoutParams);
        } else {
            Log.w("flipping", Format.format("Invalid index (%s) to swap for child (%s)", index, child.getClass()));
        }
    }

    /**
     * Returns the container at a position.
     *
     * @param position The container index
     * @return The container at this index, or null if it doesn't exist
     */
    @Nullable
    public FlippingContainer getContainer(int position) {
        // Returns null for any index outside the list, including -1 and size, which
        // getPreviousView and getNextView reach at the ends.
        if (containers != null && position < containers.size() && position >= 0) {
            return containers.get(position);
        }
        return null;
    }

    /**
     * Plays a short lift-and-drop of the next page without turning it, for duration ms, as a NEXT
     * flip that ends back at angle PI. It returns null when a hop ran less than duration ms ago or
     * no flip could start.
     */
    public HopTask createHopTask(final float angle, final int duration) {
        lastTouchTime = SystemClock.elapsedRealtime();
        // Holds System.currentTimeMillis(), the same clock as lastHopTime and the task's timing.
        final long elapsedRealtime = System.currentTimeMillis();
        long timeSinceHop = elapsedRealtime - lastHopTime;

        if (timeSinceHop < duration) {
            return null;
        }
        lastHopTime = elapsedRealtime;
        int currentViewIndex = getCurrentViewIndex();

        // Released current and next pages get a fresh screenshot first, so the hop shows real
        // content.
        if (renderer.getPage(currentViewIndex).released) {
            renderer.getPage(currentViewIndex).setBitmap(getPageBitmap(currentViewIndex));
        }

        if (renderer.getPage(currentViewIndex + 1).released) {
            renderer.getPage(currentViewIndex + 1).setBitmap(getPageBitmap(currentViewIndex + 1));
        }

        // lastHopTime is already updated here, so a refused flip still blocks hops for duration
        // ms.
        final SinglePage page = startFlipAt(FlipUtil.Direction.NEXT, 0.0f, 0.0f);
        if (page != null) {
            page.setActive(true);

            // C = -sqrt(angle) and A = 2*sqrt(angle)/duration, so speed runs from -sqrt(angle) to
            // +sqrt(angle). The lift angle - speed² rises from 0 to angle at duration/2 and falls
            // back. For example, angle 25 and duration 400 give C = -5 and A = 0.025; at 200 ms
            // speed is 0 and the lift is 25 degrees.
            final float C = (float) (Math.sqrt(angle * 4) / -2.0f);
            final float A = (2.0f * -C) / duration;

            HopTask result = new HopTask() {
                private final float mC = C;
                private final float mA = A;

                private float mSpeed;
                private long mStartTime = System.currentTimeMillis();

                @Override
                public void run() {
                    // Ticks every 10 ms on the main thread. Once cancelled it stops reposting and
                    // leaves the page at its last angle.
                    if (!cancelled) {
                        long timePassed = System.currentTimeMillis() - mStartTime;
                        mSpeed = mC + (timePassed * mA);

                        // Hop angle in degrees, converted to radians
                        float pageAngle = (float) (Math.PI - (-1.0 * Math.pow(mSpeed, 2.0) + angle) / 57.29578f);
                        page.setAngle(pageAngle);

                        // Past duration, the page is set flat at PI, deactivated and finished
                        // directly through onFlipFinished.
                        if (timePassed > duration && !cancelled) {
                            enableTouch(false);
                            page.setAngle((float) Math.PI);
                            page.setActive(false);
                            page.hasPendingFlip = false;

                            // Finish the flip directly
                            onFlipFinished(page);
                        } else {
                            // Continue
                            AndroidUtil.postDelayed(10, this);
                        }
                    }
                }
            };

            // Start
            AndroidUtil.postDelayed(10, result);
            return result;
        }
        return null;
    }

    public synchronized void removeFlippableView(int index) {
        // Must run on the main thread; an index outside the list throws from ArrayList.get.
        AndroidUtil.assertOnMainThread("removeFlippableView");
        FlippingContainer flip = containers.get(index);
        // Removing the current container hands visibility to the next one, which slides into the
        // same index, or else to the previous one. For example, removing current 2 of 3 makes
        // current 1 and sets its page to PI.
        if (index == currentPageIndex) {
            FlippingContainer newView = null;

            // If another container follows, the next one becomes visible. Otherwise the
            // current index steps back, and that page is turned to PI so it shows flat.
            if (containers.size() > currentPageIndex + 1) {
                // Show the next view
                newView = containers.get(currentPageIndex + 1);
            } else if (currentPageIndex > 0) {
                // Re-indexing
                currentPageIndex--;

                // View to show is now previous
                newView = containers.get(currentPageIndex);

                renderer.getPage(currentPageIndex).setAngle((float) Math.PI);
            }

            if (newView != null) {
                newView.setVisible(true);
            } else {
                // Removing the only container leaves currentPageIndex at 0 and nothing visible.
                Log.w("flipping", "We're removing the only flippable view, that could be bad");
            }
        } else if (index < currentPageIndex) {
            // A removal before the current page shifts the index down so it keeps pointing at the
            // same container.
            currentPageIndex--;
        }

        // Removed from the list, the view tree and the renderer at the same index, keeping the
        // three aligned.
        containers.remove(flip);
        removeView(flip);
        flip.removeAllViews();
        renderer.removePage(index);

        // Containers after the removed one move down, so their pageIndex and flip-state offsets
        // are refreshed from that index on.
        for (int i = index; i < containers.size(); i++) {
            containers.get(i).pageIndex = i;
        }

        for (int i = index; i < getContainerCount(); i++) {
            FlippingContainer container = containers.get(i);
            FlipUtil.dispatchFlipStateChild(container, !paused, i - currentPageIndex);
        }
    }

    public synchronized void removeFlippableView(View child) {
        // indexOfView returns -1 when the view is not a container's child, which only logs a
        // warning.
        int index = indexOfView(child);
        if (index >= 0) {
            removeFlippableView(index);
        } else {
            Log.w("flipping", Format.format("Can't find view %s in Flipping container while trying to remove it", child));
        }
    }

    @Override
    public void onFlipTimeout() {
        if (paused) {
            return;
        }

        long startSystem = System.currentTimeMillis();
        TextureStats st = textureStats;
        // Snapshot taken before the pass, so requests that arrive during it make the later
        // compareAndSet fail and force another pass.
        int checks = pendingChecks.get();
        // Each pass has a 12 ms budget for screenshots.
        st.reset(12L);

        int count = containers.size();

        if (hasTooManyFlips()) {
            return;
        }

        final int backward = backWindow;
        // For example, desiredTextures 6 and backWindow 1 keep pages current-1 through current+5.
        final int forward = desiredTextures - backward;

        // With current 10 and that window, pages 0 to 8 and 16 onward get hasContent true; each
        // one changed adds to recycledCount.
        for (int index = currentPageIndex - backward - 1; index >= 0; index--) {
            SinglePage page = renderer.getPage(index);
            if (!page.released && !page.hasContent) {
                page.hasContent = true;
                st.recycledCount++;
            }
        }

        for (int index = currentPageIndex + forward + 1; index < count; index++) {
            SinglePage page = renderer.getPage(index);
            if (!page.released && !page.hasContent) {
                page.hasContent = true;
                st.recycledCount++;
            }
        }

        // We do not commit page textures until all of the in-flight flip has finished and been removed
        if (runningFlips.get() > 0) {
            return;
        }

        ViewScreenshotCreator screenshotCreator = ViewScreenshotCreator.getInstance(getContext(), screenshotFlags);
        // Needs pooled bitmaps and the renderer lock; if either is missing, the whole pass is
        // retried in 50 ms.
        if (screenshotCreator.hasBitmaps() && renderer.tryBeginOperation("checkTextures", 20)) {
            try {
                // Checks the current page first and then works outward, forward before backward at
                // each distance, so nearer pages win the 12 ms budget. With forward 5 and backward
                // 1 the order is i, i+1, i-1, i+2, i+3, i+4, i+5.
                int i = currentPageIndex;
                checkPageTexture(i, st);
                int window = Math.max(forward, backward);
                for (int j = 1; j <= window; j++) {
                    if (j <= forward) {
                        checkPageTexture(i + j, st);
                    }
                    if (j <= backward) {
                        checkPageTexture(i - j, st);
                    }
                }

                // When work remains, compareAndSet is skipped and pendingChecks stays above zero,
                // so no duplicate post happens; otherwise it resets to 0 only if no request came
                // in during the pass.
                if (runningFlips.get() == 0 && (st.hasWork() || !pendingChecks.compareAndSet(checks, 0))) {
                    // Re-schedule texture checks until all work is done and no new check was requested meanwhile
                    AndroidUtil.postDelayed(50, textureCheck);
                }

            } finally {
                renderer.endOperation();
            }
        } else {
            // No bitmaps available or the renderer is busy, retry shortly
            AndroidUtil.postDelayed(50, textureCheck);
        }
    }

    public void postTextureCheck(int ms) {
        // Only the request that finds the counter at 0 posts; later ones just increment it until
        // onFlipTimeout clears it.
        if (pendingChecks.getAndIncrement() == 0) {
            AndroidUtil.mainHandler.postDelayed(textureCheck, ms);
        }
    }

    /**
     * Dispatch flip states to all the views in this transitioner
     */
    public void dispatchFlipStates() {
        // Gives each container its offset from the current page (negative behind, 0 current,
        // positive ahead), and an active flag that is true unless paused.
        for (int i = containers.size() - 1; i >= 0; i--) {
            FlippingContainer container = containers.get(i);
            FlipUtil.dispatchFlipStateChild(container, !paused, i - currentPageIndex);
        }
    }

    @Override
    public void onFlipWillComplete(FlipUtil.Direction direction) {
        // visibleViewCount keeps the highest count of pages reached so far.
        pendingFlipCount++;
        visibleViewCount = Math.max(visibleViewCount, currentPageIndex + 1);

        // Repeating NEXT shrinks backWindow by 3 to at least 2; repeating PREVIOUS grows it by 3
        // to at most desiredTextures - 2. A change of direction moves it by 1 within 1 to
        // desiredTextures - 1. With 6 textures and backWindow 1: NEXT gives 2, NEXT stays 2,
        // PREVIOUS gives 1, PREVIOUS gives 4.
        if (lastDirection == direction) {
            if (direction == FlipUtil.Direction.NEXT) {
                backWindow = Math.max(2, backWindow - 3);
            } else {
                backWindow = Math.min(desiredTextures - 2, backWindow + 3);
            }
        } else {
            switch (direction) {
                case NEXT:
                    backWindow = Math.min(desiredTextures - 1, backWindow + 1);
                    break;
                case PREVIOUS:
                    backWindow = Math.max(1, backWindow - 1);
                    break;
            }
            lastDirection = direction;
        }

        flipIdle = true;
        eventBus.post(FlipUtil.FlipEvent.create(this, FlipUtil.Message.FLIP_FINISHED, direction));
    }

    /**
     * Flips a single tile from the old view's screenshot to the new view's screenshot.
     */
    public void updateTileWithFlip(final View newView, View oldView, FlippingContainer container, Runnable onDone) {
        // Needs a visible container and both views; otherwise onDone runs on the main thread with
        // no animation.
        if (container != null && container.isVisible() && newView != null && oldView != null) {
            renderer.beginOperation("updateTileWithFlip");
            // An unlaid-out new view is measured and laid out at the old view's size, so both
            // screenshots match in size.
            if (newView.getWidth() <= 0 || newView.getHeight() <= 0) {
                // Lay out the new view with the size of the old one
                newView.measure(View.MeasureSpec.makeMeasureSpec(oldView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(oldView.getHeight(), View.MeasureSpec.EXACTLY));
                newView.layout(0, 0, newView.getMeasuredWidth(), newView.getMeasuredHeight());
            }
            int[] location = AndroidUtil.getViewLocation(oldView);
            int width = oldView.getWidth();
            int height = oldView.getHeight();
            // Two tiles at the old view's location: the new tile is prepared as incoming and
            // linked to the old one as outgoing.
            TileFlip oldTile = new TileFlip(this, renderer, container);
            oldTile.setGeometry(true, width, height, viewWidth, viewHeight, location[0], location[1]);
            oldTile.setBitmap(ViewScreenshotCreator.getInstance(getContext(), screenshotFlags).screenshotView(oldView));
            final TileFlip newTile = new TileFlip(this, renderer, container);
            newTile.setGeometry(true, width, height, viewWidth, viewHeight, location[0], location[1]);
            newTile.setBitmap(ViewScreenshotCreator.getInstance(getContext(), screenshotFlags).screenshotView(newView));
            newTile.prepareIncoming();
            newTile.setOutgoing(oldTile);
            // pendingDraw stays TRUE until the new view's first pre-draw, which clears it and
            // removes its own listener on the main thread.
            newTile.pendingDraw = Boolean.TRUE;
            oldTile.setIncoming(newTile);
            newView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    final ViewTreeObserver.OnPreDrawListener listener = this;
                    AndroidUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The new view is drawing now
                            newTile.pendingDraw = Boolean.FALSE;
                            newView.getViewTreeObserver().removeOnPreDrawListener(listener);
                        }
                    });
                    return true;
                }
            });
            // onDone is handed to renderer.postToRender after both tiles are added.
            renderer.addFlip(newTile);
            renderer.addFlip(oldTile);
            if (onDone != null) {
                renderer.postToRender(onDone);
            }
            newTile.setAngle(0f);
            renderer.getGlSurfaceView().requestRender();
            renderer.endOperation();
        } else {
            AndroidUtil.runOnMainThread(onDone);
        }
    }

    @Override
    public void onFlipStarted(FlipUtil.Direction direction) {
        // Check for out-of-bounds issues...
        if ((direction != FlipUtil.Direction.NEXT || currentPageIndex < containers.size() - 1) && (direction != FlipUtil.Direction.PREVIOUS || currentPageIndex != 0)) {
            // We need to use the containers in the postToRender block but we need the current page, go ahead and grab it here
            final FlippingContainer currentContainer = containers.get(currentPageIndex);

            final boolean nativeRendered;
            final int nativePageIndex;
            renderer.beginOperation("flipWillComplete");
            // Repeats startFlip's choice: with a multi-page child that can still move in this
            // direction, the flip stays inside the child and nativePageIndex is its new inner
            // page.
            if (currentContainer.child != null && currentContainer.child.getPageCount() > 1) {
                int currentChildIndex = currentContainer.child.getCurrentPage();
                switch (direction) {
                    case NEXT:
                        if (currentChildIndex < currentContainer.child.getPageCount() - 1) {
                            nativeRendered = true;
                            nativePageIndex = currentChildIndex + 1;
                        } else {
                            nativeRendered = false;
                            nativePageIndex = 0;
                        }
                        break;
                    case PREVIOUS:
                        if (currentChildIndex > 0) {
                            nativeRendered = true;
                            nativePageIndex = currentChildIndex - 1;
                        } else {
                            nativeRendered = false;
                            nativePageIndex = 0;
                        }
                        break;
                    default:
                        nativeRendered = false;
                        nativePageIndex = 0;
                }
            } else {
                nativeRendered = false;
                nativePageIndex = 0;
            }

            // Increment current view
            if (!nativeRendered) {
                // Only a container flip moves currentPageIndex, and the change happens under the
                // renderer operation.
                currentPageIndex += direction == FlipUtil.Direction.NEXT ? 1 : -1;
            }
            this.renderer.endOperation();
            final FlippingContainer nextContainer = containers.get(currentPageIndex);

            if (nativeRendered) {
                // Trigger the container to move to this page
                currentContainer.child.setNextViewIndex(nativePageIndex);
            }

            // Visibility swaps or the inner page change happen on the renderer's queue, together
            // with setFlipBackwards(true); preDrawTask later turns that off once the new current
            // container draws.
            renderer.postToRender(new Runnable() {
                @Override
                public void run() {
                    if (nativeRendered) {
                        currentContainer.child.setCurrentPage(nativePageIndex);
                    } else {
                        currentContainer.setVisible(false);
                        nextContainer.setVisible(true);
                        nextContainer.requestFocus();
                    }
                    renderer.setFlipBackwards(true);
                }
            });
            glSurfaceView.requestRender();
            flipEnabled = true;
            eventBus.post(FlipUtil.FlipEvent.create(this, FlipUtil.Message.FLIP_WILL_COMPLETE, direction));
            FlipUtil.notifyFlipWillComplete(this, direction);
        } else {
            Log.e("flipping", "flipWillComplete was called when we were already at the beginning or end. Ignoring");
        }
    }

    @Override
    public void onAttachedToWindow() {
        // attached is set before the base class runs, so texture checks it triggers are not
        // dropped.
        attached = true;
        super.onAttachedToWindow();
        flipIfIdle();

        // Posts preDrawTask to the main handler on each pre-draw pass and never cancels the draw.
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                AndroidUtil.mainHandler.post(preDrawTask);
                return true;
            }
        };
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    public void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
        // Marks every page for clearing so detached pages drop their textures.
        clearTextures();

        if (preDrawListener != null) {
            ViewTreeObserver observer = getViewTreeObserver();
            observer.removeOnPreDrawListener(preDrawListener);
            preDrawListener = null;
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each container is laid out to the full size. Renderer page geometry comes from viewWidth
        // and viewHeight rather than from l, t, r and b.
        long startSystem = System.currentTimeMillis();
        super.onLayout(changed, l, t, r, b);

        renderer.beginOperation("onLayout");
        try {
            if (containers.size() > 0) {
                int width = r - l;
                int height = b - t;
                for (int i = containers.size() - 1; i >= 0; i--) {
                    FlippingContainer container = containers.get(i);
                    container.layout(0, 0, width, height);

                    SinglePage page = renderer.getPage(i);
                    page.setGeometry(isVertical, viewWidth, viewHeight, viewWidth, viewHeight, 0, 0);
                }

                // The bookend pages are created by the first addFlippableView, so they exist
                // whenever containers are present.
                SinglePage page = renderer.getStartBookEndPage();
                page.setGeometry(isVertical, viewWidth, viewHeight, viewWidth, viewHeight, 0, 0);
                SinglePage page1 = renderer.getEndBookEndPage();
                page1.setGeometry(isVertical, viewWidth, viewHeight, viewWidth, viewHeight, 0, 0);
            }
        } finally {
            renderer.endOperation();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        long startSystem = System.currentTimeMillis();
        // Takes the spec sizes as its own size. The GL surface is remeasured only when its size
        // differs, and every container gets the same specs.
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec)
        );
        if (glSurfaceView.getMeasuredWidth() != MeasureSpec.getSize(widthMeasureSpec) || glSurfaceView.getMeasuredHeight() != MeasureSpec.getSize(heightMeasureSpec)) {
            glSurfaceView.measure(widthMeasureSpec, heightMeasureSpec);
        }

        for (View child : containers) {
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * For example, with 4 children and current page 2 the order is 2, 3, 0, 1, so the current page
     * is drawn first, beneath the others.
     */
    @Override
    public int getChildDrawingOrder(int childCount, int i) {
        // Rotate the drawing order so it starts at the current page
        return (currentPageIndex + i) % childCount;
    }

    /**
     * Get a bitmap for the view representing a page.
     *
     * @param pageIndex The page index to get a bitmap for
     * @return The bitmap of the view at the index, or null if it doesn't exist
     */
    @Override
    public FlippingBitmap getPageBitmap(int pageIndex) {
        // Takes a new screenshot of the container on each call; null for an index out of range.
        if (pageIndex >= 0 && pageIndex < containers.size()) {
            FlippingContainer container = containers.get(pageIndex);
            ViewScreenshotCreator screenshotCreator = ViewScreenshotCreator.getInstance(getContext(), screenshotFlags);
            return screenshotCreator.takeScreenshot(container);
        } else {
            return null;
        }
    }

    /**
     * Must run on the main thread. An out-of-range index is clamped with a warning, and an
     * unchanged index does nothing.
     */
    public synchronized void setCurrentViewIndex(int index) {
        AndroidUtil.assertOnMainThread("setCurrentViewIndex");
        int lastIndex = containers.size() - 1;
        int i = 0;
        int clamped = JavaUtil.clamp(index, 0, lastIndex);
        if (clamped != index) {
            Log.w("flipping", Format.format("Invalid index set in SetCurrentViewIndex (%s). Valid range = 0 - %s. Clamped to %s",
                    index, containers.size() - 1, clamped));
        }
        if (clamped != currentPageIndex) {
            containers.get(clamped).setVisible(true);
            if (currentPageIndex >= 0 && currentPageIndex < containers.size()) {
                containers.get(currentPageIndex).setVisible(false);
            }
            currentPageIndex = clamped;
            // Pages before the new index get angle 0 and the rest get PI. For example, with 5
            // pages and index 2, pages 0 and 1 get 0 and pages 2 to 4 get PI.
            for (; i < clamped; i++) {
                renderer.getPage(i).setAngle(0f);
            }
            for (; clamped < containers.size(); clamped++) {
                renderer.getPage(clamped).setAngle((float) Math.PI);
            }
            dispatchFlipStates();
            FlipUtil.notifyCurrentIndexChanged(this);
        }
    }

    @Override
    public void onFlipNextToLoadMore() {
        super.onFlipNextToLoadMore();
        // Posted with no direction.
        eventBus.post(FlipUtil.FlipEvent.create(this, FlipUtil.Message.FLIP_NEXT_TO_LOAD_MORE, null));
    }

    @Override
    public void onFlipsIdle() {
        super.onFlipsIdle();
        // Clearing automaticFlip makes later user flips wait for running ones again. The
        // FLIPS_IDLE post also triggers placeholder removal in startFlip's one-shot subscriber.
        flipIdle = true;
        automaticFlip = false;
        eventBus.post(FlipUtil.FlipEvent.create(this, FlipUtil.Message.FLIPS_IDLE, null));
        AndroidUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dispatchFlipStates();
            }
        });
    }

    @Override
    public int getNumberOfPages() {
        // Counts containers only; the two bookend pages are not included.
        return containers.size();
    }

    @Override
    public int getDesiredNumberOfTextures() {
        return 6;
    }

    /**
     * Create a transitioner using the given parameters
     *
     * @param context Context for this view
     * @param params  The parameters to use for view creation
     */
    public FlipTransitionViews(Context context, Params params) {
        // Vertical flag and the two bookend drawables go to the base class; the texts, margin and
        // typeface are stored for the bookend pages.
        super(context, params.verticalFlip, params.pullRefreshDrawable, params.backgroundDrawable);
        screenshotFlags = params.screenshotFlags;
        margin = params.itemSpace;
        refreshText = params.flipDownToRefreshText;
        refreshHint = params.releaseToRefreshText;
        loadMoreEnabled = params.loadMoreEnabled;
        loadMoreHint = params.flipUpToLoadMoreText;
        loadMoreText = params.releaseToLoadMoreText;
        typeface = params.typeface;
        containers = new ArrayList<>();

        // Read once here; later changes to the returned value do not reach desiredTextures.
        int textures = getDesiredNumberOfTextures();
        desiredTextures = textures;

        // Makes the view system call getChildDrawingOrder.
        setChildrenDrawingOrderEnabled(true);

        // An empty list or a drawing current container switches the renderer to front-interpolated
        // rendering.
        preDrawTask = new Runnable() {
            @Override
            public void run() {
                if (containers.isEmpty() || containers.get(currentPageIndex).drawing) {
                    // Since we're finally drawing this view, we should be doing front-interpolated rendering rather than back
                    renderer.setFlipBackwards(false);
                }
            }
        };
    }

    /**
     * cancel only stops future ticks; the flag is volatile so a cancel from another thread is seen
     * by the next tick.
     */
    public abstract class HopTask implements Runnable {
        public volatile boolean cancelled;

        public void cancel() {
            cancelled = true;
        }
    }

    /**
     * @return The current visible view in this transitioner
     */
    @Override
    public FlippingContainer getCurrentView() {
        return getContainer(currentPageIndex);
    }

    /**
     * @return The next view from the currently visible view
     */
    @Override
    public FlippingContainer getNextView() {
        return getContainer(currentPageIndex + 1);
    }

    /**
     * @return The previous view from the currently visible view
     */
    @Override
    public FlippingContainer getPreviousView() {
        return getContainer(currentPageIndex - 1);
    }

    /**
     * Wraps a child view and appends it as a page of this container.
     *
     * @param child          The view to add
     * @param childGenerator Generator to use when creating new pages for this container
     * @return The container created for this view
     */
    public FlippingContainer addChildView(@Nullable View child, ChildGenerator childGenerator) {
        // Appends, wrapping a non-null view; a null view gives a container with no child.
        return addFlippableView(-1, child != null ? new FlippableChildWrapper(child) : null, childGenerator);
    }

    /**
     * Adds a flippable child to this container.
     *
     * @param child          The flippable child to add
     * @param childGenerator Generator to use when creating new pages for this pager
     * @return The container created for this child
     */
    public FlippingContainer addFlippableChild(@Nullable FlippableChild child, ChildGenerator childGenerator) {
        return addFlippableView(-1, child, childGenerator);
    }

    public int getContainerCount() {
        return containers.size();
    }

    /**
     * @return Whether the flip in progress was started programmatically
     */
    public boolean isAutomaticFlip() {
        return automaticFlip;
    }

    @Override
    public void flipToPage(final int position, final boolean animated) {
        // Make sure this call takes place on the main thread's queue
        AndroidUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final FlippingContainer lastContainer = getCurrentView();
                final FlippingContainer destinationContainer = getContainer(position);

                if (lastContainer != null && destinationContainer != null) {
                    FlipTransitionViews.super.flipToPage(position, animated);
                    // Without animation, the visibility swap and setFlipBackwards(true) are queued
                    // on the renderer after the base class moves the page.
                    if (!animated) {
                        renderer.postToRender(new Runnable() {
                            @Override
                            public void run() {
                                lastContainer.setVisible(false);
                                destinationContainer.setVisible(true);
                                renderer.setFlipBackwards(true);
                            }
                        });
                    }
                }
            }
        });
    }

    public List<FlippingContainer> getFlippableViews() {
        // Returns the list itself, so it reflects later adds and removes.
        return containers;
    }

    public boolean isAutoFlipAllowed() {
        return autoFlipAllowed;
    }

    public boolean isPreviewAllowed() {
        // Consulted by isPageVisible.
        return true;
    }

    public static class Params {
        public boolean verticalFlip;
        /** Drawn on the bookend page after the last page. */
        public Drawable backgroundDrawable;
        /** Drawn on the bookend page before the first page, which refreshes when flipped. */
        public Drawable pullRefreshDrawable;
        public int backgroundColor;
        /**
         * Passed on to ViewScreenshotCreator.getInstance.
         */
        public int screenshotFlags;
        /** Margin of the bookend pages' text. */
        public int itemSpace;
        /**
         * Passed with releaseToRefreshText to the refresh bookend page as its text and hint.
         */
        public String flipDownToRefreshText;
        public String releaseToRefreshText;
        /**
         * Sets the load-more bookend page's visibility; true unless changed.
         */
        public boolean loadMoreEnabled = true;
        public String releaseToLoadMoreText;
        public String flipUpToLoadMoreText;
        public Typeface typeface;
        /** Images load only when asked for (metered network setting). */
        public boolean networkOnDemand;
    }
}
