/*
 * Shows a preview card for one table-of-contents section. It loads a background from the section's
 * TOC item or, failing that, a gradient from the anchor tile, then fills up to three item rows.
 * onTouchEvent records the raw touch point, and onClick tests it against the card and each row to
 * open either one item, with the ids of its siblings, or the whole section. Hover events set the
 * hovered flag and tell the registered OnSamsungViewListener when the pen leaves. setAnchor and
 * setSection must come before setIsCoverStories, updateContent and clicks, because each of them
 * reads these fields.
 */
package flipboard.samsung.spen;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.bytedance.applog.tracker.Tracker;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.gui.toc.CoverStoryTileContainerTablet;
import flipboard.gui.toc.TileContainer;
import flipboard.gui.toc.TileView;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.ActivityUtil;
import flipboard.util.Load;
import flipboard.util.Log;
import flipboard.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview of a section in the TOC, with S Pen hover handling.
 */
public class TOCSectionPreview extends FLRelativeLayout implements View.OnClickListener {
    public static Log log = Log.getLog("sectionpreview");

    public FLMediaView backgroundImage;
    public LinearLayout itemListLayout;
    public FLStaticTextView titleView;
    public View gradientBottom;
    public View gradientTop;

    public View gradientBottomProvenance;
    public FLStaticTextView coverStoryProvenanceView;
    /**
     * The tile the preview belongs to; by its runtime type it supplies the fallback gradient
     * (TileContainer) or the cover-story provenance text (CoverStoryTileContainerTablet).
     */
    public View anchor;
    public Section section;
    public boolean coverStories;

    /**
     * Raw screen coordinates of the last touch, written by onTouchEvent and read by
     * isViewUnderTouch during onClick.
     */
    public float touchX;
    public float touchY;

    /**
     * Set to true only by a hover move inside the card and to false when an exit is reported to
     * the listener.
     */
    public boolean hovered = false;
    public OnSamsungViewListener sPenHoverListener;

    public TOCSectionPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // onFinishInflate looks these views up again, together with the other children, once
        // inflation is done.
        backgroundImage = (FLMediaView) findViewById(R.id.bkgd_image);
        itemListLayout = (LinearLayout) findViewById(R.id.item_list_layout);
    }

    /**
     * The bottom gradient and item rows fade out; for cover stories the provenance text and its
     * gradient fade in, otherwise the top gradient does. showGradients reverses this.
     */
    public void hideGradients(int duration) {
        fadeOut(gradientBottom, duration);
        fadeOut(itemListLayout, duration);
        if (coverStories) {
            fadeIn(coverStoryProvenanceView, duration);
            fadeIn(gradientBottomProvenance, duration);
        } else {
            fadeIn(gradientTop, duration);
        }
    }

    public void showGradients(int duration) {
        fadeIn(gradientBottom, duration);
        fadeIn(itemListLayout, duration);
        if (coverStories) {
            // For cover stories the top gradient is hidden outright, and the provenance layers
            // fade out at half speed: a 300 ms call runs them for 150 ms.
            gradientTop.setVisibility(View.GONE);
            fadeOut(coverStoryProvenanceView, duration / 2);
            fadeOut(gradientBottomProvenance, duration / 2);
        } else {
            fadeOut(gradientTop, duration);
        }
    }

    public void fadeIn(View view, int duration) {
        Animation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(duration);
        // Shows the start alpha of 0 at once, so the view does not flash fully visible before the
        // animation starts.
        animation.setFillBefore(true);
        // Only alpha is animated; the view's visibility flag is not touched.
        view.startAnimation(animation);
    }

    public void fadeOut(View view, int duration) {
        Animation animation = new AlphaAnimation(1.0F, 0.0F);
        animation.setDuration(duration);
        // Holds alpha 0 after the animation ends; without it the view would jump back to fully
        // visible.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Tests the stored touch against the view's on-screen bounds, edges included. A view at (100,
     * 200) that is 50 by 40 pixels counts touches with x from 100 to 150 and y from 200 to 240.
     */
    public final boolean isViewUnderTouch(View view) {
        int[] coords = {0, 0};
        view.getLocationOnScreen(coords);

        return touchX >= coords[0] && touchX <= (coords[0] + view.getWidth()) &&
               touchY >= coords[1] && touchY <= (coords[1] + view.getHeight());
    }

    /**
     * Same bounds test as isViewUnderTouch, but with the event's own raw coordinates instead of
     * the stored touch.
     */
    public final boolean isEventInView(MotionEvent event, View view) {
        int[] coords = {0, 0};
        view.getLocationOnScreen(coords);

        return event.getRawX() >= coords[0] && event.getRawX() <= coords[0] + view.getWidth() &&
                event.getRawY() >= coords[1] && event.getRawY() <= coords[1] + view.getHeight();
    }

    public void updateContent(List<FeedItem> itemList) {
        FeedItem sectionTocItem = section.getTocItem();
        // Without a TOC item nothing is updated: the background, title and rows keep their
        // previous content.
        if (sectionTocItem == null) {
            return;
        }
        if (sectionTocItem.hasImage()) {
            Load.with(getContext()).load(sectionTocItem.getImage()).into(backgroundImage);
        }
        else {
            // With no image and an anchor of another type, the background is left as it was.
            if(anchor instanceof TileContainer) {
                int pos = ((TileContainer) anchor).getCurrentTile().getGradientIndex();
                backgroundImage.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), TileView.tileGradients[pos], null));
            }
        }

        // The title text follows the section's cover-stories flag, while the size change below
        // follows this view's own flag set by setIsCoverStories.
        if (section.isCoverStories()) {
            titleView.setText(getResources().getString(R.string.cover_stories_section_name));
        } else {
            titleView.setText(section.getTitle());
        }
        if (isCoverStories() && !FlipboardApplication.instance.isOrientationUnlocked()) {
            // Sets the plain cover-story size, replacing the 1.5 times size set in
            // setIsCoverStories whenever orientation is locked.
            titleView.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.cover_stories_title_size));
        }

        List<SectionPreviewItem> items = new ArrayList<>();
        for (FeedItem i : itemList) {
            items.add(new SectionPreviewItem(i));
            // The check follows the add, so at most three rows are built: a list of five items
            // yields three and a list of two yields two.
            if (items.size() >= 3) {
                break;
            }
        }

        // Clears earlier rows so that repeated updates do not stack new rows under old ones.
        itemListLayout.removeAllViews();

        for (int i = 0; i < items.size(); i++) {
            View item = View.inflate(getContext(), R.layout.toc_section_preview_row, null);
            FLTextIntf topText = (FLTextIntf) item.findViewById(R.id.toptext);
            FLTextIntf bottomtext_prefix = (FLTextIntf) item.findViewById(R.id.bottomtext_prefix);
            FLTextIntf bottomtext_suffix = (FLTextIntf) item.findViewById(R.id.bottomtext_suffix);
            View rowDivider = item.findViewById(R.id.row_divider);
            // Only rows after the first get a divider, so dividers appear between rows and never
            // above the top one.
            if (i > 0) {
                rowDivider.setVisibility(View.VISIBLE);
            }

            SectionPreviewItem previewItem = items.get(i);
            topText.setText(previewItem.title);
            // An empty author hides the prefix view, so no blank gap is left before the time text.
            if (previewItem.author != null && previewItem.author.length() > 0) {
                bottomtext_prefix.setText(previewItem.author);
                bottomtext_prefix.setVisibility(View.VISIBLE);
            } else {
                bottomtext_prefix.setVisibility(View.GONE);
            }
            // dateCreated is treated as seconds and multiplied by 1000 to get the milliseconds
            // formatTimeAgo takes.
            bottomtext_suffix.setText(TimeUtil.formatTimeAgo(getContext(), previewItem.dateCreated * 1000L));
            itemListLayout.addView(item);
        }
    }

    /**
     * Clears only when the caller passes the listener now registered, so an old caller cannot
     * remove a newer listener.
     */
    public void removeSPenHoverListener(final OnSamsungViewListener listener) {
        if (sPenHoverListener == listener) {
            sPenHoverListener = null;
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        // Reports the click to Tracker before any routing.
        Tracker.onClick(v);
        // Routing uses the position stored by onTouchEvent, not the clicked view v, to find which
        // part of the card was hit.
        if (isViewUnderTouch(this)) {
            if (isViewUnderTouch(itemListLayout)) {
                List<FeedItem> items = section.getItems();
                // Row index i is used directly as an index into section.getItems(); the size check
                // below skips rows without a matching item.
                for (int i = 0; i < itemListLayout.getChildCount(); i++) {
                    if (isViewUnderTouch(itemListLayout.getChildAt(i))) {
                        if (items != null && items.size() > i) {
                            // With orientation unlocked the item opens in a detail screen that can
                            // page through all items; otherwise the section opens with the item id
                            // passed as an extra.
                            if (FlipboardApplication.instance.isOrientationUnlocked()) {
                                FeedItem feedItem = items.get(i);
                                String itemId = null;
                                // An album opens at its first sub-item. An album with no sub-items
                                // leaves itemId null, so a warning is logged and nothing opens.
                                if (feedItem.isAlbum()) {
                                    if (feedItem.items != null && !feedItem.items.isEmpty()) {
                                        itemId = feedItem.items.get(0).id;
                                    } else {
                                        log.warning("Clicked a section preview item of type album but has no sub items");
                                    }
                                } else {
                                    itemId = feedItem.id;
                                }

                                List<String> itemIds = new ArrayList<>();
                                // Albums are flattened into their sub-item ids, so the list holds
                                // the ids the detail screen can page through.
                                for (FeedItem feedItem1 : items) {
                                    if (feedItem1.isAlbum()) {
                                        if (feedItem1.items != null && !feedItem1.items.isEmpty()) {
                                            for (FeedItem item : feedItem1.items) {
                                                itemIds.add(item.id);
                                            }
                                        }
                                    } else {
                                        itemIds.add(feedItem1.id);
                                    }
                                }

                                if (!itemIds.isEmpty() && itemId != null) {
                                    Context context = getContext();
                                    Intent detailIntent = ActivityUtil.INSTANCE.createItemIntent(context, itemId, section.getSectionId(), false, false, "toc");
                                    detailIntent.putExtra("extra_item_ids", itemIds.toArray(new String[itemIds.size()]));
                                    context.startActivity(detailIntent);
                                }
                            } else {
                                Context context = getContext();
                                Intent detailIntent = ActivityUtil.INSTANCE.createSectionIntent(context, section.getRemoteId(), "toc");
                                detailIntent.putExtra("item", items.get(i).id);
                                context.startActivity(detailIntent);
                            }
                        }
                        // Stops at the first row under the touch, whether or not an item was
                        // opened.
                        break;
                    }
                }
            } else {
                ActivityUtil.INSTANCE.openSection(getContext(), section, "toc");
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        backgroundImage = (FLMediaView) findViewById(R.id.bkgd_image);
        itemListLayout = (LinearLayout) findViewById(R.id.item_list_layout);
        titleView = (FLStaticTextView) findViewById(R.id.section_title);
        Resources res = getResources();
        int sectionTitleTextSize = res.getDimensionPixelSize(R.dimen.toc_tile_title_size);
        // The title is 1.5 times the tile title size: 20 px becomes 30 px, truncated to a whole
        // pixel.
        titleView.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, (int) (sectionTitleTextSize * 1.5f));
        gradientBottom = findViewById(R.id.gradient_bottom);
        gradientTop = findViewById(R.id.gradient_top);
        coverStoryProvenanceView = (FLStaticTextView) findViewById(R.id.coverStoryProvenance);
        gradientBottomProvenance = findViewById(R.id.gradient_bottom_provenance);
        // The card handles its own clicks, routed through onClick above.
        this.setOnClickListener(this);
    }

    @Override
    public boolean onHoverEvent(@NonNull MotionEvent event) {

        // Only hover moves can set hovered; enter is only logged and exit is reported to the
        // listener.
        if ((event.getAction() == MotionEvent.ACTION_HOVER_MOVE)) {
            if ((event.getRawX() == 0 && event.getRawY() == 0) || isEventInView(event, this)) {
                // Events at (0, 0) are also treated as inside, so the hover stays active
                log.d("TOCSectionPreview.onHoverEvent hover inside TOCSectionPreview");
                hovered = true;
                return true;
            } else {
                if (event.getRawX() == 0 && event.getRawY() == 0) {
                    log.d("Something terribly wrong with (0, 0) event");
                }

                if (sPenHoverListener != null) {
                    // The hover moved outside this view: report it as an exit
                    log.d(" Section Preview send calculated hover exit event at Section " + section.getTitle());
                    hovered = false;
                    sPenHoverListener.onHoverExit(this);
                }
                // A move outside returns false whether or not a listener got the exit.
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            if (sPenHoverListener != null) {
                log.d(" Section Preview send hover exit event at Section " + section.getTitle());
                hovered = false;
                sPenHoverListener.onHoverExit(this);
            }
            // The exit counts as handled even when no listener is registered.
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            log.d(" Section Preview send hover enter event at SectionPreview");
        }
        // Hover enter and any other hover action come here unhandled.
        return false;
    }


    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Remember the touch position; onClick uses it to find the touched view
        touchX = event.getRawX();
        touchY = event.getRawY();
        // Passing the event on keeps normal click detection, which then leads to onClick.
        return super.onTouchEvent(event);
    }

    /**
     * Only the true case changes the view; setting false later does not undo the size, padding or
     * provenance changes.
     */
    public void setIsCoverStories(boolean isCoverStories) {
        coverStories = isCoverStories;
        if (coverStories) {
            Resources res = getResources();
            int coverStoryTitleTextSize = res.getDimensionPixelSize(R.dimen.cover_stories_title_size);
            titleView.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, (int) (coverStoryTitleTextSize * 1.5f));
            // 15 dp converted to pixels for the current density, e.g. 30 px at density 2.0, used
            // on all four sides of the title.
            int textPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0f, getResources().getDisplayMetrics());
            titleView.setPadding(textPadding, textPadding, textPadding, textPadding);
            // Provenance text is copied from the anchor tile, so setAnchor must come first; with
            // another anchor type the provenance views stay as they are.
            if (anchor instanceof CoverStoryTileContainerTablet) {
                coverStoryProvenanceView.setText(((CoverStoryTileContainerTablet) anchor).getCoverStoryProvenanceView().getText());
                coverStoryProvenanceView.setVisibility(View.VISIBLE);
                coverStoryProvenanceView.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, (int) (res.getDimensionPixelSize(R.dimen.cover_stories_provenance_size) * 1.5f));
                gradientBottomProvenance.setVisibility(View.VISIBLE);
            }
        }
    }

    public View getAnchor() {
        return anchor;
    }

    public void setAnchor(View anchor) {
        this.anchor = anchor;
    }

    public boolean isHovered() {
        return hovered;
    }

    public boolean isCoverStories() {
        return coverStories;
    }

    public void setSPenHoverListener(final OnSamsungViewListener listener) {
        // Replaces any listener set before; only one listener receives hover exits.
        this.sPenHoverListener = listener;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    /**
     * Row data for one feed item. The author comes from the item's primary item, then from the
     * item itself, then from its source name, taking the first that is not null.
     */
    public static class SectionPreviewItem {
        public String title;
        public long dateCreated;
        public String author;

        public SectionPreviewItem(FeedItem i) {
            this.title = ItemDisplayUtil.getDisplayTitle(i);
            this.dateCreated = i.dateCreated;
            FeedItem aggregatedItem = i.getPrimaryItem();
            if (aggregatedItem != null) {
                author = aggregatedItem.getAuthorDisplayName();
            }
            if (author == null) {
                author = i.getAuthorDisplayName();
            }
            if (author == null) {
                author = ItemDisplayUtil.getSourceName(i);
            }
        }
    }
}
