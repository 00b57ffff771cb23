/*
 * Draws a page-flip transition with OpenGL ES 1.x. The GL thread calls onDrawFrame, which advances
 * each flipping page's angle from its progress, sorts and paints the moving pages, then animates
 * paired tile flips and an optional reordering page on top. Other threads change page lists, tile
 * flips and textures only between beginOperation and endOperation. These form a reentrant lock
 * built from a one-permit semaphore, a depth counter and the owning thread. allPages holds the
 * start bookend, the regular pages in order, then the end bookend, so a regular page's list
 * position is its index plus one.
 */
package flipboard.app.flipping;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;

import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.JavaUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLTransitionRenderer implements GLSurfaceView.Renderer {
    /**
     * Minimum angle, in radians, between a page and the page before it for the page to be drawn;
     * also how far from flat a tile half must be before it is drawn.
     */
    public static float flipAngleThreshold = (float) Math.PI / 20.0f;

    public   final Interpolator           flipInterpolator;
    public   final Interpolator           tileInterpolator;
    /**
     * lockReason, lockRequestTime and lockAcquiredTime are written on each outer acquisition and
     * describe the current holder.
     */
    public     String                   lockReason;
    public     final GLSurfaceView       glSurfaceView;
    /**
     * Pages dropped as the reordering page; their textures are deleted, not pooled, at the start
     * of the next frame.
     */
    public         final List<SinglePage>    retiredPages           = new ArrayList<>(4);
    public             final FlipTransitionBase transition;
    /**
     * One permit, non-fair; held by one thread at a time for a whole outer
     * beginOperation/endOperation span, and by the GL thread for each frame.
     */
    public         final Semaphore           renderLock             = new Semaphore(1, false);
    public     long                      lockRequestTime;
    public     long                      lockAcquiredTime;
    /**
     * Thread owning renderLock, or null when it is free; nested calls from this thread only change
     * lockDepth.
     */
    public     Thread                    renderThread;

    public     final boolean             forward;
    /**
     * Regular pages only, indexed from 0; every entry is also in allPages one slot later.
     */
    public      final ArrayList<SinglePage> regularPages           = new ArrayList<>();
    /**
     * Read in pairs (i, i+1) from the end by onDrawFrame; only the first tile of each pair has its
     * angle set there.
     */
    public     final ArrayList<TileFlip>   tileFlips              = new ArrayList<>();
    public     TextPageRefresh           startBookEndPage;
    public     TextPageLoadMore          endBookEndPage;
    /**
     * Filled from any thread under its own monitor; onDrawFrame moves the contents into
     * runnablesOnRender, which is only touched while that same monitor is held.
     */
    public     final List<Runnable>      pendingRunnables       = new ArrayList<>();
    public     final List<Runnable>      runnablesOnRender      = new ArrayList<>();
    /**
     * Cap on pooled textures when a caller asks to pool; it stays zero until setMaxTextureCount is
     * called, and at zero nothing is pooled while gl is non-null.
     */
    public     int                       maxTextureCount;
    public     final Drawable            frontDrawable;
    public     final Drawable            backDrawable;
    public    Rect                      frontBounds;
    public   Rect                      backBounds;
    /**
     * Drawn last each frame above everything else, with blending and no depth test.
     */
    public     SinglePage                reorderingPage;

    // the distance between the camera and the x-y (0,0,0) plane
    public     float                     cameraDistance;
    /**
     * Front and back drawable textures, generated in onSurfaceCreated.
     */
    public     int[]                     textureIds   = new int[2];
    /**
     * Z scale applied to the model-view each frame, set per direction in onSurfaceCreated.
     */
    public     float                     depthScale;
    /**
     * Set by setSizeChanged and reset after the next frame, which deletes every page texture
     * instead of pooling it.
     */
    public     boolean                   sizeChanged;
    public     boolean                   nonPowerOfTwoSupported;
    /**
     * Fraction of the back texture that the back bitmap fills; (1,1) when npot textures are
     * supported.
     */
    public     PointF                    textureScale;

    /**
     * The start bookend carries index -1, so every entry's position equals its index plus one.
     */
    public final ArrayList<SinglePage> allPages         = new ArrayList<>();
    /**
     * Scratch list, filled and cleared within each frame.
     */
    public final ArrayList<SinglePage> pagesToDraw      = new ArrayList<>();
    /**
     * Orders pages for painting. Pages are first put in index order, and the result is negated
     * when they had to be swapped, so compare(a,b) and compare(b,a) stay opposite. A lower page
     * whose angle is at least PI/2 sorts after the higher one, so it is painted last; below PI/2
     * it sorts first and the higher page is painted over it.
     */
    public final Comparator<SinglePage>    pageComparator = new Comparator<SinglePage>() {
        public SinglePage lastSwapped;

        @Override
        public int compare(@NonNull SinglePage leftPage, @NonNull SinglePage rightPage) {
            int factor = 1;
            if (rightPage.index < leftPage.index) {
                lastSwapped = leftPage;
                factor = -1;
                SinglePage temp = leftPage;
                leftPage = rightPage;
                rightPage = temp;
            }

            // Example: index 2 at angle 1.0 against index 3 at 0.5 gives -1, so page 2 paints
            // first; with page 2 at 2.0 the result is 1 and page 3 paints first. Equal angles put
            // the lower index after the higher one.
            if (leftPage.angle != rightPage.angle) {
                factor *= leftPage.angle < Math.PI / 2.0 ? -1 : 1;
            } else {
                factor *= 1;
            }

            return factor;
        }
    };
    /**
     * Nesting depth of the current holder; the permit is released when it drops back to zero.
     */
    public AtomicInteger lockDepth       = new AtomicInteger();
    /**
     * Set by releaseBitmaps before it takes the lock, cleared by allowBitmaps.
     */
    public boolean       noBitmaps;
    /**
     * Textures kept for reuse, matched by exact width and height in takeTexture.
     */
    public List<Texture> texturePool     = new ArrayList<>();
    /**
     * Read once at the start of each frame; when true, reversed pages stay pending at full
     * progress and the last painted page is redrawn on frames with nothing else to draw.
     */
    public boolean       flipBackwards;
    /**
     * Topmost page painted in the most recent frame that drew pages.
     */
    public SinglePage    lastSortedPage;

    public OpenGLTransitionRenderer(FlipTransitionBase transition, Context context, boolean forward, Drawable front, Drawable back) {
        this.forward = forward;

        frontDrawable = front;
        backDrawable = back;

        this.glSurfaceView = transition.glSurfaceView;
        this.transition = transition;
        // DecelerateInterpolator computes 1-(1-t)^(2f): at t=0.5 the forward factor 1.6 gives
        // about 0.89 and the backward factor 0.6 about 0.56, so forward flips ease out harder.
        if (forward) {
            flipInterpolator = new DecelerateInterpolator(1.6f);
        } else {
            flipInterpolator = new DecelerateInterpolator(0.6f);
        }
        tileInterpolator = new TileBounceInterpolator();

        // Bounds use the drawables' intrinsic sizes; backBounds later sets the back texture's
        // scale.
        frontBounds = new Rect(0, 0, front.getIntrinsicWidth(), front.getIntrinsicHeight());
        backBounds = new Rect(0, 0, back.getIntrinsicWidth(), back.getIntrinsicHeight());
    }

    /**
     * The owning thread only bumps the depth; any other thread blocks, without reacting to
     * interrupts, until the permit is free, then records itself as owner. Each call must be paired
     * with endOperation on the same thread.
     */
    public void beginOperation(String reason) {
        Thread currentThread = Thread.currentThread();
        if (currentThread == renderThread) {
            lockDepth.incrementAndGet();
            return;
        }

        long start = System.currentTimeMillis();
        renderLock.acquireUninterruptibly();
        this.lockRequestTime = start;
        this.lockAcquiredTime = System.currentTimeMillis();
        this.lockReason = reason;
        this.renderThread = currentThread;
        lockDepth.incrementAndGet();
    }

    public void setFlipBackwards(boolean flipBackwards) {
        this.flipBackwards = flipBackwards;
    }

    public void addPage(SinglePage page, int insertIndex) {
        beginOperation("addPage");
        try {
            // Both bookends must already be in allPages, so the offset of one and the trailing end
            // slot hold.
            if (startBookEndPage == null || endBookEndPage == null) {
                throw new RuntimeException("Set start and end bookend pages before adding regular pages");
            }
            // allPages starts with the start bookend page
            int firstPageIndex = 1;

            // Shift the index of every entry at or after the insert point, end bookend included.
            // Example: with [start, A0, B1, end], inserting at 1 bumps B to 2 and raises end's
            // index, and the page lands at allPages position 2.
            for (int i = insertIndex + firstPageIndex; i < allPages.size(); i++) {
                allPages.get(i).index++;
            }

            page.index = insertIndex;

            regularPages.add(insertIndex, page);
            allPages.add(insertIndex + firstPageIndex, page);
        } finally {
            endOperation();
        }
    }

    /**
     * Null is rejected before locking; each accepted tile counts one started animation, matched
     * later by one ended call when it is dropped.
     */
    public void addTile(TileFlip tile) {
        if (tile == null) {
            throw new IllegalArgumentException("Null TileFlips are not allowed");
        }

        beginOperation("add tile");

        try {
            FlipUtil.onAnimationStarted();
            tileFlips.add(tile);
        } finally {
            endOperation();
        }
    }

    /**
     * Adds one tile of a tile flip; tiles come in pairs (the incoming tile, then the outgoing one).
     */
    public void addFlip(TileFlip tile) {
        addTile(tile);
    }

    public final void clearTexturePool() {
        if (texturePool.size() > 0) {
            for (Texture t : texturePool) {
                int textureId = t.textureId;
            }
            texturePool.clear();
        }
    }

    /**
     * Scans from the newest entry and removes the first texture of exactly width by height,
     * returning its id, or 0 when none matches. It does not take renderLock itself.
     */
    public int takeTexture(int width, int height) {
        int result = 0;
        int index = texturePool.size();
        while (--index >= 0) {
            Texture t = texturePool.get(index);
            if (t.width == width && t.height == height) {
                texturePool.remove(index);
                result = t.textureId;
                break;
            }
        }

        return result;
    }

    /**
     * Queues the reordering page for texture deletion on the next frame and asks for that frame;
     * does nothing when none is set.
     */
    public void removeReorderingTile() {
        beginOperation("removeReorderingTile");
        try {
            if (reorderingPage != null) {
                retiredPages.add(reorderingPage);
                reorderingPage = null;
                glSurfaceView.requestRender();
            }
        } finally {
            endOperation();
        }
    }

    /**
     * Maps -1 to the start bookend and getPageCount() to the end bookend, the indices around
     * regular pages 0..count-1; any other out-of-range index gives null.
     */
    public SinglePage getPage(int index) {
        if (index >= 0 && index < regularPages.size()) {
            return regularPages.get(index);
        } else if (index == -1) {
            return startBookEndPage;
        } else if (index == regularPages.size()) {
            return endBookEndPage;
        } else {
            return null;
        }
    }

    public void releaseBitmaps() {
        // Set before taking the lock, so it changes even while another thread holds it.
        noBitmaps = true;

        beginOperation("noBitmaps");
        try {
            if (!tileFlips.isEmpty()) {
                // Reports all tile animations as ended in one call before dropping them.
                FlipUtil.onAnimationsEnded(tileFlips.size());
                tileFlips.clear();
            }

            for (SinglePage page : allPages) {
                page.releaseBitmap();
                // invalidate the texture id
                page.textureIds[0] = 0;
            }

            clearTexturePool();
        } finally {
            endOperation();
        }
    }

    /**
     * Throws unless called on the owning thread; the permit is released only when the outermost
     * call ends.
     */
    public void endOperation() {
        Thread thread = Thread.currentThread();
        if (thread != renderThread) {
            throw new RuntimeException("wrong thread!");
        }
        int depth = lockDepth.decrementAndGet();
        if (depth == 0) {
            renderThread = null;
            renderLock.release();
        }
    }

    public void removePage(int index) {
        beginOperation("removePage");
        try {
            // Throws IndexOutOfBoundsException for an index outside regularPages, before anything
            // is changed.
            SinglePage page = regularPages.remove(index);
            // A page removed mid-flip gets the same callbacks, in the same order, that onDrawFrame
            // sends at full progress.
            if (page.hasPendingFlip) {
                if (page.reversed) {
                    transition.onFlipWillComplete(page.direction);
                }
                transition.onFlipFinished(page);
            }
            // With no GL context, recyclePageTextures always pools the texture rather than
            // deleting it.
            recyclePageTextures(null, page, true);
            // allPages starts with the start bookend page
            int allPagesIndex = index + 1;
            allPages.remove(allPagesIndex);
            // Close the gap: later entries, end bookend included, drop their index by one.
            for (int i = allPagesIndex; i < allPages.size(); i++) {
                allPages.get(i).index--;
            }
        } finally {
            endOperation();
        }
    }

    /**
     * Does not request a render; the runnable waits until frames are drawn.
     */
    public void postToRender(Runnable runnable) {
        synchronized (pendingRunnables) {
            pendingRunnables.add(runnable);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Held for the whole frame so page lists cannot change mid-draw.
        beginOperation("onDrawFrame");
        boolean shouldRender = false;

        // Snapshot so the whole frame uses one value.
        boolean backwards = flipBackwards;
        try {
            // Any tile flip keeps frames coming.
            shouldRender = !tileFlips.isEmpty();

            // After a resize every page texture is deleted; otherwise pages with content return
            // theirs to the pool, up to maxTextureCount, and the rest are deleted.
            for (int i = allPages.size(); --i >= 0; ) {
                SinglePage page = allPages.get(i);
                if (sizeChanged) {
                    recyclePageTextures(gl, page, false);
                } else if (page.hasContent) {
                    recyclePageTextures(gl, page, true);
                }
            }
            // Retired pages always lose their textures outright.
            if (retiredPages.size() > 0) {
                for (int i = retiredPages.size(); --i >= 0; ) {
                    SinglePage retired = retiredPages.get(i);
                    recyclePageTextures(gl, retired, false);
                }
                retiredPages.clear();
            }
            gl.glClearColor(0f, 0f, 0f, 0f);

            // set up perspective to render the pages
            gl.glLoadIdentity();
            // cameraDistance is negative, so this pushes the pages away from the eye; the z scale
            // then flattens how far a flipping page swings toward the camera.
            gl.glTranslatef(0, 0, cameraDistance);
            gl.glScalef(1f, 1f, depthScale);

            int drawnPageCount = 0;
            for (int i = 0, size = allPages.size(); i < size; i++) {
                SinglePage page = allPages.get(i);

                if (page.hasBitmap()) {
                    page.uploadTexture(gl);
                }

                float progress;
                // Only pages with a pending flip that are not active are animated here; others
                // keep their current angle and count as progress 0.
                if (page.hasPendingFlip && !page.isActive()) {
                    progress = page.getProgress();
                    float interpolatedProgress = flipInterpolator.getInterpolation(progress);
                    // Angle = end + (target - end) * interpolated progress. Example: end 0, target
                    // PI, forward progress 0.5 gives about 0.89*PI, roughly 2.80 radians.
                    float progressAngle = (page.getTargetAngle() - page.getEndAngle()) * interpolatedProgress;
                    float progressedAngle = page.getEndAngle() + progressAngle;

                    // snap angles close to the ends to exactly 0 or PI
                    if (progressedAngle < 0.001f && (page.direction == FlipUtil.Direction.NEXT || !page.reversed)) {
                        progressedAngle = 0f;
                    } else if (progressedAngle >= Math.PI - 0.001f && (page.direction == FlipUtil.Direction.PREVIOUS || !page.reversed)) {
                        progressedAngle = (float) Math.PI;
                    }

                    page.setAngle(progressedAngle);
                    shouldRender = true;
                    // Completion fires on the frame where progress reaches exactly 1, with
                    // onFlipWillComplete first for reversed pages; when flipping backwards a
                    // reversed page stays pending and keeps drawing.
                    if (progress == 1f && !(backwards && page.reversed)) {
                        page.hasPendingFlip = false;
                        if (page.reversed) {
                            transition.onFlipWillComplete(page.direction);
                        }
                        transition.onFlipFinished(page);
                    }
                } else {
                    progress = 0f;
                }

                // skip pages whose angle barely differs from the previous page
                boolean skip;
                // The first entry is compared with a flat angle of 0. Example: with the threshold
                // PI/20 (about 0.157), a page at 1.0 after one at 0.9 is skipped because it nearly
                // coincides with it.
                if (i == 0) {
                    skip = page.getAngle() < flipAngleThreshold;
                } else {
                    SinglePage prevPage = allPages.get(i - 1);
                    skip = page.getAngle() - prevPage.getAngle() < flipAngleThreshold;
                }

                // Only moving pages and the page directly after one are drawn; a page mid-flip
                // keeps frames coming.
                if (!skip && (page.hasPendingFlip || i > 0 && allPages.get(i - 1).hasPendingFlip)) {
                    shouldRender |= progress > 0f && progress < 1f;
                    pagesToDraw.add(page);
                    drawnPageCount++;
                }
            }

            // The color buffer is kept when flipping backwards with a remembered page, so that
            // page can be redrawn alone below.
            if (pagesToDraw.isEmpty() && !(backwards && lastSortedPage != null)) {
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            } else {
                gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
            }

            if (!pagesToDraw.isEmpty()) {
                // Sorted so the page that must appear on top is painted last.
                Collections.sort(pagesToDraw, pageComparator);

                for (int i = 0, size = pagesToDraw.size(); i < size; i++) {
                    SinglePage page = pagesToDraw.get(i);
                    page.drawPage(gl);
                }

                // Remember the topmost page for backwards frames that draw nothing else.
                lastSortedPage = pagesToDraw.get(pagesToDraw.size() - 1);

                pagesToDraw.clear();
            } else if (backwards) {
                // Placeholder pages are not redrawn.
                if (lastSortedPage != null && !lastSortedPage.placeholder) {
                    lastSortedPage.drawPage(gl);
                }
            }

            // The resize pass applies to this one frame only.
            sizeChanged = false;

            // Any page drawn this frame cancels all tile flips: their textures are deleted and the
            // main thread is told how many animations ended.
            if (drawnPageCount > 0) {
                for (int i = tileFlips.size(); --i >= 0; ) {
                    recyclePageTextures(gl, tileFlips.get(i), false);
                }
                // Count captured before clear because the runnable runs later on the main thread.
                final int leftCount = tileFlips.size();
                AndroidUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        FlipUtil.onAnimationsEnded(leftCount);
                    }
                });
                tileFlips.clear();
            }

            // Walks pairs from the end so removing a pair leaves the earlier indices valid.
            for (int i = tileFlips.size() - 2; i >= 0; i -= 2) {
                final TileFlip p1 = tileFlips.get(i);
                final TileFlip p2 = tileFlips.get(i + 1);

                float progress = p1.getProgress();
                // The tile interpolator's output is scaled to an angle up to PI below; only p1's
                // angle is set.
                float progressedAngle = tileInterpolator.getInterpolation(progress);

                boolean isActive = true;
                // A pair ends once progress reaches 1 and it is unflipped or released, or when its
                // container is missing or hidden.
                if (progress >= 1 && (!p1.flipped.booleanValue() || p1.released)) {
                    isActive = false;
                } else if (p1.container == null || !p1.container.isVisible()) {
                    isActive = false;
                }

                if (isActive) {
                    p1.setAngle((float) Math.PI * progressedAngle);
                } else {
                    recyclePageTextures(gl, p1, false);
                    recyclePageTextures(gl, p2, false);
                    // Remove i+1 before i so the second index still points at the partner.
                    tileFlips.remove(i + 1);
                    tileFlips.remove(i);
                    // Two ended calls, one per tile, balancing the started call addTile made for
                    // each.
                    AndroidUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            FlipUtil.onAnimationEnded();
                            FlipUtil.onAnimationEnded();
                        }
                    });
                }
            }

            // Second pass draws the pairs that survived, uploading any pending bitmaps first.
            for (int i = tileFlips.size() - 2; i >= 0; i -= 2) {
                SinglePage p1 = tileFlips.get(i + 0);
                SinglePage p2 = tileFlips.get(i + 1);

                if (p1.hasBitmap()) {
                    p1.uploadTexture(gl);
                }

                if (p2.hasBitmap()) {
                    p2.uploadTexture(gl);
                }

                // first half of flip, p1 is above p2
                if (p1.angle < Math.PI / 2) {
                    // p1 is skipped while it is within the threshold of flat at 0.
                    if (p1.getAngle() > flipAngleThreshold) {
                        p1.drawPage(gl);
                    }
                    p2.drawPage(gl);
                // second half of flip, p1 is below p2
                } else {
                    // p2 is skipped once p1 is within the threshold of PI.
                    if (p1.getAngle() < Math.PI - flipAngleThreshold) {
                        p2.drawPage(gl);
                    }
                    p1.drawPage(gl);
                }
            }

            if (reorderingPage != null) {
                if (reorderingPage.hasBitmap()) {
                    reorderingPage.uploadTexture(gl);
                }

                // Depth test off so the page overlays everything; blending uses the function set
                // in onSurfaceCreated. Both states are restored afterwards because the other draws
                // run with depth testing on.
                gl.glDisable(GL10.GL_DEPTH_TEST);
                gl.glEnable(GL10.GL_BLEND);

                reorderingPage.drawPage(gl);

                gl.glDisable(GL10.GL_BLEND);
                gl.glEnable(GL10.GL_DEPTH_TEST);
            }

            // One more frame is requested while anything is still moving.
            if (shouldRender) {
                glSurfaceView.requestRender();
            }

            // Only one error flag is read and logged per frame.
            int error = gl.glGetError();
            if (error != GL10.GL_NO_ERROR) {
                if (error == GL10.GL_OUT_OF_MEMORY) {
                    Log.w("OpenGL", "OpenGL is out of memory, that's bad");
                } else if (error == GL10.GL_INVALID_OPERATION) {
                    Log.w("OpenGL", "OpenGL says invalid operation");
                } else if (error == GL10.GL_INVALID_VALUE) {
                    Log.w("OpenGL", "OpenGL says invalid value");
                } else if (error == GL10.GL_INVALID_ENUM) {
                    Log.w("OpenGL", "OpenGL says invalid enum");
                } else if (error == GL10.GL_STACK_OVERFLOW) {
                    Log.w("OpenGL", "OpenGL says stack overflow");
                } else if (error == GL10.GL_STACK_UNDERFLOW) {
                    Log.w("OpenGL", "OpenGL says stack underflow");
                }
            }

            // Runnables picked up last frame go to the main thread now, and newly posted ones wait
            // for the next frame, which is requested here. Example: a runnable posted during frame
            // N is moved at the end of frame N and dispatched at the end of frame N+1.
            synchronized (pendingRunnables) {
                for (Runnable runnable : runnablesOnRender) {
                    AndroidUtil.runOnMainThread(runnable);
                }
                runnablesOnRender.clear();
                if (!pendingRunnables.isEmpty()) {
                    runnablesOnRender.addAll(pendingRunnables);
                    pendingRunnables.clear();
                    glSurfaceView.requestRender();
                }
            }
        } finally {
            endOperation();
        }
    }

    /**
     * Replaces any existing end bookend and appends the new one, so it stays last while regular
     * pages are inserted before it.
     */
    public void setEndBookEndPage(TextPageLoadMore endBookEndPage) {
        beginOperation("setEndBookEndPage");
        try {
            if (this.endBookEndPage != null) {
                allPages.remove(this.endBookEndPage);
            }
            this.endBookEndPage = endBookEndPage;
            allPages.add(endBookEndPage);
            // Text pages have their texture invalidated by recyclePageTextures even when they hold
            // no texture id.
            endBookEndPage.isText = true;
        } finally {
            endOperation();
        }
    }

    /**
     * Any previous reordering page is retired first; the nested removeReorderingTile reuses this
     * thread's lock.
     */
    public void setReorderingTile(SinglePage reorderingTile) {
        beginOperation("setReorderingTile");
        try {
            // clear previous tile
            if (this.reorderingPage != null) {
                removeReorderingTile();
            }

            this.reorderingPage = reorderingTile;
            glSurfaceView.requestRender();
        } finally {
            endOperation();
        }
    }

    /**
     * Takes effect on the next frame.
     */
    public void setSizeChanged() {
        beginOperation("setSizeChanged");
        try {
            sizeChanged = true;
        } finally {
            endOperation();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glClearColor(0f, 0f, 0f, 0f);

        // make adjustments for screen ratio
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Negative distance proportional to height: half the height scaled by a fixed ratio of two
        // sines; it is also used for the frustum planes below.
        cameraDistance = (float) (height / -2f / Math.sin(0.39269906282424927) * Math.sin(1.1780972480773926));
        GLU.gluPerspective(gl, 45.0f, (float) width / (float) height, -cameraDistance - (height / 2f) - 0.1f, -cameraDistance + 0.1f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glEnable(GL10.GL_CULL_FACE);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The extension string decides whether the back bitmap is uploaded as is or padded.
        nonPowerOfTwoSupported = gl.glGetString(GL10.GL_EXTENSIONS).contains("GL_OES_texture_npot");
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glClearDepthf(1f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

        // Frees textures from an earlier surface before both are generated again into the same
        // array slots.
        gl.glDeleteTextures(2, textureIds, 0);

        // front texture
        gl.glGenTextures(1, textureIds, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        // Both drawables must be BitmapDrawable, or these casts throw ClassCastException.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, ((BitmapDrawable) frontDrawable).getBitmap(), 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);

        // back texture, padded to power-of-two sizes when npot textures are unsupported
        gl.glGenTextures(1, textureIds, 1);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[1]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        Bitmap bitmap = ((BitmapDrawable) backDrawable).getBitmap();
        if (nonPowerOfTwoSupported) {
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            textureScale = new PointF(1f, 1f);
        } else {
            // Example: if the bitmap is 300x200 with matching bounds and the sizes round up to
            // 512x256, the scale is about 0.59 by 0.78.
            int textureWidth = JavaUtil.nextPowerOfTwo(bitmap.getWidth());
            int textureHeight = JavaUtil.nextPowerOfTwo(bitmap.getHeight());
            // Allocates an empty texture of the padded size, then copies the bitmap into its
            // top-left corner.
            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, textureWidth, textureHeight, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
            GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            textureScale = new PointF((float) backBounds.width() / textureWidth, (float) backBounds.height() / textureHeight);
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[1]);

        // Forward flips get a slightly flatter depth than backward ones.
        if (forward) {
            depthScale = 0.4f;
        } else {
            depthScale = 0.45f;
        }
    }

    public void setStartBookEndPage(TextPageRefresh startBookEndPage) {
        beginOperation("setStartBookEndPage");
        try {
            if (this.startBookEndPage != null) {
                allPages.remove(this.startBookEndPage);
            }

            this.startBookEndPage = startBookEndPage;
            // Index -1 matches getPage(-1), and position 0 gives regular pages their offset of
            // one.
            startBookEndPage.index = -1;
            allPages.add(0, startBookEndPage);
            startBookEndPage.isText = true;
        } finally {
            endOperation();
        }
    }

    /**
     * Timed form of beginOperation: it returns false on timeout or interruption, in which case
     * nothing is held and endOperation must not be called.
     */
    public boolean tryBeginOperation(String desc, long millis) {
        Thread thread = Thread.currentThread();
        if (thread == renderThread) {
            lockDepth.incrementAndGet();
            return true;
        }

        long start = System.currentTimeMillis();
        try {
            if (renderLock.tryAcquire(millis, TimeUnit.MILLISECONDS)) {
                this.lockRequestTime = start;
                this.lockAcquiredTime = System.currentTimeMillis();
                this.lockReason = desc;
                this.renderThread = thread;
                lockDepth.incrementAndGet();
                return true;
            }
        } catch (InterruptedException e) {
        }
        return false;
    }

    // pools or deletes the page's texture, then invalidates it on the page
    public void recyclePageTextures(GL10 gl, SinglePage page, boolean poolTexture) {
        // Pages without a texture id return early; text pages are still invalidated.
        if (!page.hasTextureId()) {
            if (page.isText) {
                page.invalidateTexture(gl);
            }
            return;
        }

        // Non-renderable pages keep their texture id untouched.
        if (!page.isRenderable()) {
            return;
        }
        int textureId = page.textureIds[0];
        int textureWidth = page.textureWidth;
        int textureHeight = page.textureHeight;
        // Without a GL context nothing can be deleted, so the texture is pooled regardless of the
        // cap; otherwise it is pooled only when asked and while the pool is below maxTextureCount.
        if (gl == null || (poolTexture && texturePool.size() < maxTextureCount)) {
            texturePool.add(new Texture(textureId, textureWidth, textureHeight));
        } else {
            // Deletes only the first slot of page.textureIds.
            gl.glDeleteTextures(1, page.textureIds, 0);
        }

        page.invalidateTexture(gl);
    }

    public TextPageLoadMore getEndBookEndPage() {
        return endBookEndPage;
    }

    public int getPageCount() {
        return regularPages.size();
    }

    public int[] getTextureIds() {
        return textureIds;
    }

    public SinglePage getStartBookEndPage() {
        return startBookEndPage;
    }

    public GLSurfaceView getGlSurfaceView() {
        return glSurfaceView;
    }

    public void allowBitmaps() {
        noBitmaps = false;
    }

    public void setMaxTextureCount(int maxTextureCount) {
        this.maxTextureCount = maxTextureCount;
    }

    /**
     * Pool entry: a GL texture name and the size it was created with.
     */
    public static class Texture {
        public int textureId;
        public int width;
        public int height;

        public Texture(int id, int width, int height) {
            textureId = id;
            this.width = width;
            this.height = height;
        }
    }
}
