/*
 * Shows a section's cover item as a centered card with a fixed 0.85 width-to-height ratio, holding
 * a cover image, a background image, a title, a subtitle and an author line. onFinishInflate must
 * run before bind, because it sets the view fields and the cover image's saved layout params and
 * background. bind stores the section and item, loads the cover image and fills the texts. It also
 * registers this view as an observer of the item's owner, so that onRefresh re-reads the author on
 * the main thread. onMeasure sizes the content container to the largest such box inside the
 * padding, and onLayout centers it. onPageOffsetChange swaps the cover image for a fresh copy when
 * the page leaves range and reloads it when the page returns; the offscreen flag limits each of
 * these to once per transition.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.DrawableIds;
import flipboard.app.LayoutIds;
import flipboard.app.StringIds;
import flipboard.app.ViewIds;
import flipboard.gui.FLImageView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextView;
import flipboard.gui.PageOffsetListener;
import flipboard.model.Bindable;
import flipboard.model.FeedItem;
import flipboard.model.ImageInfo;
import flipboard.model.ItemEvent;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;
import flipboard.util.StringFormat;

import java.util.Collections;

public class SectionItemCoverImage extends FLRelativeLayout implements Bindable, PageOffsetListener, FeedItemHost {

    /**
     * Cover image. While the page is offscreen it is replaced by a fresh copy of itself.
     */
    FLImageView coverImage;
    /**
     * The card that onMeasure sizes and onLayout centers; it is also the parent into which a
     * replacement cover image is inserted.
     */
    ViewGroup contentContainer;
    Section service;
    /**
     * Captured at inflation so that a replacement cover image keeps the same slot and background
     * as the original.
     */
    ViewGroup.LayoutParams coverLayoutParams;
    Drawable coverBackground;
    /**
     * Starts false, so the first out-of-range offset performs a swap, and an in-range offset
     * reloads only after such a swap.
     */
    boolean offscreen;
    FLTextView titleView;
    FLTextView subtitleView;
    FLTextView authorView;
    /**
     * Null until bind runs; onRefresh checks for that case.
     */
    FeedItem feedItem;
    FLImageView backgroundImage;
    /**
     * Kept so a replacement cover image can be given the same listener.
     */
    private OnClickListener clickListener;

    public SectionItemCoverImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the layout's children directly to this view, where the lookups in
        // onFinishInflate find them by id.
        inflater.inflate(LayoutIds.section_item_cover_image, this, true);
    }

    public SectionItemCoverImage(Context context) {
        // Both shorter constructors chain down to the three-argument one, so every construction
        // inflates the layout.
        this(context, null);
    }

    public SectionItemCoverImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        contentContainer = (ViewGroup) findViewById(ViewIds.cover_content);
        coverImage = (FLImageView) findViewById(ViewIds.image);
        // Read before any swap happens, while the cover image is still the inflated one.
        coverLayoutParams = coverImage.getLayoutParams();
        coverBackground = coverImage.getBackground();
        backgroundImage = (FLImageView) findViewById(ViewIds.background_image);
        titleView = (FLTextView) findViewById(ViewIds.title);
        subtitleView = (FLTextView) findViewById(ViewIds.subtitle);
        authorView = (FLTextView) findViewById(ViewIds.author);
        coverImage.setForeground(getResources().getDrawable(DrawableIds.image_foreground));
    }

    @Override
    public final void onRefresh(ItemEvent evt) {
        // The author update touches a view, so it is posted to the main thread; the null check
        // skips it if no item has been bound.
        FlipboardManager.instance.postOnMainThread(new Runnable() {
            public void run() {
                if (SectionItemCoverImage.this.feedItem != null)
                    SectionItemCoverImage.this.updateAuthor();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // MeasureSpec sizes minus padding give the area the card must fit in.
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        // Fit a box with a width/height ratio of 0.85 into the available area.
        // Area is constrained by both width and height, so pick whichever yields smaller dimension.
        final float aspectRatio = 0.85f;
        int targetWidth, targetHeight;
        // Example: 850 by 1200 available gives 1200 * 0.85 = 1020 > 850, so width 850 and height
        // 1000; 1000 by 1000 gives 850 <= 1000, so height 1000 and width 850.
        if (availableHeight * aspectRatio > availableWidth) {
            targetWidth = availableWidth;
            targetHeight = (int) (targetWidth / aspectRatio);
        } else {
            targetHeight = availableHeight;
            targetWidth = (int) (targetHeight * aspectRatio);
        }

        // The container is measured again at the exact card size, replacing whatever size
        // super.onMeasure gave it.
        contentContainer.measure(MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(targetHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Centers the card within this view's own bounds; for example, a 1000 px wide view with an
        // 850 px card gives left 75 and right 925.
        int contentLeft = (r - l) / 2 - contentContainer.getMeasuredWidth() / 2;
        int contentTop = (b - t) / 2 - contentContainer.getMeasuredHeight() / 2;
        int contentRight = contentLeft + contentContainer.getMeasuredWidth();
        int contentBottom = contentTop + contentContainer.getMeasuredHeight();
        contentContainer.layout(contentLeft, contentTop, contentRight, contentBottom);
    }

    public final void bind(Section service, FeedItem feedItem) {
        this.service = service;
        this.feedItem = feedItem;

        // The cover image is loaded before the texts are filled; see loadCoverImage for the
        // fallback when the item has no cover image.
        SectionItemCoverImage.this.loadCoverImage();
        // The background image is hidden with GONE when the item has no image, so a reused view
        // does not keep the previous item's image.
        if (this.feedItem.image != null) {
            backgroundImage.setImageInfo(this.feedItem.image);
            backgroundImage.setVisibility(View.VISIBLE);
        } else
            backgroundImage.setVisibility(View.GONE);
        titleView.setText(this.feedItem.getDisplayTitle());
        if (feedItem.subtitle != null) {
            // The subtitle text is only set when the item has a subtitle, and is then wrapped in
            // the cover subtitle format string.
            subtitleView.setText(StringFormat.format(getContext().getString(StringIds.cover_subtitle_format), feedItem.subtitle));
        }
        updateAuthor();
        // Registration happens only for observable items that have an owner; onRefresh then keeps
        // the author line current.
        if (feedItem.shouldObserve() && this.feedItem.owner != null)
            this.feedItem.owner.addObserver(this);

        clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        coverImage.setOnClickListener(clickListener);
    }

    public final void updateAuthor() {
        // Shows the first author; with no author the text is cleared, so a reused view shows none
        // of the previous item's.
        authorView.setText("");
        // Each link of the owner, details and authors chain is null-checked, and the list is
        // checked for emptiness, before the first entry is read.
        if (feedItem.owner != null && feedItem.owner.details != null && feedItem.owner.details.authors != null && !feedItem.owner.details.authors.isEmpty()) {
            if (feedItem.owner.details.authors.get(0) != null) {
                authorView.setText(feedItem.owner.details.authors.get(0));
            }
        }
    }

    @Override
    public final FeedItem getItem() {
        return feedItem;
    }

    @Override
    public final String getDescription() {
        // Each view is null-checked, so this description can be built even before inflation has
        // set the fields.
        return StringFormat.format("ImageItemView title=[%s] image=[%s]",
                titleView == null ? "null" : titleView.getText(),
                coverImage == null ? "null" : coverImage.getImageKey());
    }

    @Override
    public final void onPageOffsetChange(final boolean isAdjacent, final int offset) {
        FlipboardManager.instance.checkMainThread("SectionItemCoverImage:onPageOffsetChange");
        if (AndroidUtil.isInRange(isAdjacent, offset)) {
            // Reloads only on the transition back into range, not on every in-range offset.
            if (offscreen) {
                offscreen = false;
                FeedItem item = this.feedItem;
                loadCoverImage();
            }
        } else {
            if (!offscreen) {
                offscreen = true;

                // The old image is removed and a copy is built from it, then given the saved
                // background and click listener and inserted at index 0 of the container with the
                // saved layout params.
                contentContainer.removeView(coverImage);
                coverImage = new FLImageView(getContext(), coverImage);
                coverImage.setBackgroundDrawable(coverBackground);
                coverImage.setOnClickListener(clickListener);
                contentContainer.addView(coverImage, 0, coverLayoutParams);
            }
        }
    }

    private void loadCoverImage() {
        // The local variable shadows the field; when the item has no cover image, the owner's URL
        // is passed to AndroidUtil.loadUrls instead.
        ImageInfo coverImage = feedItem.getCoverImage();
        if (coverImage != null) {
            this.coverImage.setImageInfo(coverImage);
        } else {
            AndroidUtil.loadUrls(Collections.singletonList(feedItem.owner.url), new Runnable() {
                public void run() {
                }
            });
        }
    }

}
