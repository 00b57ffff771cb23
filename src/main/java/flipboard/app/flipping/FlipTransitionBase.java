/*
 * Runs page flips inside a FrameLayout: a translucent GLSurfaceView on top holds an
 * OpenGLTransitionRenderer, while subclasses supply the views, page count, bitmaps and timeout
 * handling. A drag past the touch slop goes from handleTouch to startFlipAt and startFlip, which
 * picks the page and seeds the shared angle fields. Later events go to handleFlipTouch, which
 * turns finger position into a page angle and on release gives the page a velocity to finish
 * alone. flipToPage drives programmatic flips by calling startAutoFlip once per page of distance.
 * runningFlips counts flips in flight, and notifyFlipsIdle runs on the main thread when it drops
 * to zero.
 */
package flipboard.app.flipping;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class FlipTransitionBase extends FrameLayout {
    /**
     * Set by the gesture detector's long press and by a sideways drag in handleTouch. While it is
     * true, handleTouch ignores events and handleFlipTouch ends the flip; only the next
     * ACTION_DOWN clears it.
     */
    public boolean longPressed;
    /**
     * Signed distance from the view centre, set in startFlip from the touch offset but never
     * smaller than half of the half-dimension in size; handleFlipTouch divides by its magnitude.
     */
    public float angleOffset;
    public int currentPageIndex;
    /**
     * Flips in flight: startFlip adds one for each page that had no pending flip, and
     * onFlipFinished takes one away on the main thread.
     */
    public AtomicInteger runningFlips = new AtomicInteger();
    public long lastFlipTime;
    /**
     * Copied into each flipped page's layer by startFlip; nothing in this class changes it.
     */
    public int flipSerial;
    public OpenGLTransitionRenderer renderer;
    /**
     * True when the flip would leave the ends, either NEXT from the last index or PREVIOUS from
     * index 0; such drags are damped and clamped, and they get a fixed return velocity on release.
     */
    public boolean isLastPage;
    public int viewWidth;
    public int viewHeight;
    public long lastTouchTime;
    public float touchStartX;
    public float touchStartY;
    public GLSurfaceView glSurfaceView;
    public final int touchSlop;
    public final boolean isVertical;
    public boolean autoFlipAllowed = true;
    public FlipUtil.Direction flipDirection;
    /**
     * Page angle in radians during a touch flip: NEXT starts at π and falls toward 0, while
     * PREVIOUS starts at 0 and rises.
     */
    public float currentAngle;
    /**
     * Raw acos angle from the previous touch event, so the next velocity is the change in the
     * finger-derived angle rather than in the damped currentAngle.
     */
    public float previousAngle;
    public float angleDelta;
    /**
     * Angle change per touch event, smoothed in handleFlipTouch; its value on release is what
     * page.startFlip receives.
     */
    public float angularVelocity;
    /**
     * Last offset from the centre along the flip axis; handleFlipTouch skips the angle update when
     * a new event reports the same value.
     */
    public float lastTouchOffset;
    public final GestureDetector gestureDetector;
    /**
     * 550 for vertical flips and 350 for horizontal ones; it is passed to beginFlip and used in
     * flipToPage's step count.
     */
    public final int flipDuration;
    public int pendingFlipCount;
    public int visibleViewCount;
    /**
     * flipIfIdle drops calls that come within 350 ms of this time.
     */
    public long lastResumeTime;
    public boolean paused;
    public boolean turnPageEnabled = true;
    /**
     * Cleared by startFlip so that onTouchEvent sends later events straight to handleFlipTouch;
     * enableTouch sets it back to true.
     */
    public boolean flipEnabled = true;
    /**
     * When false, releasing a backward drag past the first page does not call onFlipToRefresh.
     */
    public boolean flipToRefreshEnabled = true;

    public FlipTransitionBase(Context context, boolean isVertical, Drawable startBookEndDrawable, Drawable endBookEndDrawable) {
        super(context);
        this.isVertical = isVertical;

        // Resets the global animation counter. That call asserts the main thread, so the view must
        // be built there.
        FlipUtil.clearRunningAnimations();
        glSurfaceView = new GLSurfaceView(context) {
            @Override
            public boolean isOpaque() {
                return false;
            }
        };
        // RGBA at 8 bits per channel, a 16-bit depth buffer, a translucent format and top Z order
        // let the window's content show wherever the renderer leaves alpha clear.
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        glSurfaceView.setZOrderOnTop(true);
        renderer = new OpenGLTransitionRenderer(this, context, isVertical, startBookEndDrawable, endBookEndDrawable);
        glSurfaceView.setRenderer(renderer);
        // An override of getDesiredNumberOfTextures runs here, inside the superclass constructor,
        // before any subclass field initialisers have run.
        renderer.setMaxTextureCount(getDesiredNumberOfTextures());
        // Frames are drawn only when requestRender is called, which is why startAutoFlip and
        // handleFlipTouch call it after changing a page.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        final ViewConfiguration viewConfig = ViewConfiguration.get(context);
        touchSlop = viewConfig.getScaledTouchSlop();

        currentPageIndex = 0;
        visibleViewCount = 1;

        addView(glSurfaceView);

        flipDuration = isVertical ? 550 : 350;

        // The detector only reports long presses; onInterceptTouchEvent and onTouchEvent feed it
        // every event.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                longPressed = true;
            }
        });
    }

    /**
     * Pauses the GL surface first, then, under a renderer operation, clears flip-backwards,
     * releases bitmaps and marks pages inactive. The loop starts at -1, so it also reaches
     * whatever the renderer returns for that index.
     */
    public final void pauseRenderer() {
        glSurfaceView.onPause();
        renderer.beginOperation("onPause");
        try {
            renderer.setFlipBackwards(false);

            renderer.releaseBitmaps();

            if (renderer.getPageCount() > 0) {
                for (int i = -1; i < renderer.getPageCount(); i++) {
                    SinglePage page = renderer.getPage(i);
                    page.setActive(false);
                }
            }
        } finally {
            renderer.endOperation();
        }
    }

    /**
     * Logs one page's state under the "flipping" tag; debugIndex is only the label the caller
     * wants printed, such as -1 for the start book end.
     */
    public final void logPage(int debugIndex, SinglePage page) {
        SinglePage previousPage = page.getPreviousPage();
        SinglePage nextPage = page.getNextPage();
        Log.i("flipping", Format.format(
                "Page %s, number %s, angle %s, runningFlip %s, isBeingTouched %s, isBookend %s, needsTexture %s, textureId %s, previous page %s, next page %s, size: %sx%s",
                debugIndex,
                page.index,
                page.getAngle(),
                page.hasPendingFlip,
                page.isActive(),
                page.isText,
                page.released,
                page.textureIds[0],
                previousPage != null ? previousPage.index : "none",
                nextPage != null ? nextPage.index : "none",
                page.getWidth(),
                page.getHeight()));
    }

    /**
     * Counterpart of pauseRenderer: it resumes the surface and allows bitmaps again. Setting
     * released makes isPageVisible accept each page, so loadPageIfVisible will supply its bitmap
     * again.
     */
    public final void resumeFlipping() {
        glSurfaceView.onResume();
        renderer.beginOperation("onResume");
        renderer.allowBitmaps();

        try {
            // re-queue Page bitmaps once context is restored
            for (int i = 0; i < renderer.getPageCount(); i++) {
                SinglePage page = renderer.getPage(i);
                page.released = true;
            }
        } finally {
            renderer.endOperation();
        }
    }

    /**
     * Posts onFlipTimeout to the main thread. It is called after each finished flip, and calls
     * within 350 ms of resumeTransition are dropped; resumeTransition posts one more call timed
     * for the end of that window.
     */
    public void flipIfIdle() {
        if (System.currentTimeMillis() < lastResumeTime + 350) {
            return;
        }

        AndroidUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onFlipTimeout();
            }
        });
    }

    /**
     * Runs on the main thread each time flipIfIdle is not suppressed.
     */
    public abstract void onFlipTimeout();

    /**
     * Start a flip that is being auto-completed by the flip manager.
     */
    public void startAutoFlip(FlipUtil.Direction direction, boolean willLoadMore, boolean clearBitmap) {
        // The operation is ended on every path, including when startFlip returns null.
        renderer.beginOperation("startAutoFlip");

        // With x and y at 0 and the auto-flip flag set, startFlip loads no bitmaps and takes the
        // renderer's page as it is. x = 0 gives a touch offset of minus half the width, for
        // example -500 for a 1000 px view, so angleOffset is -500 and angleDelta is 0.
        SinglePage page = startFlip(direction, 0, 0, true);

        if (page == null) {
            Log.w("flipping", "Cancelling auto flip, startFlip returned null. Did we auto-flip when a flip was being touched?");
            renderer.endOperation();
            return;
        }

        // Undoes the touched state that startFlip just set, since no finger drives this page.
        page.setActive(false);

        // NEXT starts just below π and moves down at -0.006, while PREVIOUS starts at 0 and moves
        // up at +0.006. These are the same speeds handleFlipTouch falls back to when a release has
        // no velocity.
        if (FlipUtil.Direction.NEXT == direction) {
            angularVelocity = -0.006f;
            page.setAngle(3.1414928f);
        } else {
            angularVelocity = 0.006f;
            page.setAngle(0.0f);
        }

        lastFlipTime = System.currentTimeMillis();

        // flipToPage passes its animated flag in as willLoadMore and its flipToNext flag as
        // clearBitmap.
        page.beginFlip(direction, clearBitmap, angularVelocity, flipDuration, willLoadMore);
        // Marked reversed so that onFlipFinished leaves the renderer's flip-backwards state alone
        // for this page.
        page.reversed = true;
        renderer.endOperation();

        glSurfaceView.requestRender();
    }

    /**
     * Defaults to true, so handleTouch looks for a new flip even while others run, unless a
     * subclass overrides this.
     */
    public boolean isFlipAllowed() {
        return true;
    }

    public abstract View getNextView();

    /**
     * Page count used for bounds in startFlip, isPageVisible, flipToLastPage and logPages.
     */
    public abstract int getNumberOfPages();

    public abstract View getPreviousView();

    public abstract View getCurrentView();

    /**
     * The counter is changed on the main thread, so the zero check and the idle notice happen
     * there. Pages not marked reversed also clear the renderer's flip-backwards state here.
     */
    public void onFlipFinished(final SinglePage page) {
        AndroidUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                int numPending = runningFlips.decrementAndGet();

                if (numPending == 0) {
                    notifyFlipsIdle();
                }
            }
        });

        if (!page.reversed) {
            renderer.setFlipBackwards(false);
        }

        flipIfIdle();
    }

    /**
     * Runs one startAutoFlip for each page between currentPageIndex and pageIndex, with
     * autoFlipAllowed false for the whole loop.
     */
    public void flipToPage(int pageIndex, boolean flipToNext) {
        if (renderer == null) {
            return;
        }

        final float transitionBaseLine = 1000;
        float animatedTime = transitionBaseLine - flipDuration;
        // (1000 - flipDuration) / flipDuration / SinglePage.FLIP_STEP, truncated; for a horizontal
        // view that is 650 / 350 / FLIP_STEP.
        int framesPerTransition = (int) (animatedTime / flipDuration / SinglePage.FLIP_STEP);

        int numPageDifference = Math.abs(pageIndex - currentPageIndex);

        autoFlipAllowed = false;

        int numReleasedPage = 0;
        for (int i = 0; i < numPageDifference; i++) {
            // A step is animated only if it is among the first framesPerTransition steps or the
            // last two, and fewer than three released pages were counted on earlier steps. For
            // example, 10 steps with framesPerTransition 2 animate at most steps 0, 1, 8 and 9.
            boolean animated = (i < framesPerTransition || i >= numPageDifference - 2) && numReleasedPage < 3;

            // Released pages at the current index are counted after this step's check, so they
            // only affect later steps.
            SinglePage nextPage = renderer.getPage(currentPageIndex);
            if (nextPage != null && nextPage.released) {
                ++numReleasedPage;
            }

            // When flipToNext is true the index is not changed here, so every step starts from the
            // same currentPageIndex; when it is false the index moves one page per step toward
            // pageIndex.
            if (currentPageIndex > pageIndex) {
                startAutoFlip(FlipUtil.Direction.PREVIOUS, animated, flipToNext);
                if (!flipToNext) {
                    --currentPageIndex;
                }
            } else {
                startAutoFlip(FlipUtil.Direction.NEXT, animated, flipToNext);
                if (!flipToNext) {
                    ++currentPageIndex;
                }
            }
        }

        autoFlipAllowed = true;
    }

    /**
     * Returns the target index, or the unchanged current index when there is no next view. The
     * destination's bitmap is loaded only if that page is released.
     */
    public int flipToLastPage() {
        int nextIndex = currentPageIndex;

        if (getNextView() != null) {
            nextIndex = getNumberOfPages() - 1;
            loadPageIfVisible(nextIndex);
            flipToPage(nextIndex, false);
        }

        return nextIndex;
    }

    /**
     * Gives a key-click haptic instead of flipping when there is no next view or a flip in the
     * other direction is still running; flips in the same direction may pile up. Both pages are
     * force-loaded because startAutoFlip, reached through flipToPage, loads none.
     */
    public void tryFlipNext() {
        View nextView = getNextView();

        if ((runningFlips.get() != 0 && flipDirection != FlipUtil.Direction.NEXT) || nextView == null) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        } else {
            loadPage(currentPageIndex, true);
            loadPage(currentPageIndex + 1, true);
            flipToPage(currentPageIndex + 1, true);
        }
    }

    /**
     * Mirror of tryFlipNext for the page before the current one.
     */
    public void tryFlipPrevious() {
        View previousView = getPreviousView();

        if ((runningFlips.get() != 0 && flipDirection != FlipUtil.Direction.PREVIOUS) || previousView == null) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        } else {
            loadPage(currentPageIndex, true);
            loadPage(currentPageIndex - 1, true);

            flipToPage(currentPageIndex - 1, true);
        }
    }

    /**
     * True when more than three flips are in flight.
     */
    public final boolean hasTooManyFlips() {
        return runningFlips.get() > 3;
    }

    /**
     * Does nothing when there is no previous view.
     */
    public void flipToFirstPage() {
        View view = getPreviousView();

        if (view != null) {
            loadPageIfVisible(0);
            flipToPage(0, false);
        }
    }

    /**
     * Called by loadPage after a bitmap has been set on a page.
     */
    public void onPageLoaded(@SuppressWarnings("UnusedParameters") int pageIndex) {
        // Do nothing by default
    }

    /**
     * Chooses the page to turn: for NEXT it is the current page, revealing the one after it, and
     * for PREVIOUS it is the page before the current one, turned back. At index 5, NEXT turns page
     * 5 toward 6 and PREVIOUS turns page 4. Returns null when the renderer has no such page, after
     * the start has already been broadcast and the angle fields reset.
     */
    public SinglePage startFlip(FlipUtil.Direction direction, float flipStartX, float flipStartY, boolean fFromAutoFlip) {
        FlipUtil.notifyFlipStarted((FlipTransitionViews) this, direction);

        final int currentId;
        final int nextId;

        switch (direction) {
            case NEXT:
                currentId = currentPageIndex;
                nextId = currentId + 1;

                isLastPage = currentId == getNumberOfPages() - 1;
                previousAngle = currentAngle = (float) Math.PI;
                angularVelocity = 0.0f;
                break;
            case PREVIOUS:
                nextId = currentPageIndex;
                currentId = nextId - 1;

                isLastPage = nextId == 0;
                previousAngle = currentAngle = 0.0f;
                angularVelocity = 0.0f;
                break;
            // The enum has only two values, but this branch is needed so that both final ids are
            // definitely assigned.
            default:
                currentId = -1;
                nextId = -1;
                break;
        }

        // A haptic click marks a drag past either end.
        if (isLastPage) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }

        SinglePage page = null;

        // Touch flips force-load both pages' bitmaps, while auto flips take the renderer's page as
        // it is.
        if (!fFromAutoFlip) {
            page = loadPage(currentId, true);
            loadPage(nextId, true);
        } else {
            page = renderer.getPage(currentId);
        }

        if (page == null) {
            return page;
        }

        renderer.setFlipBackwards(true);

        int layer = flipSerial;

        flipEnabled = false;
        int viewDimension;

        if (isVertical) {
            viewDimension = viewHeight / 2;

            // Vertical flips use the Y coordinate in place of X, so the rest of the method works
            // along one axis.
            flipStartX = flipStartY;
        } else {
            viewDimension = viewWidth / 2;
        }

        // angleOffset keeps at least half of the half-dimension in size, so handleFlipTouch never
        // divides by a tiny value, and angleDelta makes the start point map to the start angle.
        // With width 1000 and a touch at x = 600, touchOffset is 100, angleOffset 250 and
        // angleDelta -150; at x = 800 they are 300, 300 and 0.
        float touchOffset = flipStartX - viewDimension;
        touchOffset = JavaUtil.clampFloat(touchOffset, -viewDimension, viewDimension);

        if (touchOffset >= 0.0f) {
            angleOffset = Math.max(touchOffset, viewDimension / 2.0f);
        } else {
            angleOffset = Math.min(touchOffset, -viewDimension / 2.0f);
        }

        angleDelta = touchOffset - angleOffset;
        flipDirection = direction;
        lastFlipTime = System.currentTimeMillis();

        // A page already in flight is not counted twice.
        if (!page.hasPendingFlip) {
            runningFlips.incrementAndGet();
            page.hasPendingFlip = true;
        }

        // Marks the page as touched, resets its draw count and texture-dirty flag, and sets its
        // starting angle.
        page.setActive(true);
        page.drawCount = 0;
        page.layer = layer;
        page.textureDirty = false;
        page.setAngle(currentAngle);

        return page;
    }

    public abstract void onFlipStarted(FlipUtil.Direction direction);

    public void setShouldHaveFlipToRefresh(boolean flipToRefreshEnabled) {
        this.flipToRefreshEnabled = flipToRefreshEnabled;
    }

    @Override
    public boolean gatherTransparentRegion(Region region) {
        return true;
    }

    /**
     * Tells Android to delay children's pressed state, as for scrolling containers, so a drag that
     * turns into a flip does not flash a press first.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return true;
    }

    public void onFlipToRefresh() {
        // Overridden in consumer
    }

    /**
     * When false, handleTouch does not take a backward drag that has no previous view.
     */
    public void setTurnPageEnable(boolean enable) {
        turnPageEnabled = enable;
    }

    /**
     * Looks for the start of a flip and returns true once one is taken; when called from
     * onInterceptTouchEvent, that true makes this view take the gesture from its children.
     */
    public boolean handleTouch(MotionEvent event) {
        lastTouchTime = SystemClock.elapsedRealtime();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            longPressed = false;
        }

        // After a long press or a sideways cancel, nothing more is handled until the next
        // ACTION_DOWN.
        if (longPressed) {
            return false;
        }

        int action = event.getAction() & MotionEvent.ACTION_MASK;

        // No current page, or more than one pointer, means no flip.
        SinglePage currentPage = renderer.getPage(currentPageIndex);

        if (currentPage == null) {
            return false;
        }

        if (event.getPointerCount() > 1) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                touchStartX = event.getX();
                lastTouchOffset = getTouchOffset(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // scrollDistance is positive when the finger moves toward the start edge (left or
                // up), which starts a NEXT flip. With a touch slop of 16, a finger that goes down
                // at x = 500 and moves to x = 480 gives 20 and starts NEXT; sideways motion over
                // 48 that beats the along-axis motion cancels instead.
                if (isFlipAllowed() || runningFlips.get() == 0) {
                    float flipDistance;
                    float scrollDistance;

                    if (isVertical) {
                        scrollDistance = touchStartY - event.getY();
                        flipDistance = Math.abs(touchStartX - event.getX());
                    } else {
                        scrollDistance = touchStartX - event.getX();
                        flipDistance = Math.abs(touchStartY - event.getY());
                    }

                    // cancel when the touch moved sideways beyond the cancel distance, further than along the flip axis
                    if (flipDistance > getCancelDistance() && flipDistance > Math.abs(scrollDistance)) {
                        longPressed = true;
                        break;
                    }

                    if (scrollDistance > touchSlop) {
                        getNextView();

                        if (startFlipAt(FlipUtil.Direction.NEXT, event.getX(), event.getY()) != null) {
                            handleFlipTouch(event);
                        }
                        return true;
                    } else if (scrollDistance < -touchSlop) {
                        View previous = getPreviousView();

                        // Always engage a flip if there's bounce back but no previous page
                        if (previous == null && !turnPageEnabled) {
                            return false;
                        }

                        if (startFlipAt(FlipUtil.Direction.PREVIOUS, event.getX(), event.getY()) != null) {
                            handleFlipTouch(event);
                        }
                        return true;
                    }

                    // Kept current while the drag is under the slop, so handleFlipTouch's first
                    // comparison is against a recent offset.
                    lastTouchOffset = getTouchOffset(event);
                }

                break;
        }

        return false;
    }

    /**
     * Three times the touch slop.
     */
    public int getCancelDistance() {
        return touchSlop * 3;
    }

    /**
     * Logs the start book end labelled -1, then each page, then the end book end labelled with the
     * renderer's page count.
     */
    public void logPages() {
        logPage(-1, renderer.getStartBookEndPage());

        for (int i = 0; i < getNumberOfPages(); i++) {
            SinglePage page = renderer.getPage(i);
            logPage(i, page);
        }

        logPage(renderer.getPageCount(), renderer.getEndBookEndPage());
    }

    /**
     * Sets a bitmap only on non-text pages that are visible or forced; a null bitmap leaves the
     * page as it was and skips onPageLoaded. Returns the renderer's page either way, or null if it
     * has none.
     */
    public SinglePage loadPage(int index, boolean forceLoad) {
        SinglePage page = renderer.getPage(index);

        if (page != null && !page.isText && (isPageVisible(page, index) || forceLoad)) {
            FlippingBitmap bitmap = getPageBitmap(index);
            if (bitmap != null) {
                page.setBitmap(bitmap);
                onPageLoaded(index);
            }
        }

        return page;
    }

    /**
     * Returns the appropriate bitmap for the page at the specified index in renderer.
     *
     * @param pageIndex the index of the page in the renderer
     * @return a bitmap of the page, or null if there is no page at the specified index
     */
    public abstract FlippingBitmap getPageBitmap(int pageIndex);

    /**
     * True only for an index from 0 to getNumberOfPages() - 1 whose page is flagged released, a
     * flag that resumeFlipping sets.
     */
    public boolean isPageVisible(SinglePage page, int index) {
        return index >= 0 && index < getNumberOfPages() && page.released;
    }

    public SinglePage loadPageIfVisible(int index) {
        return loadPage(index, false);
    }

    /**
     * Sets flipEnabled to true, so onTouchEvent goes back to handleTouch.
     */
    public void enableTouch(boolean enabled) {
        flipEnabled = true;
    }

    /**
     * Turns a touch event into a page angle for the flip that startFlip began, then hands the page
     * over on release.
     */
    public void handleFlipTouch(MotionEvent event) {
        renderer.beginOperation("onTouchEvent");

        SinglePage page;

        // NEXT turns the current page and PREVIOUS the one before it, matching startFlip's choice.
        try {
            if (flipDirection == FlipUtil.Direction.NEXT) {
                page = renderer.getPage(currentPageIndex);
            } else {
                page = renderer.getPage(currentPageIndex - 1);
            }
        } finally {
            renderer.endOperation();
        }

        if (page == null) {
            Log.w("Flipping", "No valid page in onTouchEvent, this is probably a bug.");
            return;
        }

        float angle = 0.0f;
        boolean offsetSame = false;

        if (event.getAction() == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_MOVE == event.getAction() || MotionEvent.ACTION_UP == event.getAction()) {
            page.setActive(true);
            float touchOffset = getTouchOffset(event);
            offsetSame = lastTouchOffset == touchOffset;

            // Maps the finger offset to an angle through acos. With width 1000, a NEXT flip
            // started at x = 800 (angleOffset 300, angleDelta 0) gives a ratio of -1 and angle π
            // at x = 800, 0 and π/2 at x = 500, and 1 and 0 at x = 200 and beyond, because of the
            // clamp.
            if (!offsetSame) {
                lastTouchOffset = touchOffset;

                float flipOffset = angleOffset - touchOffset + angleDelta;
                float angleRange = Math.abs(angleOffset);

                if (flipDirection == FlipUtil.Direction.NEXT) {
                    angleRange = -angleRange;
                }

                angleRange += flipOffset;
                angleRange = angleRange / Math.abs(angleOffset);
                angleRange = JavaUtil.clampFloat(angleRange, -1.0f, 1.0f);

                angle = (float) Math.acos(angleRange);
            }
        }

        // The new velocity is the angle change plus the old velocity divided by 3.8; for example,
        // a change of 0.1 after a velocity of 0.38 gives 0.2.
        if (!offsetSame && (MotionEvent.ACTION_MOVE == event.getAction() || MotionEvent.ACTION_UP == event.getAction())) {
            float angularVelocityDelta = angle - previousAngle;
            angularVelocity = angularVelocityDelta + (angularVelocity / 3.8f);

            if (isLastPage) {
                // damp the motion when flipping past the last page
                float angleFactor;
                // The factor grows as the page moves away from rest: for PREVIOUS it is 1 at angle
                // 0 and rises by 1.1 per radian, and for NEXT it is about 1.31 at π and rises as
                // the angle falls.
                if (flipDirection == FlipUtil.Direction.PREVIOUS) {
                    angleFactor = 1.0f + 1.1f * currentAngle;
                } else {
                    angleFactor = (float) (4.455751918948772 - currentAngle);
                }

                angularVelocity /= angleFactor;
            }

            currentAngle += angularVelocity;

            // Past an end, NEXT keeps the angle at or above about 1.75 rad and PREVIOUS at or
            // below about 1.43 rad, so the page never turns fully.
            if (isLastPage) {
                if (flipDirection == FlipUtil.Direction.NEXT) {
                    currentAngle = (float) Math.max(currentAngle, 1.7453292519943295);
                } else {
                    currentAngle = (float) Math.min(currentAngle, 1.427996660722633);
                }
            }

            page.setAngle(currentAngle);
            // Stores the raw acos angle, not the damped one.
            previousAngle = angle;
        }

        if (longPressed || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // the touch is over: let the page finish the flip on its own
            if (isLastPage) {
                // Past an end, the release velocity is fixed to point back toward the start angle,
                // and the book-end thresholds decide whether load-more or refresh fires.
                if (flipDirection == FlipUtil.Direction.NEXT) {
                    angularVelocity = 0.1f;

                    if (renderer.getEndBookEndPage().visible && currentAngle < TextPageLoadMore.flipThreshold) {
                        onLoadMore();
                    }
                } else {
                    angularVelocity = -0.1f;

                    if (flipToRefreshEnabled && currentAngle > TextPageRefresh.flipThreshold) {
                        onFlipToRefresh();
                    }
                }
            }

            // A release with no motion still gets a small push in the flip direction.
            if (angularVelocity == 0.0f && !isLastPage) {
                angularVelocity = flipDirection == FlipUtil.Direction.NEXT ? -0.006f : 0.006f;
            }

            // The page now animates on its own; requestRender is needed because the surface draws
            // only when dirty.
            page.startFlip(flipDirection, true, angularVelocity);
            page.setActive(false);
            glSurfaceView.requestRender();
        }
    }

    /**
     * Signed distance from the centre along the flip axis: with width 1000, a touch at x = 800
     * gives 300. The half is an integer, so a width of 1001 uses 500.
     */
    public float getTouchOffset(MotionEvent event) {
        int viewDimension;
        float touchOffset;

        if (isVertical) {
            viewDimension = viewHeight / 2;
            touchOffset = event.getY();
        } else {
            viewDimension = viewWidth / 2;
            touchOffset = event.getX();
        }

        return touchOffset - viewDimension;
    }

    public void onLoadMore() {
        // raises the load-more event
        onFlipNextToLoadMore();
    }

    /**
     * The user flipped past the last page to ask for more; subclasses pass the event on.
     */
    public void onFlipNextToLoadMore() {
    }

    /**
     * Runs on the main thread once no flip is running any more.
     */
    public void onFlipsIdle() {
    }

    /**
     * Whether the flip views sit under a toolbar.
     */
    public boolean hasToolbar() {
        return true;
    }

    public abstract void onFlipWillComplete(FlipUtil.Direction direction);

    /**
     * Called from the constructor to size the renderer's texture count.
     */
    public int getDesiredNumberOfTextures() {
        return 4;
    }

    public boolean isVertical() {
        return isVertical;
    }

    public SinglePage startFlipAt(FlipUtil.Direction direction, float x, float y) {
        return startFlip(direction, x, y, false);
    }

    public int getCurrentViewIndex() {
        return currentPageIndex;
    }

    /**
     * Pauses only the GL surface, without releasing bitmaps or clearing pages as pauseRenderer
     * does.
     */
    public void pauseRenderer_() {
        glSurfaceView.onPause();
    }

    /**
     * paused also stops onLayout from telling the renderer about size changes.
     */
    public void pauseTransition() {
        paused = true;
        pauseRenderer();
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * lastResumeTime is set before the delayed call is posted, so flipIfIdle calls in the next 350
     * ms are dropped and the posted one is timed for the end of that window.
     */
    public void resumeTransition() {
        paused = false;
        lastResumeTime = System.currentTimeMillis();
        resumeFlipping();
        AndroidUtil.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flipIfIdle();
            }
        }, 350);
    }

    /**
     * Runs the subclass hook first, then the global observers and bus.
     */
    public void notifyFlipsIdle() {
        onFlipsIdle();
        FlipUtil.notifyFlipsIdle((FlipTransitionViews) this);
    }

    public long getLastFlipTime() {
        return lastFlipTime;
    }

    /**
     * Only the GL surface is positioned, filling the view, and FrameLayout's own child layout is
     * not run. viewWidth and viewHeight feed startFlip and getTouchOffset.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            int width = r - l;
            int height = b - t;
            glSurfaceView.layout(0, 0, width, height);

            viewWidth = width;
            viewHeight = height;
        }

        if (!paused && changed) {
            renderer.setSizeChanged();
        }
    }

    /**
     * Every event passes through the long-press detector here; once handleTouch returns true,
     * Android sends the rest of the gesture to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(@NonNull MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return handleTouch(event);
    }

    /**
     * Before a flip starts, or after a long press, events go to handleTouch, and returning false
     * after a long press gives the gesture up. Once startFlip has cleared flipEnabled, events go
     * to handleFlipTouch.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        gestureDetector.onTouchEvent(event);

        if (longPressed || flipEnabled) {
            if (!handleTouch(event)) {
                if (longPressed) {
                    return false;
                }
            }
        } else {
            handleFlipTouch(event);
        }

        return true;
    }

    public int getRunningFlips() {
        return runningFlips.get();
    }

    public OpenGLTransitionRenderer getRenderer() {
        return renderer;
    }
}
