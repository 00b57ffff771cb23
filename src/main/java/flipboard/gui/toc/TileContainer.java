/*
 * Shows one section as a tile in the contents grid, swapping in a new tile whenever the section's
 * contents item changes and reacting to the grid's edit and drag modes. Section messages reach
 * onChanged and are passed to the main thread, where refreshTocItem builds a hidden next tile
 * through setNextTile. onTileReady then either shows that tile at once, or marks a flip as pending
 * so that flipPendingTile can hand both tiles to the enclosing TOCView to animate. The spinner's
 * visibility depends on pageOffset, nextTile and the section's in-progress flag together. A nested
 * container holding a fixed "more" tile shares the scale and drag-state handling, but it has no
 * delete button and returns no drag copy.
 */
package flipboard.gui.toc;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.ContentDrawerTabletActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.flipping.FLViewIntf;
import flipboard.app.flipping.FlipTransitionViews;
import flipboard.app.flipping.FlippingContainer;
import flipboard.cn.R;
import flipboard.gui.ContainerView;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.model.FeedItem;
import flipboard.samsung.spen.OnSamsungViewListener;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.util.ActivityUtil;
import flipboard.util.Callback;
import flipboard.util.ColorFilterUtil;
import flipboard.util.FLAnimation;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * the container view for a tile in the {@link DynamicGridLayout}.
 * Holds the current {@link TileView} and the next one that gets flipped in.
 */
public class TileContainer extends ContainerView implements View.OnClickListener, Observer<Section, Section.Message, Object>, DynamicGridLayout.DragCandidate, FLAnimation.Scaleable, FLViewIntf {
    public Section section;

    /**
     * Starts as normal to match the initial scale of 1.0 and the hidden delete button, because
     * setDragState does nothing when asked for the state it already holds.
     */
    public DynamicGridLayout.State state = DynamicGridLayout.State.normal;
    /**
     * The tile on screen. nextTile is a tile already added but still invisible, waiting to be
     * shown or flipped in; it is null when no swap is waiting.
     */
    public TileView currentTile;
    public TileView nextTile;
    public FLBusyView spinner;
    public ImageView deleteButton;
    /**
     * Passed to each new TileView. setNextTile resets tileRow to -1 after building a tile, so a
     * value copied in by the copy constructor reaches only the first tile, while tileColumn is
     * kept for every tile.
     */
    public int tileRow = -1, tileColumn = -1;
    /**
     * Applied around the view centre in onDraw; FLAnimation.Scale changes it through setScale.
     */
    public float scale = 1.0f;
    public FeedItem tocItem;
    /**
     * True while a ready next tile waits to be flipped in. onTileReady sets it with
     * compareAndSet(false, true) and flipPendingTile clears it with compareAndSet(true, false), so
     * only one caller takes each pending flip.
     */
    public AtomicBoolean flipPending = new AtomicBoolean();
    /**
     * Records whether attaching happened outside a TOCPage, so that detaching removes the section
     * observer only when attaching added it.
     */
    public boolean detachedWithoutPage;
    /**
     * Saved by dispatchTouchEvent so onClick can tell whether an edit-mode tap landed on the
     * delete button's corner.
     */
    public MotionEvent lastTouchEvent;
    /**
     * Filled in on first use by getTOCView and never cleared in this class.
     */
    public TOCView tocView;
    public static Log flipLog = TOCPage.tileFlipsLog;

    /**
     * Integer.MIN_VALUE means the page is neither attached nor flipping; the spinner can show only
     * when this is 0.
     */
    public int pageOffset = Integer.MIN_VALUE;
    public OnSamsungViewListener hoverListener;

    public static Log hoverLog = TOCPage.sectionPreviewLog;

    public static User getUser() {
        return FlipboardManager.instance.getUser();
    }

    public TileContainer(Context context, final Section section) {
        super(context);
        this.section = section;
        initViews();
    }

    /*
     * creates a copy of another container showing the same tile
     */
    public TileContainer(Context context, TileContainer container) {
        super(context);
        section = container.section;
        // Copies the source tile's placement values and item before initViews, so the first new
        // tile uses them and initViews skips reading the section's item because tocItem is already
        // set.
        TileView tile = container.currentTile;
        tileRow = tile.gradientIndex;
        tileColumn = tile.placeholderBackground;
        tocItem = tile.feedItem;
        initViews();
        // Not animated, so the copy jumps straight to the source's scale and delete-button
        // visibility; if the source is normal the call returns early, since normal is the starting
        // state.
        setDragState(container.state, false);
    }

    @Override
    public View createDragCopy(boolean animating) {
        TileContainer cloned = new TileContainer(getContext(), this);
        // A copy made for a non-animating drag gets its click listeners removed so it cannot open
        // or delete the section; an animating copy keeps the listeners that initViews set.
        if (!animating) {
            cloned.setOnClickListener(null);
            ((ImageView) cloned.getDeleteImage()).setOnClickListener(null);
        }
        return cloned;
    }

    public View getDeleteImage() {
        return deleteButton;
    }

    @Override
    public void onFlipStateChanged(boolean flipping, int pageOffset) {
        // Outside a flip the offset becomes MIN_VALUE, which hides the spinner until the next flip
        // or attach sets a real offset.
        this.pageOffset = flipping ? pageOffset : Integer.MIN_VALUE;
        updateSpinnerVisibility();
    }

    @Override
    public void setDragState(DynamicGridLayout.State state, boolean animate) {
        // Returning on an unchanged state stops repeated calls from restarting the scale
        // animation.
        if (this.state == state) {
            return;
        }

        this.state = state;
        // 350 ms when animated; 0 makes the scale change immediate.
        int duration = animate ? 350 : 0;
        this.state = state;
        // Editing shrinks the tile to 0.97, the same factor onLayout uses to inset the delete
        // button. Dragging enlarges it to 1.1. Normal, and any other state, restores 1.0 and hides
        // the button.
        switch (state) {
            case editing:
                deleteButton.setVisibility(VISIBLE);
                //just to prioritize the deleteButton . first delete Button should be visible
                deleteButton.bringToFront();
                new FLAnimation.Scale(this, 0.97f, duration);
                break;
            case dragging:
                deleteButton.setVisibility(VISIBLE);
                //just to prioritize the deleteButton . first delete Button should be visible
                deleteButton.bringToFront();
                new FLAnimation.Scale(this, 1.1f, duration);
                break;
            case normal:
            default:
                new FLAnimation.Scale(this, 1.0f, duration);
                deleteButton.setVisibility(GONE);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // Stored before dispatch, so by the time the click fires onClick can read this touch's
        // coordinates.
        lastTouchEvent = ev;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean canEdit() {
        return true;
    }

    /**
     * True only when the enclosing page is found and visible, a TOCView ancestor exists, the grid
     * is neither editing nor dragging, and no flips are running. Otherwise a pending flip waits
     * for processPendingTileFlip.
     */
    public final boolean canFlipTile() {
        TOCPage tocPage = getTOCPage();
        if ((tocPage == null || !FlipTransitionViews.isContainerVisible(tocPage))) {
            return false;
        }

        TOCView tocView = getTOCView();

        if (tocView == null) {
            return false;
        }

        if (tocView.isEditingOrDragging()) {
            return false;
        }

        return !(tocView.getRunningFlips() > 0);
    }

    /**
     * Rereads the section's item. If the section has none, the current tile refreshes itself in
     * place. If the same object is returned (a reference comparison), nothing happens. Only a
     * different item builds a new next tile.
     */
    public void refreshTocItem() {
        FeedItem prevItem = tocItem;
        getCurrentTOCItem();
        if (tocItem == null) {
            currentTile.refreshFromContainer();
            return;
        }

        if (prevItem == tocItem) {
            return;
        }

        setNextTile();
    }

    public TileView getCurrentTile() {
        return currentTile;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public void setScale(float scale) {
        // Invalidates the scaled bounds in the parent first, because a scale above 1.0 draws
        // outside this view's own rectangle, which a plain invalidate would miss.
        this.scale = scale;
        invalidateTileBounds();
        invalidate();
    }

    public boolean isSelectable() {
        return true;
    }

    public void getCurrentTOCItem() {
        tocItem = section.getTocItem();
    }

    /*
     * creates the spinner, the first tile and, if editable, the delete button
     */
    public void initViews() {
        // The delete button is laid out at negative offsets in onLayout, so children must not be
        // clipped to these bounds or the button would be cut off; setWillNotDraw(false) makes
        // onDraw run so the scale is applied.
        setClipChildren(false);
        setWillNotDraw(false);
        setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.rich_item_white_selector,null));
        // The copy constructor has already set tocItem; only a new container reads it from the
        // section.
        if (tocItem == null) {
            getCurrentTOCItem();
        }

        // The spinner must exist before setNextTile, because setNextTile calls
        // updateSpinnerVisibility, which reads it.
        spinner = new FLBusyView(getContext());
        spinner.setIndeterminate(true);
        spinner.getIndeterminateDrawable().setColorFilter(ColorFilterUtil.getColorFilter(Color.WHITE));
        spinner.setVisibility(INVISIBLE);

        // currentTile is still null here, so setNextTile passes the tile straight to onTileReady,
        // which shows it through a main-thread runnable rather than a flip. The delete button does
        // not exist yet, and setNextTile checks it for null.
        setNextTile();

        if (canEdit()) {
            setOnLongClickListener(longClickListener);

            deleteButton = new ImageView(getContext());
            int padding = getContext().getResources().getDimensionPixelSize(R.dimen.toc_tile_delete_button_padding);
            // Only the right and bottom padding are set; onMeasure adds the same amount once to
            // the drawable's size.
            deleteButton.setPadding(deleteButton.getPaddingLeft(), deleteButton.getPaddingTop(), padding, padding);
            deleteButton.setImageResource(R.drawable.remove);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(deleteButton.getDrawable().getIntrinsicWidth(), deleteButton.getDrawable().getIntrinsicHeight());
            deleteButton.setLayoutParams(lp);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View view) {
                    Tracker.onClick(view);
                    FlipboardManager fm = FlipboardManager.instance;
                    if (fm.isUiLocked())
                        return;
                    final TOCView tocView = getTOCView();
                    // In edit or drag mode the section is removed from the user first. If an
                    // account matches the section id, a dialog then asks about signing out: the
                    // positive slot carries the "no" label and only dismisses, while the negative
                    // slot carries "yes" and logs the service out.
                    if (tocView.isEditingOrDragging()) {
                        User user = getUser();
                        user.removeSection(section);
                        Account account = fm.getUser().getAccountForService(section.getSectionId());
                        // A section with no matching account is removed without any prompt.
                        if (account == null) {
                            return;
                        }
                        String serviceName = fm.getConfigService(String.valueOf(account.getService())).getName();
                        FLAlertDialog.Builder builder = new FLAlertDialog.Builder(getContext())
                                .setTitle(Format.format(getContext().getString(R.string.tile_removal_sign_out_title_format), serviceName)).setMessage(Format.format(getContext().getString(R.string.tile_removal_sign_out_msg_format), serviceName));
                        builder.setPositiveButtonRes(R.string.no_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int which) {
                                Tracker.onClick(dialog, which);
                                ((FlipboardActivity) getContext()).dismissDialog(dialog);
                            }
                        });
                        builder.setNegativeButtonRes(R.string.yes_button, new DialogInterface.OnClickListener() { // logout
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int which) {
                                Tracker.onClick(dialog, which);
                                FlipboardManager.instance.logoutService(section.getSectionId());
                                ((FlipboardActivity) getContext()).dismissDialog(dialog);
                            }
                        });
                        ((FlipboardActivity) getContext()).showDialog(builder);
                    } else {
                        // Outside edit mode, tapping the button opens the section just like
                        // tapping the tile.
                        ActivityUtil.INSTANCE.openSection(getContext(), section, "toc");
                    }
                }
            });
            // Kept hidden until setDragState enters editing or dragging.
            deleteButton.setVisibility(GONE);
            addView(deleteButton);
        }

        addView(spinner);
        setOnClickListener(this);
    }

    /**
     * Acts only when canFlipTile allows it and this call wins the clearing of flipPending;
     * otherwise the flag stays set for a later try. The tile fields are swapped on the main thread
     * before the animation starts. The new tile stays invisible until the completion runnable
     * shows it and removes the old one.
     */
    public void flipPendingTile() {
        if(TileContainer.this.canFlipTile()) {
            if (flipPending.compareAndSet(true, false)){
                final TileView current = currentTile;
                final TileView next = nextTile;
                // If no next tile exists, the flag has still been cleared, so the pending flip is
                // dropped.
                if (next != null) {
                    FlipboardManager.instance.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            currentTile = next;
                            nextTile = null;
                            updateSpinnerVisibility();
                            FlipTransitionViews flipTransitionViews = getTOCView();
                            if(flipTransitionViews == null) return;
                            FlippingContainer container = null;
                            if (getTOCPage() != null) {
                                container = (FlippingContainer) getTOCPage().getParent();
                            } else {
                                return;
                            }
                            flipTransitionViews.updateTileWithFlip(next, current, container, new Runnable() {
                                @Override
                                public void run() {
                                    next.setVisibility(VISIBLE);
                                    if (current != null) {
                                        removeView(current);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * When a flip is pending and the grid is not editing, flipPendingTile is scheduled on a
     * background thread after 350 ms. flipPendingTile checks its conditions again and does the
     * view work through runOnMainThread.
     */
    public void processPendingTileFlip() {
        boolean pendingFlip = flipPending.get();
        if (pendingFlip && !getTOCView().isEditingOrDragging()) {
            if(flipLog.isEnabled()) {
                TOCPage tocPage = getTOCPage();
                flipLog.info("Calling processPendingTileFlip, pendingFlip: %s, page %s, visible %s", pendingFlip, tocPage.pageNumber, FlipTransitionViews.isContainerVisible(tocPage));
            }
            FlipboardManager.instance.postToBackgroundDelayed(350, new Runnable() {
                @Override
                public void run() {
                    flipPendingTile();
                }
            });
        }
    }

    /**
     * Example: a 200x100 view at left 0, top 0 with scale 1.1 has its centre at (100, 50), a half
     * scaled width of (int)(220.5)/2 = 110 and a half height of (int)(110.5)/2 = 55. The parent
     * therefore invalidates (-10 minus the button width, -5 minus the button height, 210, 105),
     * growing up and to the left to cover the delete button. This relies on deleteButton being
     * non-null.
     */
    public final void invalidateTileBounds() {
        View parent = (View) getParent();

        if (parent == null) {
            return;
        }

        // While dragging, the parent is invalidated only when it is the TOCView itself; any other
        // parent returns without invalidating.
        if (state == DynamicGridLayout.State.dragging && !(parent instanceof TOCView)) {
            return;
        }

        final int measuredWidth = getWidth();
        final int measuredHeight = getHeight();
        int centerX = getLeft() + measuredWidth / 2;
        int centerY = getTop() + measuredHeight / 2;
        int halfScaledWidth = ((int) ((measuredWidth * scale) + 0.5)) / 2;
        int halfScaledHeight = ((int) ((measuredHeight * scale) + 0.5)) / 2;

        parent.invalidate(
                centerX - halfScaledWidth - deleteButton.getWidth(),
                centerY - halfScaledHeight - deleteButton.getHeight(),
                centerX + halfScaledWidth,
                centerY + halfScaledHeight
        );
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        if (scale != 1.0f) {
            // Scales about the view centre, so one scale value grows or shrinks the tile evenly on
            // all sides.
            canvas.scale(scale, scale, getWidth() / 2, getHeight() / 2);
        }

        super.onDraw(canvas);
    }

    /**
     * Must run on the main thread. A tile built while another is showing is told to load from
     * cache. The new tile is added invisible, and the spinner and button are brought above it. An
     * earlier unshown next tile is removed, so only the newest one waits. If nothing has been
     * shown yet, the tile is passed straight to onTileReady.
     */
    public final void setNextTile() {
        AndroidUtil.assertOnMainThread("TileContainer:setNextTile");
        TileView tile = createTileView(currentTile != null);
        tileRow = -1;
        tile.setVisibility(INVISIBLE);
        addView(tile);

        if (spinner != null) {
            spinner.bringToFront();
        }

        if (deleteButton != null) {
            deleteButton.bringToFront();
        }

        if (nextTile != null) {
            removeView(nextTile);
        }
        nextTile = tile;

        updateSpinnerVisibility();

        if (currentTile == null || currentTile.feedItem == null) {
            onTileReady(tile);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Recomputes the offset for the new position. The observer is added and the item refreshed
        // only inside a TOCPage, which also picks up item changes missed while detached.
        pageOffset = getPageOffset();
        detachedWithoutPage = getTOCPage() == null;

        if (!detachedWithoutPage) {
            section.addObserver(this);
            refreshTocItem();
            updateSpinnerVisibility();
        }
    }

    @Override
    public void onChanged(Section section, Section.Message message, final Object object) {
        switch (message) {
            case IN_PROGRESS:
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSpinnerVisibility();
                        currentTile.refreshTile();
                    }
                });
                break;
            case NEW_TOC_ITEM:
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshTocItem();
                    }
                });
                break;
            case END_UPDATE:
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSpinnerVisibility();
                    }
                });
                break;
        }
    }

    public void updateSpinnerVisibility() {
        int visibility = spinner.getVisibility();
        // Example: pageOffset 0 with a waiting nextTile gives VISIBLE; pageOffset MIN_VALUE gives
        // INVISIBLE whatever the section is doing. Visibility is set only when it differs from the
        // current value.
        int expectedVisibility = pageOffset == 0 && (nextTile != null || section.getInProgress()) ? VISIBLE : INVISIBLE;

        if (visibility != expectedVisibility) {
            spinner.setVisibility(expectedVisibility);
        }
    }

    /**
     * Ignores tiles that setNextTile has since replaced. The tile is shown at once when nothing is
     * shown yet or the page has a section preview; otherwise a flip is claimed and tried. If
     * flipPending was already true, the waiting flip handles it.
     */
    public void onTileReady(final TileView tile) {
        if (tile == nextTile) {
            boolean includesSectionPreview = getTOCPage() != null && getTOCPage().getLatestSectionPreview() != null;
            if (currentTile == null || currentTile.feedItem == null || includesSectionPreview) {
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because another setNextTile may replace nextTile before
                        // this runnable runs.
                        if (nextTile == tile) {
                            nextTile.setVisibility(VISIBLE);
                            if (currentTile != null) {
                                removeView(currentTile);
                            }
                            currentTile = nextTile;
                            nextTile = null;
                            updateSpinnerVisibility();
                        }
                    }
                });
            } else if (flipPending.compareAndSet(false, true)) {
                TileContainer.this.flipPendingTile();
            }
        }
    }

    public TileView createTileView(boolean mustLoadFromCache) {
        return new TileView(this, tileRow, tileColumn, mustLoadFromCache);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Mirrors onAttachedToWindow, so only an observer that was added gets removed. Resetting
        // the offset keeps the spinner hidden on its next update.
        if (!detachedWithoutPage) {
            section.removeObserver(this);
        }
        pageOffset = Integer.MIN_VALUE;
    }

    /*
     * handles click on a container
     */
    @Override
    public void onClick(@NonNull View v) {
        Tracker.onClick(v);
        final TOCView tocView = getTOCView();
        if (tocView == null) {
            return;
        }
        // In edit mode the saved touch is in this view's coordinates, and a tap inside the
        // button's width and height from the origin counts as a delete: with a 40x40 button, a tap
        // at (30, 20) deletes, while (60, 20) commits the drag.
        if (tocView.isEditingOrDragging()) {
            int x = (int) lastTouchEvent.getX();
            int y = (int) lastTouchEvent.getY();
            if (deleteButton != null && x < deleteButton.getWidth() && y < deleteButton.getHeight()) {
                deleteButton.performClick();
            } else {
                tocView.commitDrag();
            }
        } else {
            // Outside edit mode a tap opens the section, unless the UI is locked.
            FlipboardManager fm = FlipboardManager.instance;
            if(fm.isUiLocked())
                return;
            ActivityUtil.INSTANCE.openSection(getContext(), section, "toc");
        }
    }

    public Section getSection() {
        return section;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Both tiles fill the whole view, so a flip swaps two overlapping tiles of the same size.
        if (currentTile != null) {
            currentTile.layout(0, 0, right - left, bottom - top);
        }

        if (nextTile != null) {
            nextTile.layout(0, 0, right - left, bottom - top);
        }

        if (deleteButton != null) {
            int w = deleteButton.getMeasuredWidth();
            int h = deleteButton.getMeasuredHeight();
            // Shifts the button up and left by half of the size lost at the 0.97 editing scale.
            // Example: 400 px wide gives dx 5, because the float 1.0f-0.97f is just under 0.03 and
            // 5.99 truncates to 5.
            int dx = (int) (getMeasuredWidth() * (1.0f - 0.97f) / 2);
            int dy = (int) (getMeasuredHeight() * (1.0f - 0.97f) / 2);
            deleteButton.layout(-dx, -dy, -dx + w, -dy + h);
        }

        if (spinner != null) {
            int w = spinner.getMeasuredWidth();
            int h = spinner.getMeasuredHeight();
            // Puts the spinner in the bottom-right corner with a 10 px margin: a 200x100 view with
            // a 40 px spinner places it at (150, 50).
            int pad = 10;
            int dx = right - left - (w + pad);
            int dy = bottom - top - (h + pad);
            spinner.layout(dx, dy, dx + w, dy + h);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (currentTile != null) {
            currentTile.measure(widthMeasureSpec, heightMeasureSpec);
        }

        if (nextTile != null) {
            nextTile.measure(widthMeasureSpec, heightMeasureSpec);
        }

        if (deleteButton != null) {
            Drawable d = deleteButton.getDrawable();
            int padding = getContext().getResources().getDimensionPixelSize(R.dimen.toc_tile_delete_button_padding);
            int buttonWidthSpec = MeasureSpec.makeMeasureSpec(d.getIntrinsicWidth() + padding, MeasureSpec.EXACTLY);
            int buttonHeightSpec = MeasureSpec.makeMeasureSpec(d.getIntrinsicHeight() + padding, MeasureSpec.EXACTLY);
            deleteButton.measure(buttonWidthSpec, buttonHeightSpec);
        }

        if (spinner != null) {
            int spinnerSize = getResources().getDimensionPixelSize(R.dimen.toc_tile_spinner);
            int spinnerSpec = MeasureSpec.makeMeasureSpec(spinnerSize, MeasureSpec.EXACTLY);
            spinner.measure(spinnerSpec, spinnerSpec);
        }

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public String toString() {
        return Format.format("%s[%s: state=%s, scale=%s, pendingFlip=%s]", getClass().getName(), section.getTitle(), state, scale, flipPending.get());
    }

    /**
     * Shared by all containers. It always returns true, consuming the long press so no click
     * follows, even when the UI or dragging is locked. The view goes to releaseDragView only when
     * a TOCView ancestor exists and no flips are running.
     */
    public static View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(@NonNull View v) {
            final View view = v;
            FlipboardManager fm = FlipboardManager.instance;
            if(fm.isUiLocked() || fm.isDragLocked())
                return true;
            TOCView tocPage = AndroidUtil.findParentOfType(v, TOCView.class);
            if (tocPage != null && tocPage.runningFlips.get() == 0) {
                tocPage.releaseDragView(view);
            }
            return true;
        }
    };

    /**
     * The first ancestor found is kept for later calls; it is not looked up again after the view
     * moves or detaches.
     */
    public final TOCView getTOCView() {
        if (tocView == null) {
            tocView = AndroidUtil.findParentOfType(this, TOCView.class);
        }
        return tocView;
    }

    /**
     * Not cached: walks the ancestors on every call.
     */
    public final TOCPage getTOCPage() {
        return AndroidUtil.findParentOfType(this, TOCPage.class);
    }

    @Override
    public void onHoverChanged(boolean hovered) {
        hoverLog.debug(" Tile Container send hover Changed event at Section - "+ this.section.getTitle() );
        if(getCurrentTile() != null) {
            if (hovered) {
                if (hoverListener == null)
                    return;
                hoverLog.debug(" Tile Container send hover ENTER event at Section - " + this.section.getTitle() );
                hoverListener.onSPenHoverEnter(this);
            } else {
                if (hoverListener == null)
                    return;
                hoverLog.debug(" Tile Container send hover exit event at Section " + this.section.getTitle() );
                hoverListener.onHoverExit(this);
            }
        }
    }

    public void setSPenHoverListener(OnSamsungViewListener hoverListener) {
        this.hoverListener = hoverListener;
    }

    /**
     * Holds a single "more" tile. It supports editing and normal scales, and dragging falls to the
     * default case at 1.0. canEdit is false and createDragCopy returns null.
     */
    public static class MoreTileContainer extends FrameLayout implements DynamicGridLayout.DragCandidate, FLAnimation.Scaleable {
        public MoreTile moreTile;
        public float scale = 1.0f;
        public DynamicGridLayout.State state = DynamicGridLayout.State.normal;

        public MoreTileContainer(Context context) {
            super(context);
            addView(moreTile = new MoreTile(context));
            setWillNotDraw(false);
        }

        public static class MoreTile extends FLRelativeLayout implements View.OnClickListener {
            public FLStaticTextView titleView;
            public int count;

            public MoreTile(Context context) {
                super(context);
                setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                setBackgroundColor(getResources().getColor(R.color.more_tile_background));
                titleView = new FLStaticTextView(context, null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                titleView.setLayoutParams(params);
                // The title size dimension minus 2 dp, in pixels.
                titleView.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.toc_tile_title_size) - AndroidUtil.dpToPx(context, 2.0f));
                titleView.setTextColor(getResources().getColor(R.color.more_tile_text));
                titleView.setId(1);
                titleView.setPadding(0, 0, 10, 0);
                addView(titleView);

                View borderView = new View(context);
                borderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                borderView.setBackgroundResource(R.drawable.tile_border);
                addView(borderView);

                setOnClickListener(this);
            }

            @Override
            public void onClick(@NonNull View view) {
                Tracker.onClick(view);
                FlipboardManager fm = FlipboardManager.instance;
                if (fm.isUiLocked())
                    return;
                TOCView tocView = AndroidUtil.findParentOfType(this, TOCView.class);
                if (tocView != null && tocView.isEditingOrDragging()) {
                    tocView.commitDrag();
                } else {
                    // A positive count opens the contents category, and zero opens favourites.
                    String category = count > 0 ? "content_drawer_category_toc" : "content_drawer_category_favorites";
                    ContentDrawerTabletActivity.startWithCategory(((Activity) getContext()), category);
                }
            }

            @Override
            public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The text is set during measuring so the width reflects the latest count;
                // setCount calls requestLayout to trigger this.
                if (count > 0) {
                    titleView.setText(Format.format(getResources().getString(R.string.toc_n_more_format), count));
                } else {
                    titleView.setText(getResources().getString(R.string.more_button));
                }

                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

            public void setCount(int count) {
                this.count = count;
                requestLayout();
            }
        }

        @Override
        public void setDragState(DynamicGridLayout.State state, boolean animate) {
            if (this.state == state) {
                return;
            }

            this.state = state;
            int duration = animate ? 350 : 0;
            switch (state) {
                case editing:
                    new FLAnimation.Scale(this, 0.97f, duration);
                    break;
                case normal:
                default:
                    new FLAnimation.Scale(this, 1.0f, duration);
                    break;
            }
        }

        @Override
        public boolean canEdit() {
            return false;
        }

        public void setCount(int count) {
            moreTile.setCount(count);
        }

        @Override
        public void onDraw(@NonNull Canvas canvas) {
            if (scale != 1.0f) {
                canvas.scale(scale, scale, getWidth() / 2, getHeight() / 2);
            }

            super.onDraw(canvas);
        }

        @Override
        public float getScale() {
            return scale;
        }

        @Override
        public void setScale(float scale) {
            // Only its own area is invalidated, unlike TileContainer.setScale, which also
            // invalidates the scaled bounds in the parent.
            this.scale = scale;
            invalidate();
        }

        @Override
        public View createDragCopy(boolean animating) {
            return null;
        }
    }

}
