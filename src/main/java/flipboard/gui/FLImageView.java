/*
 * Wraps an InnerImageView in a FrameLayout and feeds it images fetched over HTTP through
 * DownloadManager, adding a busy spinner and a tap-to-load button as overlay children created on
 * first need. loadImage starts one download per distinct URL and attaches an ImageLoadObserver.
 * That observer's priority is recomputed from the page offset whenever the view attaches, pages,
 * retries or sees the animate-GIF preference change. onImageLoaded hands the result and image size
 * to an ImageResultRunnable on the main thread and updates the busy and tap flags. updateBusy and
 * updateTap then apply those flags to the overlays on the main thread. The request and observer
 * are shared synchronized state, released together on reset, on a URL change and on detach.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.SettingsActivity;
import flipboard.app.DrawableIds;
import flipboard.app.StringIds;
import flipboard.app.StyleableIds;
import flipboard.io.Download;
import flipboard.io.DownloadError;
import flipboard.io.DownloadManager;
import flipboard.io.DownloadObserver;
import flipboard.io.DownloadResult;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.model.ImageInfo;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

public class FLImageView extends FrameLayout implements PageOffsetListener {

    /**
     * Clipping is only honoured on API level 11 and up; on older releases the clipped attribute is
     * forced to false.
     */
    static final boolean hasHoneycomb = Build.VERSION.SDK_INT >= 11;

    public static Log logger = Log.getLog("image");
    String imageUrl;
    FeedItem imageSource;
    PointF focusPoint;
    InnerImageView innerView;
    boolean clipped;
    boolean animateGifs;
    /**
     * loadObserver is only non-null while loadRequest is non-null: both are set together in
     * loadImage and cleared together, which is why the release code calls
     * loadRequest.removeObserver without its own null check.
     */
    DownloadObserver loadObserver;
    Download loadRequest;
    private ImageViewListener listener;
    private boolean tapEnabled;
    /**
     * Set by retryLoad and cleared by notifyListener or notifyRetry; it hides the tap button and,
     * on a metered network, raises the current page's priority to 100.
     */
    private boolean retryRequested;
    private FrameLayout busyContainer;
    private boolean busy;
    private FLBusyView busyView;
    private boolean alignBottomRight;
    FLImageButton tapButton;
    FrameLayout tapContainer;
    /**
     * True from onDetachedFromWindow until the next attach or reset; setListener uses it to answer
     * listeners at once.
     */
    private boolean detached;

    public FLImageView(Context context) {
        this(context, (AttributeSet) null);
    }

    public FLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innerView = new InnerImageView(context, this);
        // Attribute indices as used below: 0 is the initial drawable, 1 the crop flag, 2 the
        // clipped flag and 3 the scale type name.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.imageView);
        innerView.showDrawable(a.getDrawable(0));
        innerView.setCrop(a.getBoolean(1, false));
        clipped = hasHoneycomb && a.getBoolean(2, false);
        innerView.setClipped(clipped);
        animateGifs = FlipboardManager.instance.prefs.getBoolean("animate_gifs", SettingsActivity.defaultAnimateGifs);
        String scaleType = a.getString(3);
        // The scale type string is read before the TypedArray is recycled, since it cannot be read
        // afterwards.
        a.recycle();
        // Only "fit" and "fill" are recognised; any other value or a missing attribute keeps the
        // inner view's default scale mode.
        if (scaleType != null) {
            if (scaleType.equals("fit")) {
                innerView.setScaleMode(ImageScaleMode.FIT);
            } else if (scaleType.equals("fill")) {
                innerView.setScaleMode(ImageScaleMode.FILL);
            }
        }
        addView(innerView);
    }

    /**
     * Copies the template's drawable, crop, clip, scale mode, paused state, resource id and view
     * id. It starts no download and sets no URL or listener.
     */
    public FLImageView(Context context, FLImageView template) {
        super(context);
        innerView = new InnerImageView(context, this);
        innerView.showDrawable(template.innerView.currentDrawable());
        innerView.setCrop(template.innerView.crop);
        innerView.setClipped(template.clipped);
        clipped = template.clipped;
        innerView.setScaleMode(template.innerView.getScaleMode());
        innerView.setPaused(template.innerView.isPaused());
        innerView.showResource(template.innerView.resourceId);
        animateGifs = FlipboardManager.instance.prefs.getBoolean("animate_gifs", SettingsActivity.defaultAnimateGifs);
        setId(template.getId());
        addView(innerView);
    }

    /**
     * Returns the source item's declared image size, or null when there is no item or either
     * dimension is zero or negative.
     */
    private synchronized Point getImageSize() {
        Point result = null;
        if (imageSource != null) {
            ImageInfo info = imageSource.getImage();
            if (info != null && info.width > 0 && info.height > 0) {
                result = new Point(info.width, info.height);
            }
        }
        return result;
    }

    public final synchronized float getAspectRatio() {
        // Defaults to 1 when the size is unknown; an 800x600 image gives 1.333.
        float result = 1;
        if (imageSource != null) {
            ImageInfo info = imageSource.getImage();
            if (info != null && info.width > 0 && info.height > 0) {
                result = (float) info.width / (float) info.height;
            }
        }
        return result;
    }

    public final void setListener(ImageViewListener listener) {
        // A listener set after detach is not stored; it gets onLoaded(null) at once, because the
        // download was released on detach.
        if (detached && listener != null) {
            listener.onLoaded((DownloadResult) null);
        } else {
            this.listener = listener;
        }
    }

    public final synchronized void reset() {
        // The observer is removed from the request before the request is released, and both fields
        // are nulled so a later loadImage starts fresh.
        if (loadObserver != null) {
            loadRequest.removeObserver(loadObserver);
            loadObserver = null;
        }
        if (loadRequest != null) {
            loadRequest.release();
            loadRequest = null;
        }
        imageUrl = null;
        imageSource = null;
        focusPoint = null;
        // Clearing detached lets a listener set afterwards be stored normally again.
        detached = false;
        innerView.clearImage();
    }

    public final void setImageInfo(ImageInfo imageInfo) {
        if (imageInfo != null) {
            loadImage(imageInfo.getUrl(), null, null, imageInfo.getSourceTag());
        }
    }

    public final void setImageUrl(String imageUrl) {
        loadImage(imageUrl, null, null, null);
    }

    public final void setImageUrlWithFocus(String imageUrl, PointF focus) {
        loadImage(imageUrl, null, focus, null);
    }

    public void setFeedItem(FeedItem feedItem) {
        if (feedItem == null) {
            setImageUrlWithFocus((String) null, (PointF) null);
        } else {
            String url;
            // Once measured, the feed item can pick a URL sized for the actual width; before the
            // first measure the default URL is used.
            if (getMeasuredWidth() > 0) {
                url = feedItem.getImageUrlForWidth(getMeasuredWidth());
            } else {
                url = feedItem.getDefaultImageUrl();
            }
            if (url == null) {
                setImageUrlWithFocus((String) null, (PointF) null);
            } else {
                ImageInfo imageInfo = feedItem.getImage();

                // Get the focus point if there is one
                PointF focus = null;
                // The hints string may hold a token focus-X-Y, optionally followed by a comma,
                // with X and Y in pixels turned into fractions of the image size. For hints
                // "focus-120-80,x" on a 240x160 image, the X text starts at idx+6 and ends at the
                // dash, and the Y text ends at the comma. The focus then becomes (0.5, 0.5).
                String sourceUrl = imageInfo != null ? imageInfo.hints : null;
                if (sourceUrl != null && imageInfo != null) {
                    int idx = sourceUrl.indexOf("focus-");
                    if (idx >= 0) {
                        try {
                            int dashIndex = sourceUrl.indexOf('-', idx + 6);
                            int commaIndex = sourceUrl.indexOf(',', dashIndex + 1);
                            int fixedX = Integer.valueOf(sourceUrl.substring(idx + 6, dashIndex));
                            int fixedY = Integer.valueOf(sourceUrl.substring(dashIndex + 1, commaIndex < 0 ? sourceUrl.length() : commaIndex));
                            focus = new PointF((float) fixedX / imageInfo.width, (float) fixedY / imageInfo.height);
                        } catch (NumberFormatException e) {
                            Log.main.error(e);
                        }
                    }
                }
                loadImage(url, feedItem, focus, imageInfo != null ? imageInfo.getSourceTag() : null);
            }
        }
    }

    public final void setImageDrawable(Drawable drawable) {
        innerView.showDrawable(drawable);
    }

    public final void setScaleType(ImageScaleMode mode) {
        innerView.setScaleMode(mode);
    }

    public final ImageScaleMode getScaleType() {
        return innerView.getScaleMode();
    }

    public final void setPaused(boolean paused) {
        innerView.setPaused(paused);
    }

    public final void setImageResource(int resId) {
        innerView.showResource(resId);
    }

    public final void setImageBitmap(Bitmap bitmap) {
        innerView.showBitmap(bitmap);
    }

    public final Drawable getDrawable() {
        return innerView.currentDrawable();
    }

    public final void enableCrop() {
        innerView.setCrop(true);
    }

    public final void disableCrop() {
        innerView.clearCrop();
    }

    public final RectF getBounds() {
        return innerView.imageRect();
    }

    public final void setImageMatrix(Matrix matrix) {
        innerView.applyMatrix(matrix);
    }

    public final void setClipped(boolean clipped) {
        this.clipped = clipped;
        innerView.setClipped(clipped);
    }

    public final void drawRect(RectF rect, Paint paint) {
        innerView.addOverlayRect(rect, paint);
    }

    public final void clearAlignBottom() {
        alignBottomRight = false;
    }

    /**
     * @param focusPoint relative focus point
     */
    final synchronized void loadImage(String imageUrl, FeedItem imageSource, PointF focusPoint, String sourceTag) {
        // Anything not starting with "http" (which also covers https) is treated as no image and
        // clears the view.
        if (imageUrl != null && !imageUrl.startsWith("http")) {
            imageUrl = null;
        }
        // Null-safe comparison: a call with the current URL does nothing, even if the item or
        // focus point differ, so repeated binds do not restart a download.
        if (this.imageUrl == null ? imageUrl != null : !this.imageUrl.equals(imageUrl)) {
            this.imageUrl = imageUrl;
            this.imageSource = imageSource;
            this.focusPoint = focusPoint;
            if (loadObserver != null) {
                loadRequest.removeObserver(loadObserver);
                loadObserver = null;
            }
            if (loadRequest != null) {
                loadRequest.release();
                loadRequest = null;
            }
            if (imageUrl == null) {
                innerView.clearImage();
            } else {
                // getImageSize reads the imageSource just assigned above, so it must follow those
                // field updates; it yields null for plain URL loads.
                Point size = getImageSize();
                innerView.setSourceSize(size);
                loadRequest = DownloadManager.instance.download(imageUrl);
                loadObserver = new ImageLoadObserver(this, sourceTag);
                loadRequest.addObserver(loadObserver);
                if (loadObserver != null) {
                    // The initial priority uses whatever page offset the inner view currently
                    // holds.
                    loadObserver.setPriority(priorityFor(innerView.pageOffset));
                }
            }
        }
    }

    /**
     * Integer.MIN_VALUE, which onAttachedToWindow stores when the window is not visible, gets 1.
     * On a metered network everything gets 2 except a retried current page, which gets 100.
     * Otherwise the current page gets 100 and pages ahead lose 1 per page. Pages behind start at
     * 90 and gain 2 per page back, and all are floored at 10. So offset 3 gives 97, -1 gives 92,
     * -5 gives 100 and 95 gives 10.
     */
    private int priorityFor(int pageOffset) {
        int priority;
        if (pageOffset == Integer.MIN_VALUE) {
            priority = 1;
        } else if (NetworkManager.instance.isMetered()) {
            if (retryRequested && pageOffset == 0) {
                priority = 100;
            } else {
                priority = 2;
            }
        } else {
            priority = Math.max(10, pageOffset < 0 ? 90 - pageOffset * 2 : 100 - pageOffset);
        }
        return priority;
    }

    /**
     * Only a non-null result with a source item re-derives the size and the focus point, using the
     * same focus-X-Y parsing as setFeedItem; otherwise size stays null.
     */
    private synchronized void onImageLoaded(DownloadResult result, String sourceTag, boolean fromCache) {
        Point size = null;
        if (result != null && imageSource != null) {
            size = getImageSize();
            ImageInfo imageInfo = imageSource.getImage();
            String sourceUrl = imageInfo != null ? imageInfo.hints : null;
            if (sourceUrl != null) {
                try {
                    int idx = sourceUrl.indexOf("focus-");
                    if (idx >= 0) {
                        int dashIndex = sourceUrl.indexOf('-', idx + 6);
                        int commaIndex = sourceUrl.indexOf(',', dashIndex + 1);
                        int fixedX = Integer.valueOf(sourceUrl.substring(idx + 6, dashIndex));
                        int fixedY = Integer.valueOf(
                                sourceUrl.substring(dashIndex + 1, commaIndex < 0 ? sourceUrl.length() : commaIndex));
                        focusPoint = new PointF((float) fixedX / imageInfo.width, (float) fixedY / imageInfo.height);
                    }
                } catch (NumberFormatException e) {
                    Log.main.warning("Bad number, %s", e);
                }
            }
        }
        // Display happens on the main thread, while here busy is cleared and the tap flag is set
        // to the fromCache value.
        FlipboardManager.instance.runOnMainThread(new ImageResultRunnable(this, result, size));
        setBusyAndTap(sourceTag, false, fromCache);
    }

    private synchronized void setBusyAndTap(String sourceTag, boolean busy, boolean tapEnabled) {
        // Each flag posts an update only when it changes, and busy changes are posted only for the
        // current page, offset 0.
        if (this.busy != busy) {
            this.busy = busy;
            if (innerView.pageOffset == 0) {
                FlipboardManager.instance.postOnMainThread(new BusyUpdateRunnable(this));
            }
        }
        if (this.tapEnabled != tapEnabled) {
            this.tapEnabled = tapEnabled;
            FlipboardManager.instance.postOnMainThread(new TapUpdateRunnable(this));
        }
    }

    final synchronized void updateBusy() {
        // Adds and changes child views, so it must run on the main thread; the assertion enforces
        // that.
        FlipboardManager.instance.assertOnMainThread("FLImageView:updateBusy");

        if (busy && innerView.pageOffset == 0) {
            // The spinner and its container are built once, then only shown or hidden; the shown
            // code never removes them.
            if (busyView == null) {
                busyContainer = new FrameLayout(getContext());
                busyView = new FLBusyView(getContext());
                busyContainer.addView(busyView);
                addView(busyContainer);
            } else if (busyView.getVisibility() != VISIBLE) {
                busyView.setVisibility(VISIBLE);
            }
        } else {
            if (busyView != null && busyView.getVisibility() == VISIBLE) {
                busyView.setVisibility(INVISIBLE);
            }
        }
    }

    final synchronized void updateTap() {
        FlipboardManager.instance.assertOnMainThread("FLImageView:updateTap");

        // The tap-to-load button stays hidden while retryRequested is set.
        if (tapEnabled && !retryRequested) {
            if (tapButton == null) {
                tapContainer = new FrameLayout(getContext());
                tapButton = new FLImageButton(getContext());
                tapButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Resource 0 removes the button's default background, so only the tap-to-load
                // image shows.
                tapButton.setBackgroundResource(0);
                tapButton.setImageResource(DrawableIds.tapToLoad);
                tapButton.setFocusable(false);
                tapContainer.addView(tapButton);
                addView(tapContainer);
                tapButton.setOnClickListener(new TapToLoadClickListener(this));
            } else if (tapButton.getVisibility() != VISIBLE) {
                tapButton.setVisibility(VISIBLE);
                tapButton.setEnabled(true);
                tapButton.setClickable(true);
            }
        } else if (tapButton != null && tapButton.getVisibility() == VISIBLE) {
            // Besides GONE, the button is disabled and made unclickable; updateTap re-enables it
            // when it is shown again.
            tapButton.setVisibility(GONE);
            tapButton.setEnabled(false);
            tapButton.setClickable(false);
        }
    }

    final synchronized void retryLoad() {
        // Offline, a retry only shows the offline message. Otherwise it marks the retry and
        // re-prioritises the current download, which on a metered network lifts the current page
        // from 2 to 100.
        if (!NetworkManager.instance.isConnected()) {
            // The context must be a FlipboardActivity or this cast throws.
            Toaster.show((FlipboardActivity) getContext(), getContext().getString(StringIds.offlineMessage));
        } else {
            retryRequested = true;
            if (loadObserver != null) {
                loadObserver.setPriority(priorityFor(innerView.pageOffset));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (busyContainer != null) {
            // The spinner is 15 px square, or 30 px when the view is larger than 75 px both ways.
            int busyDim = 15;
            if (width > 75 && height > 75) {
                busyDim = 30;
            }
            busyContainer.measure(MeasureSpec.makeMeasureSpec(busyDim, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(busyDim, MeasureSpec.EXACTLY));
        }
        if (tapContainer != null) {
            // The tap button is 33 sp square, doubled when the view exceeds five button widths in
            // both directions. At a scaled density of 2 that is 66 px, becoming 132 px once the
            // view is wider and taller than 330 px.
            int tapDim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 33,
                    getContext().getResources().getDisplayMetrics());
            if (width > tapDim * 5 && height > tapDim * 5) {
                tapDim *= 2;
            }
            tapContainer.measure(MeasureSpec.makeMeasureSpec(tapDim, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(tapDim, MeasureSpec.EXACTLY));
        }
        // The view's own size is whatever the inner image view measures to; the overlays do not
        // affect it.
        innerView.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(innerView.getMeasuredWidth(), innerView.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        innerView.layout(0, 0, width, height);
        if (busyView != null) {
            int busyDim = busyContainer.getMeasuredWidth();
            if (alignBottomRight) {
                // Bottom-right placement keeps a 10 px margin from the right and bottom edges;
                // otherwise the spinner is centred.
                int l = width - (busyDim + 10);
                int t = height - (busyDim + 10);
                busyContainer.layout(l, t, l + busyDim, t + busyDim);
            } else {
                int l = width / 2 - busyDim / 2;
                int t = height / 2 - busyDim / 2;
                busyContainer.layout(l, t, l + busyDim, t + busyDim);
            }
        }
        if (tapButton != null) {
            int tapDim = tapContainer.getMeasuredWidth();
            int l = width / 2 - tapDim / 2;
            int t = height / 2 - tapDim / 2;
            tapContainer.layout(l, t, l + tapDim, t + tapDim);
            // When the button is larger than the view in either direction, its image is removed.
            if (tapDim > width || tapDim > height) {
                tapButton.setImageResource(0);
            }
        }
    }

    protected void notifyListener(DownloadResult result) {
        if (this.listener != null) {
            listener.onLoaded(result);
        }
        // Delivering a result ends any pending retry state, so later priorities and tap updates
        // treat the view as not retrying.
        retryRequested = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When the inner view draws itself, the FrameLayout's own drawing is skipped.
        if (!innerView.drawsItself()) {
            super.onDraw(canvas);
        }
    }

    protected final void notifyRetry() {
        if (listener != null) {
            ImageViewListener currentListener = listener;
        }
        // Only a user-requested retry reports failure: a load-failed message when connected, the
        // offline message otherwise, and then the retry state is cleared.
        if (retryRequested) {
            if (NetworkManager.instance.isConnected()) {
                Toaster.show((FlipboardActivity) getContext(), getContext().getString(StringIds.loadFailedMessage));
            } else {
                Toaster.show((FlipboardActivity) getContext(), getContext().getString(StringIds.offlineMessage));
            }
            retryRequested = false;
        }
    }

    protected final void notifyListenerError(DownloadError e) {
        if (this.listener != null) {
            listener.onError(e);
        }
    }

    @Override
    protected synchronized void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
        // A window that is not visible gets Integer.MIN_VALUE instead of a real page offset, which
        // priorityFor maps to its lowest value, 1.
        innerView.onPageOffset(true, getWindowVisibility() == View.VISIBLE ? ContainerView.getPageOffset(this) : Integer.MIN_VALUE);
        // The spinner is refreshed here only for the current page, while the tap state is always
        // refreshed.
        if (innerView.pageOffset == 0) {
            updateBusy();
        }
        if (loadObserver != null) {
            loadObserver.setPriority(priorityFor(innerView.pageOffset));
        }
        updateTap();
    }

    @Override
    protected synchronized void onDetachedFromWindow() {
        // Detaching releases the download but keeps imageUrl and imageSource; only reset clears
        // those.
        if (loadObserver != null) {
            loadRequest.removeObserver(loadObserver);
            loadObserver = null;
        }
        if (loadRequest != null) {
            loadRequest.release();
            loadRequest = null;
        }
        detached = true;
        super.onDetachedFromWindow();
    }

    @Override
    public final synchronized void onPageOffsetChange(boolean displayed, int offset) {
        // The animate-GIF preference is re-read on every page change, and a flipped value reloads
        // the image. reset clears imageUrl first so loadImage sees a new URL, but the source tag
        // is passed as null.
        boolean animate = FlipboardManager.instance.prefs.getBoolean("animate_gifs", SettingsActivity.defaultAnimateGifs);
        if (animate != animateGifs) {
            animateGifs = animate;
            PointF focus = focusPoint;
            String src = imageUrl;
            FeedItem srcItem = imageSource;
            reset();
            loadImage(src, srcItem, focus, null);
        }
        if (loadObserver != null) {
            // A view that is not displayed drops to priority 5, between the invisible-window 1 and
            // the unmetered floor of 10.
            loadObserver.setPriority(displayed ? priorityFor(offset) : 5);
        }
        // The inner view's offset is updated before updateBusy, which reads pageOffset to decide
        // whether the spinner shows.
        innerView.onPageOffset(displayed, offset);

        // Only show busy on current page
        updateBusy();
    }

    @Override
    public final String getImageKey() {
        // Prefers the inner view's key. Without one, an active request gives its URL and state,
        // plus ",observer" while observed. A view with no request falls back to the bare URL, or
        // null.
        String key = innerView.getImageKey();
        if (key == null) {
            if (loadRequest != null) {
                key = loadRequest.getUrl() + "," + loadRequest.getState();
                if (loadObserver != null) {
                    key += ",observer";
                }
            } else if (imageUrl != null) {
                key = imageUrl;
            }
        }
        return key;
    }

}
