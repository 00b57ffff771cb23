/*
 * Lays out one page of a table of contents: a grid of section tiles, a page counter, an offline
 * notice with a refresh button, an account header and pop-up section previews shown on pen hover.
 * onFinishInflate finds the child views and sizes the grid, setSections places tile containers,
 * and the observers registered in onAttachedToWindow keep the offline notice and header current
 * until detach. A hover on a tile schedules showSectionPreview after 500 ms. The preview is a
 * direct child of this page, sized in onMeasure and placed in onLayout, and hideSectionPreview
 * animates it out and removes it 300 ms later. The sections list is read on a background thread
 * while the UI thread replaces it.
 */
package flipboard.gui.toc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.SearchTabletActivity;
import flipboard.activities.TOCActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.flipping.FLViewIntf;
import flipboard.cn.R;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FLTextView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.samsung.spen.OnSamsungViewListener;
import flipboard.samsung.spen.TOCSectionPreview;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.util.FlipboardUtil;
import flipboard.util.Load;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TOCPage extends FLRelativeLayout implements FLViewIntf, OnSamsungViewListener {
    public static Log tileFlipsLog = Log.create("tileflips");
    public static Log sectionPreviewLog = Log.create("sectionpreview");

    /**
     * Written by updatePaginatorText and compared in onFlipStateChanged to tell this page apart
     * from the other pages of tocView.
     */
    public int pageNumber;
    public int pageCount;
    public DynamicGridLayout gridLayout;
    public View refreshButton;
    public View noInternetView;
    public FLTextIntf paginator;
    /**
     * A copy-on-write list, because the background job in onFlipStateChanged iterates it while
     * setSections may clear and refill it on the UI thread.
     */
    public final CopyOnWriteArrayList<Section> sections = new CopyOnWriteArrayList<Section>();
    public FLTextView firstLineView;
    public FLStaticTextView secondLineView;
    public ImageView avatarView;
    /**
     * The preview currently on screen, or null. hideSectionPreview clears it at once even though
     * the view stays attached until its shrink animation ends.
     */
    public TOCSectionPreview latestSectionPreview;
    /**
     * Every preview view still attached to this page, including ones that are fading out;
     * onMeasure and onLayout size and place each of them by hand.
     */
    public final List<TOCSectionPreview> sectionPreviews = new ArrayList<TOCSectionPreview>();

    public int maxTiles;
    /**
     * Non-null only while setLast(true) is in effect.
     */
    public TileContainer.MoreTileContainer moreTileContainer;
    /**
     * Both observers are non-null only between attach and detach.
     */
    public Observer<NetworkManager, Boolean, Boolean> networkObserver;
    public Observer<User, User.Message, Object> userObserver;
    public TOCSearchBoxContainer searchBoxContainer;
    public ImageView handleView;
    public TOCView tocView;

    public TOCPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getLatestSectionPreview() {
        return latestSectionPreview;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public List<Section> getSections() {
        return sections;
    }

    public void setMaxTiles(int maxTiles) {
        this.maxTiles = maxTiles;
    }

    @Override
    public void onFlipStateChanged(boolean isFlipping, int hozFlipOffset) {
        // Runs only when a flip starts at zero horizontal offset and the orientation is not
        // locked. The loading work goes to a background thread.
        if (isFlipping && hozFlipOffset == 0 && !FlipboardApplication.instance.isOrientationLocked()) {
            // Unload the items of the other pages and make sure this page's sections are loaded
            FlipboardManager.instance.executeBackground("TOCPage:onPageOffsetChange", new Runnable() {
                @Override
                public void run() {
                    // Other pages are unloaded before this page's sections are loaded, so at most
                    // one page's items are being brought into memory at a time. This requires
                    // tocView to have been set.
                    for (TOCPage page : tocView.getPages()) {
                        if (page.getPageNumber() != pageNumber) {
                            for (Section section : page.getSections()) {
                                section.unloadItems();
                            }
                        }
                    }
                    for (Section section : sections) {
                        section.ensureItemsLoaded();
                    }
                }
            });
        }
    }

    /**
     * Keeps the current pageNumber and changes only the total.
     */
    public void setPaginator(int pageCount) {
        updatePaginatorText(pageNumber, pageCount);
    }

    /**
     * Both values are stored even when there is no paginator view yet, so onFinishInflate can show
     * them later. For example, 2 and 5 fill the two placeholders of toc_page_n_of_n_format.
     */
    public void updatePaginatorText(int pageNumber, int pageCount) {
        this.pageNumber = pageNumber;
        this.pageCount = pageCount;
        if (paginator != null) {
            paginator.setText(Format.format(getContext().getString(R.string.toc_page_n_of_n_format), pageNumber, pageCount));
        }
    }

    /**
     * Must run on the UI thread. Containers found in currentTileContainers are reused, and each
     * reused container's entry is removed from the map, so the entries left afterward belong to
     * containers this call did not claim.
     */
    public void setSections(final List<Section> sections, Map<Section, TileContainer> currentTileContainers) {
        FlipboardUtil.assertUiThread("TOCPage:setSections");
        List<View> gridOrder = new ArrayList<View>(sections.size());
        for (Section section : sections) {
            TileContainer tileContainer = currentTileContainers.get(section);
            if (tileContainer == null) {
                tileContainer = createTileContainer(section);
                gridLayout.addView(tileContainer);
            } else {
                // A container that sits in another grid is moved into this one.
                boolean isTileContainerCorrect = AndroidUtil.containsChild(gridLayout, tileContainer);
                if (!isTileContainerCorrect) {
                    ((DynamicGridLayout) tileContainer.getParent()).removeView(tileContainer);
                    currentTileContainers.remove(tileContainer.section);
                    gridLayout.addView(tileContainer);
                } else {
                    currentTileContainers.remove(tileContainer.section);
                }
            }

            gridOrder.add(tileContainer);
            // The section now has a tile on a page, so it is no longer counted as overflow.
            section.setIsOverflowSection(false);
        }

        // Tile order follows the order of the argument list.
        gridLayout.setGridOrder(gridOrder);

        gridLayout.clearDisappearingChildren();
        // Reordering added tiles after the more tile, so it is moved back to the end of the child
        // list and drawn above them.
        if (moreTileContainer != null) {
            moreTileContainer.bringToFront();
        }
        gridLayout.requestLayout();

        // Clearing first drops the entries that createTileContainer appended, so the list ends up
        // matching the argument exactly and in the same order.
        this.sections.clear();
        this.sections.addAll(sections);
    }

    public TileContainer createTileContainer(Section section) {
        TileContainer container = new TileContainer(getContext(), section);
        // A tile created while the table of contents is being edited starts in the editing state
        // so it matches the existing tiles. This needs tocView to be set.
        if (tocView.isEditingOrDragging()) {
            container.setDragState(DynamicGridLayout.State.editing, false);
        }
        // Pen hover on the tile is reported to onSPenHoverEnter.
        container.setSPenHoverListener(this);
        sections.add(section);

        return container;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Both observers post their work to the main thread before touching any view.
        networkObserver = new Observer<NetworkManager, Boolean, Boolean>() {
            @Override
            public void onChanged(NetworkManager instance, final Boolean connected, final Boolean previouslyConnected) {
                FlipboardManager.log2.debug("Notify connection on TOC page, connected: " + connected);
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        FlipboardManager.log2.debug("Running on UI thread for TOC page");
                        updateNoInternetView(connected);
                    }
                });
            }
        };
        NetworkManager.instance.addObserver(networkObserver);
        // Syncs the notice with the current network state right away instead of waiting for the
        // first change notification.
        updateNoInternetView(NetworkManager.instance.canUseNetwork());

        userObserver = new Observer<User, User.Message, Object>() {
            @Override
            public void onChanged(final User user, User.Message message, Object arg) {
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateAccountHeader(user);
                    }
                });
            }
        };
        FlipboardManager.instance.getUser().addObserver(userObserver);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Nulling the fields makes a second detach a no-op and lets the next attach register fresh
        // observers.
        if (networkObserver != null) {
            NetworkManager.instance.removeObserver(networkObserver);
            networkObserver = null;
        }

        if (userObserver != null) {
            FlipboardManager.instance.getUser().removeObserver(userObserver);
            userObserver = null;
        }
    }

    /**
     * noInternetView is required and must come from the layout, while refreshButton is optional.
     * When the network is usable, the refresh button is shown and the notice is hidden; otherwise
     * the reverse.
     */
    public void updateNoInternetView(boolean canUseNetwork) {
        FlipboardManager.log2.debug("Updating the no-internet view on page " + this.pageNumber);
        if (canUseNetwork) {
            if (refreshButton != null) {
                refreshButton.setVisibility(View.VISIBLE);
            }
            noInternetView.setVisibility(View.GONE);
        } else {
            if (refreshButton != null) {
                refreshButton.setVisibility(View.GONE);
            }
            noInternetView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFinishInflate() {
        // The grid is set up only the first time.
        if (gridLayout == null) {
            // The grid size and padding are set only once, even if onFinishInflate runs again.
            gridLayout = (DynamicGridLayout) findViewById(R.id.toc_tiles);
            // When the orientation is locked, the grid uses the resource dimensions with the two
            // arguments swapped between portrait and landscape. Otherwise it uses the fixed 3,2
            // and 2,3 sizes. The search box is wired up only in the locked case.
            if (FlipboardApplication.instance.isOrientationLocked()) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridLayout.setGridSize(getResources().getInteger(R.integer.toc_tablet_big_dimension), getResources().getInteger(R.integer.toc_tablet_small_dimension));
                } else {
                    gridLayout.setGridSize(getResources().getInteger(R.integer.toc_tablet_small_dimension), getResources().getInteger(R.integer.toc_tablet_big_dimension));
                }
                searchBoxContainer = (TOCSearchBoxContainer) findViewById(R.id.toc_search_box);
                if (searchBoxContainer != null) {
                    searchBoxContainer.setClickable(true);
                    searchBoxContainer.setOnClickListener(new SearchBoxOnClickListener());
                }
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridLayout.setGridSize(3, 2);
                } else {
                    gridLayout.setGridSize(2, 3);
                }
            }

            if (FlipboardApplication.instance.isOrientationLocked()) {
                int padding = getResources().getDimensionPixelSize(R.dimen.toc_inter_padding);
                gridLayout.setPadding(0, padding, 0, 0);
            } else {
                // With toc_inter_padding at 10 px, the unlocked grid gets 15 px of top padding;
                // the cast truncates any fraction.
                int padding = (int) (getResources().getDimensionPixelSize(R.dimen.toc_inter_padding) * 1.5);
                gridLayout.setPadding(0, padding, 0, 0);
            }
        }
        int indicatorBarSize = getResources().getDimensionPixelSize(R.dimen.toc_inter_padding);
        gridLayout.setGaps(indicatorBarSize, indicatorBarSize);
        paginator = (FLTextIntf) findViewById(R.id.toc_paginator);
        if (paginator != null) {
            paginator.setText(Format.format(getContext().getString(R.string.toc_page_n_of_n_format), pageNumber, pageCount));
        }

        refreshButton = findViewById(R.id.refresh_button);
        noInternetView = findViewById(R.id.no_internet);
        updateNoInternetView(NetworkManager.instance.canUseNetwork());

        FLToolbar toolbar = (FLToolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Both menus are inflated into the same toolbar, so their items appear together.
            toolbar.inflateMenu(R.menu.toc);
            toolbar.inflateMenu(R.menu.china);
            // The cache-clearing item is visible only in the China build.
            toolbar.getMenu().findItem(R.id.toc_clear_cache).setVisible(FlipboardManager.isChinaBuild);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Assumes the hosting context is a TOCActivity, which handles every menu item.
                    return ((TOCActivity) getContext()).onOptionsItemSelected(item);
                }
            });
        }

        firstLineView = (FLTextView) findViewById(R.id.firstLine);
        secondLineView = (FLStaticTextView) findViewById(R.id.secondLine);
        avatarView = (ImageView) findViewById(R.id.fl_avatar);
        handleView = (ImageView) findViewById(R.id.handle);

        // Shows the current user now; later changes arrive through userObserver once the view is
        // attached.
        updateAccountHeader(FlipboardManager.instance.getUser());
        // refreshButton may be absent from the layout, as in updateNoInternetView.
        if (refreshButton != null) {
            refreshButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(@NonNull View view) {
                    Tracker.onClick(view);
                    ((TOCActivity) getContext()).refresh();
                }
            });
        }
        super.onFinishInflate();
    }

    public void updateAccountHeader(User user) {
        // The full header is shown only when the user has a Flipboard account and the layout has
        // an avatar view. In that branch, firstLineView and secondLineView are used without null
        // checks.
        if (!user.hasNoFlipboardAccount() && avatarView != null) {
            Account account = user.getAccountForService("flipboard");
            if (account.getIcon() == null) {
                avatarView.setImageResource(R.drawable.avatar_default);
            } else {
                Load.with(getContext()).request().placeholder(R.drawable.avatar_default).load(account.getIcon())
                        .into(avatarView);
            }
            firstLineView.setText(account.getName());
            List<Magazine> magazineList = user.getAllMagazines();
            // The singular or plural string is chosen from the count; for example, 3 magazines use
            // n_magazines filled with 3. A count of zero hides the second line.
            if (!magazineList.isEmpty()) {
                int num = magazineList.size();
                String hint;
                if (num == 1) {
                    hint = getResources().getString(R.string.n_magazine);
                } else {
                    hint = getResources().getString(R.string.n_magazines);
                }
                secondLineView.setText(Format.format(hint, num));
                secondLineView.setVisibility(VISIBLE);
            } else {
                secondLineView.setVisibility(GONE);
            }
        } else {
            // Without an account, placeholder texts and the default avatar are shown, each guarded
            // against a missing view.
            Resources resources = getResources();
            if (firstLineView != null) {
                String hint = resources.getString(R.string.fl_account_edit_title);
                firstLineView.setText(hint);
            }
            if (secondLineView != null) {
                String hint = resources.getString(R.string.flipboard_account_username_placeholder_text);
                secondLineView.setText(hint);
                secondLineView.setVisibility(VISIBLE);
            }
            if (avatarView != null) {
                avatarView.setImageResource(R.drawable.avatar_default);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int previewLeft;
        int previewTop;
        int[] location;
        int previewBottom;
        int previewRight;
        // Each preview is centered on its anchor unless that would cross a grid edge; in that case
        // it is aligned with the anchor's edge instead. Padding is left out of the edge tests and
        // allowed to hang past the anchor, so the content, not the padding, lines up.
        for (TOCSectionPreview sectionPreview : sectionPreviews) {
            location = AndroidUtil.getViewLocation(sectionPreview.getAnchor());
            // Example with no padding: anchor at 200 with height 100 and preview height 150. The
            // centered top is 175 and the bottom is 325. A grid top at 180 gives top 200. A grid
            // bottom at 300 gives top 150, which puts the preview's bottom at the anchor's bottom,
            // 250.
            previewBottom = location[1] + sectionPreview.getAnchor().getHeight() / 2 + sectionPreview.getMeasuredHeight() / 2 - sectionPreview.getPaddingBottom();
            // The preview will hit the top of the gridLayout.
            if ((location[1] + sectionPreview.getAnchor().getHeight() / 2 - sectionPreview.getMeasuredHeight() / 2 + sectionPreview.getPaddingTop()) < (gridLayout.getTop() + t)) {
                previewTop = location[1] - sectionPreview.getPaddingTop();
            }
            // The preview will hit the bottom of the gridLayout.
            else if (previewBottom > (gridLayout.getBottom() + t)) {
                previewTop = location[1] + sectionPreview.getAnchor().getHeight() - sectionPreview.getMeasuredHeight() + sectionPreview.getPaddingBottom();
            }
            // The preview doesn't hit the boundary of the gridLayout.
            else {
                previewTop = location[1] + sectionPreview.getAnchor().getHeight() / 2 - (sectionPreview.getMeasuredHeight() - sectionPreview.getPaddingTop() - sectionPreview.getPaddingBottom()) / 2 - sectionPreview.getPaddingTop();
            }
            // The preview will hit the left of the gridLayout.
            previewLeft = location[0] + sectionPreview.getAnchor().getWidth() / 2 - sectionPreview.getMeasuredWidth() / 2 + sectionPreview.getPaddingLeft();
            previewRight = location[0] + sectionPreview.getAnchor().getWidth() / 2 + sectionPreview.getMeasuredWidth() / 2 - sectionPreview.getPaddingRight();
            if (previewLeft < gridLayout.getLeft()) {
                previewLeft = location[0] - sectionPreview.getPaddingLeft();
            }
            // The preview will hit the right of the gridLayout.
            else if (previewRight > gridLayout.getRight()) {
                previewLeft = location[0] + sectionPreview.getAnchor().getWidth() - sectionPreview.getMeasuredWidth() + sectionPreview.getPaddingRight();
            } else {
                previewLeft = location[0] + sectionPreview.getAnchor().getWidth() / 2 - (sectionPreview.getMeasuredWidth() - sectionPreview.getPaddingLeft() - sectionPreview.getPaddingRight()) / 2 - sectionPreview.getPaddingLeft();
            }
            // The preview is given exactly its measured size, so this relies on onMeasure having
            // run with the same previews.
            sectionPreview.layout(previewLeft, previewTop, previewLeft + sectionPreview.getMeasuredWidth(), previewTop + sectionPreview.getMeasuredHeight());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each preview is measured at 3/2 of its anchor's size plus its own padding. For example,
        // an anchor of 200 by 100 with 10 px padding on every side gives 320 by 170; integer
        // division truncates odd sizes, so a width of 201 becomes 301.
        for (TOCSectionPreview sectionPreview : sectionPreviews) {
            // Measure the sectionPreviews.
            sectionPreview.measure(MeasureSpec.makeMeasureSpec(sectionPreview.getAnchor().getWidth() * 3 / 2 + sectionPreview.getPaddingLeft() + sectionPreview.getPaddingRight(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(sectionPreview.getAnchor().getHeight() * 3 / 2 + sectionPreview.getPaddingTop() + sectionPreview.getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    /**
     * Returns the pivot as a fraction of the preview's width, for use as a RELATIVE_TO_SELF pivot.
     * The width is recomputed with the onMeasure formula because showSectionPreview calls this
     * before the new preview has been measured.
     */
    public float computeHorizontalPivot(TOCSectionPreview sectionPreview) {
        int[] location = AndroidUtil.getViewLocation(sectionPreview.getAnchor());
        int previewWidth = (sectionPreview.getAnchor().getWidth() * 3 / 2 + sectionPreview.getPaddingLeft() + sectionPreview.getPaddingRight());

        int pivotX;
        //  The sectionPreview will hit the left of the page.
        if (location[0] < sectionPreview.getAnchor().getWidth() * 0.5f) {
            // Example: width 320 with 10 px side padding gives 10/320 = 0.03125 near the left and
            // 310/320 = 0.96875 near the right, so the scale grows away from the edge the preview
            // is aligned to.
            pivotX = sectionPreview.getPaddingLeft();
        } else if (location[0] + sectionPreview.getAnchor().getWidth() > gridLayout.getWidth() * 0.9f) {
            pivotX = previewWidth - sectionPreview.getPaddingRight();
        } else {
            //  The sectionPreview doesn't hit the left/right of the page.
            // The pivot point is center.
            return 0.5f;
        }
        return pivotX / (float) previewWidth;
    }

    /**
     * Works like computeHorizontalPivot, but vertically, using the onMeasure height.
     */
    public float computeVerticalPivot(TOCSectionPreview sectionPreview) {
        int[] location = AndroidUtil.getViewLocation(sectionPreview.getAnchor());
        int previewHeight = (sectionPreview.getAnchor().getHeight() * 3 / 2 + sectionPreview.getPaddingTop() + sectionPreview.getPaddingBottom());

        int pivotY;
        //  The sectionPreview will hit the bottom of the page.
        if (location[1] + sectionPreview.getAnchor().getHeight() > getHeight() * 0.85f) {
            pivotY = previewHeight - sectionPreview.getPaddingBottom();
        }
        //  The anchor sits near the top of the page.
        else if (sectionPreview.getAnchor().getTop() < sectionPreview.getAnchor().getHeight()) {
            pivotY = sectionPreview.getPaddingTop();
        } else {
            //  The sectionPreview doesn't hit top/bottom of the page.
            // The pivot point is center.
            return 0.5f;
        }
        return pivotY / (float) previewHeight;
    }

    @Override
    public void onSPenHoverEnter(final View view) {
        sectionPreviewLog.debug("Enter TOCPage.onSPenHoverEnter");

        // Only tiles react. Any preview already shown is hidden at once. The new one appears 500
        // ms later, and only if the same tile is still hovered then.
        if (view instanceof TileContainer) {
            sectionPreviewLog.debug("Enter TOCPage.onSPenHoverEnter() and latestSectionPreview is not set, start a delayed job 500ms to show sectionPreview");
            hideSectionPreview();
            FlipboardManager.instance.postToMainDelayed(500L, new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    if (view.isHovered()) {
                        sectionPreviewLog.debug("Enter TOCPage.onSPenHoverEnter().Runnable and the tile is still hoverred. Now actually show sectionPreview");
                        showSectionPreview(view);
                    } else {
                        sectionPreviewLog.debug("Enter TOCPage.onSPenHoverEnter().Runnable. Section tile is NOT hoverred. NOT SHOW sectionPreview");
                    }
                }
            });
        }
    }

    @Override
    public void onHoverExit(View view) {
        // Only leaving a preview hides it, and only while one is shown; leaving a tile is handled
        // by the one-second check in showSectionPreview.
        if (view instanceof TOCSectionPreview && latestSectionPreview != null) {
            sectionPreviewLog.debug("Enter TOCPage.onSPenHoverExit()");
            hideSectionPreview();
        }
    }

    public void hideSectionPreview() {
        if (latestSectionPreview != null) {
            sectionPreviewLog.debug("Enter TOCPage.hideSectionPreview() and latestSectionPreview is set, start a delayed job to remove sectionPreview");
            // Shrink the sectionPreview for animation.
            Animation alphaAnim = new ScaleAnimation(1.0f, 0.6666667f, 1.0f, 0.6666667f, ScaleAnimation.RELATIVE_TO_SELF, computeHorizontalPivot(latestSectionPreview), ScaleAnimation.RELATIVE_TO_SELF, computeVerticalPivot(latestSectionPreview));
            alphaAnim.setDuration(300);
            alphaAnim.setFillAfter(true);
            latestSectionPreview.startAnimation(alphaAnim);
            latestSectionPreview.hideGradients(300);
            // The field is about to be cleared, so the view is captured for the delayed removal;
            // this lets a new preview be shown while the old one is still fading.
            final TOCSectionPreview preview = latestSectionPreview;
            FlipboardManager.instance.postToMainDelayed(300L, new Runnable() {
                @Override
                public void run() {
                    sectionPreviewLog.debug("TOCPage.hideSectionPreview().Runnable actually remove sectionPreview");
                    preview.clearAnimation();
                    removeView(preview);
                    sectionPreviews.remove(preview);
                }
            });
            // The fading view stops reporting hover to this page.
            latestSectionPreview.removeSPenHoverListener(this);
            latestSectionPreview = null;
        } else {
            sectionPreviewLog.debug("Enter TOCPage.hideSectionPreview() but latestSectionPreview is null. Do nothing");
        }
    }

    public void showSectionPreview(View sectionPreview) {
        sectionPreviewLog.debug("Enter TOCPage.showSectionPreview() actually show sectionPreview");
        if (sectionPreview instanceof TileContainer) {
            final TileContainer container = (TileContainer) sectionPreview;
            // A section with no loaded items gets no preview.
            List<FeedItem> previewStories = container.section.ensureItemsLoaded();
            if (previewStories.size() == 0) {
                return;
            }
            // When a preview is already shown, it is kept as it is, and only the auto-hide check
            // below is scheduled again.
            if (latestSectionPreview == null) {
                // Inflate the sectionPreview only when no section preview is shown.
                latestSectionPreview = (TOCSectionPreview) inflate(getContext(), R.layout.toc_section_preview, null);
                latestSectionPreview.setAnchor(sectionPreview);
                latestSectionPreview.setIsCoverStories(container.section.isCoverStories());
                addView(latestSectionPreview);
                sectionPreviews.add(latestSectionPreview);
                latestSectionPreview.setSPenHoverListener(this);
                latestSectionPreview.setSection(container.section);
                // Update the content.
                latestSectionPreview.updateContent(previewStories);
                // Expand the sectionPreview for animation.
                Animation alphaAnim = new ScaleAnimation(0.6666667f, 1.0f, 0.6666667f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, computeHorizontalPivot(latestSectionPreview), ScaleAnimation.RELATIVE_TO_SELF, computeVerticalPivot(latestSectionPreview));
                alphaAnim.setDuration(300);
                // setFillBefore applies the 2/3 starting scale before the first frame, so the
                // full-size view never flashes.
                alphaAnim.setFillBefore(true);
                latestSectionPreview.startAnimation(alphaAnim);
                latestSectionPreview.showGradients(300);
            }
            // After one second, whatever preview is current at that time is hidden unless the pen
            // is over it. The field is read when the check runs, so the check can apply to a newer
            // preview.
            FlipboardManager.instance.postToMainDelayed(1000L, new Runnable() {
                @Override
                public void run() {
                    // If the latestSectionPreview is not hoverred, it will be removed.
                    if (latestSectionPreview != null && !latestSectionPreview.hovered) {
                        sectionPreviewLog.debug("Enter POST showSectionPreview Runnable.   latestSectionPreview is not hoverred. Remove sectionPreview");
                        hideSectionPreview();
                    }
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Show the handle and search box again, which are hidden when search is opened.
        if (hasWindowFocus) {
            // Losing focus changes nothing here.
            if (handleView != null) {
                handleView.setVisibility(VISIBLE);
            }
            if (searchBoxContainer != null) {
                searchBoxContainer.setVisibility(VISIBLE);
            }
        }
    }

    public void slideHandle(long duration) {
        // Slides the handle right by its own width. There is no fill-after, so the handle returns
        // to place when the animation ends. This requires handleView to exist.
        TranslateAnimation handleSlideAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        handleSlideAnim.setDuration(duration);
        handleView.startAnimation(handleSlideAnim);
    }

    public void setLast(boolean last) {
        // Must run on the UI thread. Repeated calls with the same value change nothing, so at most
        // one more tile exists.
        FlipboardUtil.assertUiThread("TOCPage:setLast");
        if (last) {
            if (moreTileContainer == null) {
                moreTileContainer = new TileContainer.MoreTileContainer(getContext());
                gridLayout.addView(moreTileContainer);
            }
        } else {
            if (moreTileContainer != null) {
                gridLayout.removeView(moreTileContainer);
                moreTileContainer = null;
            }
        }
    }

    public void setMoreTileCount(int numberLeft) {
        // Ignored unless this page is the last one.
        if (moreTileContainer != null) {
            moreTileContainer.setCount(numberLeft);
        }
    }

    /**
     * Must be called before createTileContainer or a flip start, since both use tocView.
     */
    public void setTocView(TOCView tocView) {
        this.tocView = tocView;
    }

    /**
     * Set only in the orientation-locked layout. The handle slides out while the search box widens
     * by the handle's width over the same 300 ms. When the widening ends, both are hidden and the
     * search screen is started; onWindowFocusChanged shows them again.
     */
    public class SearchBoxOnClickListener implements OnClickListener {
        @Override
        public void onClick(@NonNull View view) {
            Tracker.onClick(view);
            slideHandle(300);
            searchBoxContainer.expandSearchBox(handleView.getMeasuredWidth(), 300, new TranslateAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Start the search page.
                    searchBoxContainer.setVisibility(INVISIBLE);
                    handleView.setVisibility(INVISIBLE);
                    Intent searchActivity = new Intent(TOCPage.this.getContext(), SearchTabletActivity.class);
                    TOCPage.this.getContext().startActivity(searchActivity);
                }
            });
        }
    }
}
