/*
 * Shows one image full-screen in a popup that grows out of the rectangle the image filled on the
 * calling screen, with zoom, pan, drag-to-dismiss, tap-to-close and double-tap zoom. onCreate
 * reads the URL, rectangle and colors from the intent, then waits for the first pre-draw of
 * popup_root before showPopup builds a PopupViewContainer sized from it. The bitmap loads with a 5
 * second timeout before the container's open animation starts. State codes from the container fade
 * the chrome in and out and, on close, end the activity. All touch listeners share the content
 * view's scale and translation.
 */
package flipboard.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ScaleGestureDetectorCompat;

import butterknife.ButterKnife;

import flipboard.cn.R;
import flipboard.gui.CompositeTouchHandler;
import flipboard.gui.FLMediaView;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.ImageSave;
import flipboard.util.Load;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Shows an image in a popupContainer that animates from the image's original position. This popup container uses
 * custom touch handlers to allow panning, zooming, and dismiss gestures.
 */
public class ImagePopupActivity extends FlipboardActivity {

    /**
     * Overlay holding the download button, bound by the view binder; it is faded in when the popup
     * reports opened and out when it reports dismissing.
     */
    public ViewGroup chrome;

    /**
     * Full-size host for the PopupViewContainer; its measured width and height drive centering and
     * the fit scale, so it must be laid out before showPopup runs.
     */
    public ViewGroup popupRoot;
    /** The image source URL */
    public String imageUrl;
    /** The original position and size of the image */
    public Rect imageRect;
    /** Background color of the image view */
    public int backgroundColor;
    /**
     * Requested orientation captured in onCreate; restoreOrientation reapplies it.
     */
    public int originalOrientation;
    /** The view positioned above the activity content */
    public PopupViewContainer popupContainer;
    /**
     * Synthetic item built from the intent extras, so that canSaveImage and ImageSave can work
     * from a bare image URL.
     */
    public FeedItem feedItem;

    @Override
    public void onBackPressed() {
        // While closed or mid-animation, back falls through to the default behavior; otherwise it
        // only starts the dismiss animation, and the activity finishes later when the container
        // reports closed.
        if (!isOpen() || isAnimating()) {
            super.onBackPressed();
        } else {
            dismissPopup();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after the base setup, no layout or binding is done.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_image_popup);
        // Binding must come before chrome is used below; it fills chrome and wires the download
        // button to downloadImage.
        ButterKnife.bind(this);

        originalOrientation = AndroidUtil.getOrientation(this);
        anchorSnackbar = false;

        imageUrl = getIntent().getStringExtra("extra_image_url");
        imageRect = getIntent().getParcelableExtra("extra_image_rect");
        // White is used when the caller passes no background color.
        backgroundColor = getIntent().getIntExtra("extra_background_color", Color.WHITE);
        String sourceUrl = getIntent().getStringExtra("extra_source_url");

        if (imageUrl == null) {
            finish();
        }
        if (imageRect == null) {
            finish();
        }

        feedItem = new FeedItem("synthetic-client-unknown-item-type");
        feedItem.image = new Image();
        feedItem.image.largeURL = imageUrl;
        feedItem.sourceURL = sourceUrl;
        // The download button is removed from layout when the item reports that its image cannot
        // be saved.
        if (!feedItem.canSaveImage()) {
            chrome.findViewById(R.id.download_button).setVisibility(View.GONE);
        }

        popupRoot = (ViewGroup) findViewById(R.id.popup_root);
        // The container's constructor reads popupRoot's size, so creation waits for the first
        // pre-draw, when layout has real dimensions; the listener removes itself so showPopup runs
        // once.
        popupRoot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                popupRoot.getViewTreeObserver().removeOnPreDrawListener(this);
                showPopup();
                return true;
            }
        });

        // Chrome stays hidden until the popup is open.
        chrome.setAlpha(0f);
    }

    /**
     * Does nothing before showPopup has created the container or after the container has closed.
     */
    public void dismissPopup() {
        if (popupContainer != null) {
            popupContainer.dismiss();
        }
    }

    public void showPopup() {
        FLMediaView mediaView = new FLMediaView(ImagePopupActivity.this);
        mediaView.setBackgroundColor(backgroundColor);

        int rotation = 0;
        // Converts the display's Surface rotation constant to degrees; any other value leaves 0.
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
        case Surface.ROTATION_0:
            rotation = 0;
            break;
        case Surface.ROTATION_90:
            rotation = 90;
            break;
        case Surface.ROTATION_180:
            rotation = 180;
            break;
        case Surface.ROTATION_270:
            rotation = 270;
            break;
        }

        // The container is built immediately but stays invisible until the bitmap arrives and
        // show() is called.
        popupContainer = new PopupViewContainer(popupRoot, mediaView, this.imageRect, this.backgroundColor, rotation);
        popupRoot.addView(popupContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        popupContainer.setOnStateChangedListener(new PopupViewContainer.OnStateChangedListener() {
            @Override
            public void onStateChanged(PopupViewContainer container, int state) {
                // Codes follow OnStateChangedListener; 2 (opening) needs no action here.
                switch (state) {
                case 0: // opened
                    chrome.animate().setDuration(150).alpha(1f);
                    break;
                case 1: // closed
                    // Removing the container and clearing the reference makes isOpen and
                    // isAnimating return false; the zero transition keeps the popup's own
                    // animation as the only visible exit.
                    popupRoot.removeView(container);
                    popupContainer = null;
                    finish();
                    overridePendingTransition(0, 0);
                    break;
                case 3: // dismissing
                    chrome.animate().setDuration(150).alpha(0f);
                    break;
                }
            }
        });

        // Load the image, then show the popup and load it into the media view
        Load.with(mediaView.getContext()).load(imageUrl).asBitmapObservable()
                .timeout(5, TimeUnit.SECONDS) // set timeout to 5 seconds
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ObserverAdapter<Bitmap>() {
            @Override
            public void onNext(Bitmap bitmap) {
                // The first bitmap is shown at once and the open animation starts; a second
                // request uses that bitmap as placeholder and is loaded into the view only when
                // loader.canLoad() returns true.
                mediaView.setBitmap(bitmap);

                popupContainer.show();

                Load.CompleteLoader loader = Load.with(mediaView.getContext())
                        .placeholder(new BitmapDrawable(getResources(), bitmap)).prepare().load(imageUrl);
                if (loader.canLoad()) {
                    loader.into(mediaView);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // A timeout after 5 seconds or any load failure shows the download-failed message
                // and closes the activity before the popup ever appears.
                getMessageHelper().showError(getString(R.string.download_failed));
                finish();
            }
        });
    }

    @Override
    public String getPageName() {
        return "view_image";
    }

    /**
     * Called from the download button's debounced click binding.
     */
    public void downloadImage() {
        ImageSave.saveImageWithPermission(this, feedItem, null);
    }

    public void restoreOrientation() {
        setRequestedOrientation(originalOrientation);
    }

    public boolean isOpen() {
        return popupContainer != null && popupContainer.isOpen;
    }

    public final boolean isAnimating() {
        return popupContainer != null && popupContainer.isAnimating;
    }

    /**
     * Full-screen overlay that holds the image view (content) above a black dim layer and animates
     * it between its source rectangle and a centered, scaled-to-fit, optionally rotated position.
     * It reports each state change to the listener, which must be set before show or dismiss runs.
     */
    @SuppressLint("ViewConstructor")
    public static class PopupViewContainer extends FrameLayout {

        /** States: 0 opened, 1 closed, 2 opening, 3 dismissing. */
        public interface OnStateChangedListener {
            void onStateChanged(PopupViewContainer container, int state);
        }

        public final View content;
        public final View dimView;
        public final View parent;
        /**
         * Translation that puts the centered content back over sourceRect. Example: parent 1080
         * wide, source left 100 and width 400: center 540, centered left 340, so offsetX = 100 -
         * 340 = -240.
         */
        public final int offsetX;
        public final int offsetY;
        public final Rect sourceRect;
        public final Paint backgroundPaint;
        /**
         * Five times the system touch slop, so panning and drag-to-dismiss start only after a
         * deliberate move.
         */
        public final float touchSlop;
        public final View.OnTouchListener touchHandler;
        /**
         * Source height divided by width; compared with the parent's size to choose fitting by
         * width or by height.
         */
        public final float aspectRatio;
        public final OrientationEventListener orientationListener;

        /**
         * Content rotation in degrees; it starts at 0 and changes only through updateRotation,
         * taking multiples of 90 from -180 to 180.
         */
        public int rotation;
        /**
         * Scale at which the whole image just fits the parent; it is also the minimum zoom, and
         * drag-to-dismiss starts only at exactly this scale.
         */
        public float fitScale;

        /**
         * True from the start of show or dismiss until its last animator ends; touches are ignored
         * meanwhile.
         */
        public boolean isAnimating;
        /**
         * Set when the open animation ends and cleared when the dismiss animation ends.
         */
        public boolean isOpen;

        /**
         * Sliding window of the last 10 orientation readings; a new rotation is applied only when
         * all of them agree, which filters out brief tilts.
         */
        public List<Integer> recentRotations = new ArrayList<>();
        public OnStateChangedListener listener;

        public PopupViewContainer(ViewGroup parent, View content, Rect sourceRect, int backgroundColor, int rotation) {
            super(content.getContext());

            this.parent = parent;
            this.content = content;
            this.sourceRect = sourceRect;

            dimView = new View(getContext());
            dimView.setBackgroundColor(Color.BLACK);
            dimView.setAlpha(0f);
            addView(dimView);

            FrameLayout.LayoutParams layoutParams
                    = new FrameLayout.LayoutParams(sourceRect.width(), sourceRect.height());
            layoutParams.gravity = Gravity.CENTER;
            addView(content, layoutParams);

            // Reads the parent's current size, which is why construction waits for layout.
            int centerX = parent.getWidth() / 2;
            int centerY = parent.getHeight() / 2;
            offsetX = sourceRect.left - (centerX - sourceRect.width() / 2);
            offsetY = sourceRect.top - (centerY - sourceRect.height() / 2);
            content.setTranslationX(offsetX);
            content.setTranslationY(offsetY);
            // Hidden until show() runs after the bitmap loads.
            content.setVisibility(INVISIBLE);

            this.aspectRatio = (float) sourceRect.height() / sourceRect.width();

            // If the image scaled to the parent's width is shorter than the parent, fit to width.
            // Example: source 400x300 (aspect 0.75) in a 1080x1920 parent: 0.75 * 1080 = 810 <
            // 1920, so fitScale = 1080 / 400 = 2.7.
            if (aspectRatio * parent.getWidth() < parent.getHeight()) {
                this.fitScale = (float) parent.getWidth() / sourceRect.width();
            } else { // Fit to height if aspect ratios are taller than fitted parent
                this.fitScale = (float) parent.getHeight() / sourceRect.height();
            }

            backgroundPaint = new Paint();
            backgroundPaint.setColor(backgroundColor);
            // FrameLayout skips onDraw by default; this enables the background rectangle drawing.
            setWillNotDraw(false);
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 5;

            // Each of these listeners reads and writes content's scale and translation, so their
            // gestures interact through that shared state.
            touchHandler = new CompositeTouchHandler(new ScaleTouchListener(), new PanTouchListener(),
                    new DismissTouchListener(), new TapTouchListener());

            this.rotation = 0;

            orientationListener = new OrientationEventListener(getContext()) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // Device rotation relative to the display rotation at creation time
                    int newRotation = -(Math.round(orientation / 90f) * 90);
                    // The constructor's rotation parameter, not the field, is subtracted here,
                    // then the result is wrapped into -180..180. Example: reading 270 with display
                    // rotation 0 gives -270, and -270 % 360 = -270, plus 360 = 90.
                    newRotation = (newRotation - rotation) % 360;
                    if (newRotation > 180) {
                        newRotation -= 360;
                    } else if (newRotation < -180) {
                        newRotation += 360;
                    }
                    updateRotation(newRotation);
                }
            };
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void dismiss() {
            listener.onStateChanged(this, 3);
            isAnimating = true;
            startAnimator(ObjectAnimator.ofFloat(dimView, ALPHA, 0f));
            startAnimator(ObjectAnimator.ofFloat(content, TRANSLATION_Z, 0));
            startAnimator(ObjectAnimator.ofFloat(content, ROTATION, 0f));
            startAnimator(ObjectAnimator.ofFloat(content, SCALE_X, 1f));
            startAnimator(ObjectAnimator.ofFloat(content, SCALE_Y, 1f));
            startAnimator(ObjectAnimator.ofFloat(content, TRANSLATION_X, offsetX));
            startAnimator(ObjectAnimator.ofFloat(content, TRANSLATION_Y, offsetY)).addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(@NonNull Animator animator) {
                    content.setVisibility(INVISIBLE);
                    isAnimating = false;
                    isOpen = false;
                    listener.onStateChanged(PopupViewContainer.this, 1);
                }
            });
            // Stops orientation readings so updateRotation cannot call show() while closing.
            orientationListener.disable();
        }

        public void clampTranslation() {
            // An edge may move inward only up to the container edge; an axis smaller than the
            // container gets bound 0 and recenters. Example: width 400 at scale 4 in a 1080
            // container: (1600 - 1080) / 2 = 260, so X is held to -260..260.
            float maxX = Math.max(0, (content.getWidth() * content.getScaleX() - getWidth()) / 2);
            float minX = -maxX;
            float maxY = Math.max(0, (content.getHeight() * content.getScaleY() - getHeight()) / 2);
            float minY = -maxY;

            if (content.getTranslationX() > maxX) {
                startAnimator(ObjectAnimator.ofFloat(content, TRANSLATION_X, maxX));
            } else if (content.getTranslationX() < minX) {
                startAnimator(ObjectAnimator.ofFloat(content, TRANSLATION_X, minX));
            }
            if (content.getTranslationY() > maxY) {
                startAnimator(ObjectAnimator.ofFloat(content, TRANSLATION_Y, maxY));
            } else if (content.getTranslationY() < minY) {
                startAnimator(ObjectAnimator.ofFloat(content, TRANSLATION_Y, minY));
            }
        }

        public void updateRotation(int rotation) {
            recentRotations.add(rotation);
            // Keeps at most the 10 newest readings.
            if (recentRotations.size() > 10) {
                recentRotations.remove(0);
            }
            if (this.rotation != rotation && allEqual(recentRotations, rotation)) {
                this.rotation = rotation;
                // At 90 or 270 degrees the content's width lies along the parent's height, so the
                // fit test and both scale ratios swap parent width and height.
                if (rotation % 180 == 0) {
                    if (aspectRatio * parent.getWidth() < parent.getHeight()) {
                        this.fitScale = (float) parent.getWidth() / sourceRect.width();
                    } else {
                        this.fitScale = (float) parent.getHeight() / sourceRect.height();
                    }
                } else {
                    if (aspectRatio * parent.getHeight() < parent.getWidth()) {
                        this.fitScale = (float) parent.getHeight() / sourceRect.width();
                    } else {
                        this.fitScale = (float) parent.getWidth() / sourceRect.height();
                    }
                }
                // Re-runs the open animation to the new rotation and fitScale, which also resets
                // translation and zoom.
                show();
            }
        }

        /**
         * Beyond the clamp bounds only a fifth of the overshoot is applied, for a rubber-band
         * feel. Example: maxX 260 and requested 360 gives 260 + 100 / 5 = 280; clampTranslation
         * later animates it back.
         */
        public void setTranslationWithResistance(float translationX, float translationY) {
            float maxX = Math.max(0, (content.getWidth() * content.getScaleX() - getWidth()) / 2);
            float minX = -maxX;
            float maxY = Math.max(0, (content.getHeight() * content.getScaleY() - getHeight()) / 2);
            float minY = -maxY;

            if (translationX > maxX) {
                translationX = maxX + (translationX - maxX) / 5;
            } else if (translationX < minX) {
                translationX = minX - (minX - translationX) / 5;
            }

            if (translationY > maxY) {
                translationY = maxY + (translationY - maxY) / 5;
            } else if (translationY < minY) {
                translationY = minY - (minY - translationY) / 5;
            }

            content.setTranslationX(translationX);
            content.setTranslationY(translationY);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void show() {
            listener.onStateChanged(this, 2);
            content.setVisibility(View.VISIBLE);
            float dp = getResources().getDisplayMetrics().density;
            isAnimating = true;
            startAnimator(ObjectAnimator.ofFloat(dimView, ALPHA, 1f));
            startAnimator(ObjectAnimator.ofFloat(content, TRANSLATION_Z, dp * 33));
            startAnimator(ObjectAnimator.ofFloat(content, ROTATION, (float)rotation));
            startAnimator(ObjectAnimator.ofFloat(content, TRANSLATION_X, 0f));
            startAnimator(ObjectAnimator.ofFloat(content, TRANSLATION_Y, 0f));
            startAnimator(ObjectAnimator.ofFloat(content, SCALE_X, this.fitScale));
            startAnimator(ObjectAnimator.ofFloat(content, SCALE_Y, this.fitScale)).addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(@NonNull Animator animator) {
                    isOpen = true;
                    isAnimating = false;
                    listener.onStateChanged(PopupViewContainer.this, 0);
                }
            });
            // Enabling more than once is harmless; the listener is disabled on dismiss and when
            // the view leaves the window.
            orientationListener.enable();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            orientationListener.disable();
        }

        @Override
        public void onDraw(@NonNull Canvas canvas) {
            // The rectangle is drawn before the children, so it lies under the dim layer and the
            // content at the spot the image came from.
            super.onDraw(canvas);
            if (isOpen || isAnimating) {
                canvas.drawRect(sourceRect, backgroundPaint);
            }
        }

        /**
         * One 500 ms timing with a strongly decelerating curve for every animation, so animators
         * started together also end together.
         */
        public static ObjectAnimator startAnimator(ObjectAnimator animator) {
            animator.setDuration(500);
            animator.setInterpolator(new DecelerateInterpolator(3f));
            animator.start();
            return animator;
        }

        @Override
        public boolean onTouchEvent(@NonNull MotionEvent event) {
            // Touches are ignored while closed or animating; otherwise every event goes to the
            // composite handler and is consumed.
            if (!isOpen || isAnimating) {
                return false;
            }
            touchHandler.onTouch(this, event);
            return true;
        }

        // True if all elements in list are equal to cmp.
        public final <T> boolean allEqual(List<T> list, T cmp) {
            // An empty list yields true; Integer items are compared by value through equals.
            for (T item : list) {
                if (!item.equals(cmp)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Pans content while it is zoomed beyond fitScale. Once movement passes touchSlop, the
         * start point resets to that event so the image does not jump by the slop distance;
         * release or cancel ends panning and clamps.
         */
        public class PanTouchListener implements View.OnTouchListener {

            public boolean panning;
            public float startTranslationX;
            public float startTranslationY;
            public float startX;
            public float startY;

            @Override
            public boolean onTouch(View v, @NonNull MotionEvent event) {
                // Each gesture measures from its own down point and the content's translation at
                // that moment.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startY = event.getY();
                    startX = event.getX();
                    startTranslationX = content.getTranslationX();
                    startTranslationY = content.getTranslationY();
                }
                float dx = event.getX() - startX;
                float dy = event.getY() - startY;
                float scale = content.getScaleX();
                boolean wasPanning = panning;
                // A pan in progress continues even if the scale falls back to fitScale during the
                // gesture.
                if (wasPanning || scale > fitScale) {
                    if (!wasPanning) {
                        panning = Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop;
                    }
                    if (panning) {
                        if (!wasPanning) {
                            startX = event.getX();
                            startY = event.getY();
                            dx = 0;
                            dy = 0;
                        }
                        if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
                            setTranslationWithResistance(startTranslationX + dx, startTranslationY + dy);
                        } else {
                            panning = false;
                            clampTranslation();
                        }
                    }
                }
                // Tells the composite handler whether this event was used for panning.
                return panning;
            }


        }

        /**
         * Pinch and quick-scale (double-tap-and-drag) zoom, anchored at the gesture's focus point.
         */
        public class ScaleTouchListener implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
            public final ScaleGestureDetector scaleDetector;
            public float startTranslationX;
            public float startTranslationY;
            public float focusStartX;
            public float focusStartY;
            public float startScale;

            public ScaleTouchListener() {
                scaleDetector = new ScaleGestureDetector(getContext(), this);
                ScaleGestureDetectorCompat.setQuickScaleEnabled(scaleDetector, true);
            }

            public float getMaxScale() {
                // Zoom is limited to four times the fit scale.
                return fitScale * 4;
            }

            public float getMinScale() {
                return fitScale;
            }

            @Override
            public boolean onScale(@NonNull ScaleGestureDetector detector) {
                float current = content.getScaleX();
                float scale = detector.getScaleFactor() * current;
                // Limits resist only when moving further past them; scaling back toward the range
                // is applied in full.
                boolean gtMax = scale > getMaxScale() && scale > current;
                boolean ltMin = scale < getMinScale() && scale < current;
                if (gtMax || ltMin) {
                    // Past a limit only a fifth of the factor's change applies. Example: factor
                    // 1.1 gives 1 + 0.1 / 5 = 1.02 times the current scale.
                    scale = (1f + (detector.getScaleFactor() - 1f) / 5f) * current;
                }
                content.setScaleX(scale);
                content.setScaleY(scale);
                // cx and cy place the starting focus relative to the content center; growing by
                // scale / startScale moves that point by (ratio - 1) * cx, which is subtracted so
                // it stays under the fingers while focus drift pans. Example: cx 100 and scale
                // doubled gives -100.
                float cx = focusStartX - getWidth() / 2 - startTranslationX;
                float cy = focusStartY - getHeight() / 2 - startTranslationY;
                float tx = startTranslationX + (detector.getFocusX() - focusStartX) + -((scale / startScale) * cx - cx);
                float ty = startTranslationY + (detector.getFocusY() - focusStartY) + -((scale / startScale) * cy - cy);
                setTranslationWithResistance(tx, ty);
                return true;
            }

            @Override
            public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
                startTranslationX = content.getTranslationX();
                startTranslationY = content.getTranslationY();
                focusStartX = detector.getFocusX();
                focusStartY = detector.getFocusY();
                startScale = content.getScaleX();
                return true;
            }

            @Override
            public void onScaleEnd(@NonNull ScaleGestureDetector detector) {
                float scale = content.getScaleX();
                if (scale > getMaxScale()) {
                    startAnimator(ObjectAnimator.ofFloat(content, SCALE_X, getMaxScale()));
                    startAnimator(ObjectAnimator.ofFloat(content, SCALE_Y, getMaxScale()));
                } else if (scale < getMinScale() || Math.abs(scale - getMinScale()) < 0.1) {
                    startAnimator(ObjectAnimator.ofFloat(content, SCALE_X, getMinScale()));
                    startAnimator(ObjectAnimator.ofFloat(content, SCALE_Y, getMinScale()));
                }
                clampTranslation();
            }

            @Override
            public boolean onTouch(View v, @NonNull MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                // Reports the event as used only while a scale gesture is in progress.
                return scaleDetector.isInProgress();
            }
        }

        /**
         * Drag-to-dismiss, available only when the scale equals fitScale exactly, so it never
         * competes with panning a zoomed image.
         */
        public class DismissTouchListener implements View.OnTouchListener {

            public float startY;
            public float startX;
            /**
             * 50 dp converted to pixels.
             */
            public final float dismissThreshold = 50 * getResources().getDisplayMetrics().density;
            public boolean dragging;

            @Override
            public boolean onTouch(View v, @NonNull MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startY = event.getY();
                    startX = event.getX();
                }
                float dx = event.getX() - startX;
                float dy = event.getY() - startY;
                float scale = content.getScaleX();
                boolean wasDragging = dragging;
                if (wasDragging || scale == fitScale) {
                    if (!wasDragging) {
                        dragging = Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop;
                    }
                    if (dragging) {
                        if (!wasDragging) {
                            startX = event.getX();
                            startY = event.getY();
                            // At the start of a drag the chrome fades out (state 3), the dim
                            // fades, and content shrinks to 90% of fitScale as a preview of
                            // closing.
                            listener.onStateChanged(PopupViewContainer.this, 3);
                            startAnimator(ObjectAnimator.ofFloat(dimView, ALPHA, 0f));
                            startAnimator(ObjectAnimator.ofFloat(content, SCALE_X, fitScale * 0.9f));
                            startAnimator(ObjectAnimator.ofFloat(content, SCALE_Y, fitScale * 0.9f));
                            dx = 0;
                            dy = 0;
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            dragging = false;
                            // A release beyond 50 dp on either axis closes; anything shorter, and
                            // any cancel, animates back to open.
                            if (Math.abs(dx) > dismissThreshold || Math.abs(dy) > dismissThreshold) {
                                dismiss();
                            } else {
                                show();
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            dragging = false;
                            show();
                        } else {
                            // Content follows the finger with no resistance; dx and dy start at 0
                            // and are applied as absolute translation from center.
                            content.setTranslationX(dx);
                            content.setTranslationY(dy);
                        }
                    }
                }
                return dragging;
            }
        }

        public class TapTouchListener implements View.OnTouchListener {
            public final GestureDetector gestureDetector;

            public TapTouchListener() {
                this.gestureDetector = new GestureDetector(getContext(), new GestureListener());
            }

            public float getDoubleTapScale() {
                // A double tap zooms to twice the fit scale.
                return fitScale * 2;
            }

            @Override
            public boolean onTouch(View v, @NonNull MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }

            public class GestureListener extends GestureDetector.SimpleOnGestureListener {

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    dismiss();
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    // Acts only on the release of the second tap.
                    if (e.getAction() == MotionEvent.ACTION_UP) {
                        // If zoomed in, reset to fitScale and center; otherwise zoom to double and
                        // move the tapped point toward the center, clamped to the bounds the new
                        // size allows. Example: parent 1080, tap at x 800: 540 - 800 = -260, held
                        // to -200 if maxX is 200.
                        if (content.getScaleX() > PopupViewContainer.this.fitScale) {
                            startAnimator(ObjectAnimator.ofFloat(content, SCALE_X, PopupViewContainer.this.fitScale));
                            startAnimator(ObjectAnimator.ofFloat(content, SCALE_Y, PopupViewContainer.this.fitScale));
                            startAnimator(ObjectAnimator.ofFloat(content, TRANSLATION_X, 0));
                            startAnimator(ObjectAnimator.ofFloat(content, TRANSLATION_Y, 0));
                        } else {
                            startAnimator(ObjectAnimator.ofFloat(content, SCALE_X, getDoubleTapScale()));
                            startAnimator(ObjectAnimator.ofFloat(content, SCALE_Y, getDoubleTapScale()));

                            float maxX = Math.max(0, (content.getWidth() * getDoubleTapScale() - getWidth()) / 2);
                            float maxY = Math.max(0, (content.getHeight() * getDoubleTapScale() - getHeight()) / 2);
                            float translateX = Math.min(Math.max(parent.getWidth() / 2 - e.getX(), -maxX), maxX);
                            float translateY = Math.min(Math.max(parent.getHeight() / 2 - e.getY(), -maxY), maxY);
                            startAnimator(ObjectAnimator.ofFloat(content, TRANSLATION_X, translateX));
                            startAnimator(ObjectAnimator.ofFloat(content, TRANSLATION_Y, translateY));
                        }
                        return true;
                    }
                    return false;
                }
            }
        }

        public void setOnStateChangedListener(OnStateChangedListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull MotionEvent ev) {
            // Claims every touch, so child views never receive events and all gestures go through
            // onTouchEvent.
            return true;
        }
    }
}
