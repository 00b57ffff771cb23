/*
 * Displays one feed post as a tile with a title, an optional author line, a comment count, a flip
 * button and an optional image, in one of two layouts chosen by imageMode. The constructor
 * inflates the layout and binds its children; bind copies data from a FeedItem into those children
 * and picks colors for the current mode, while onMeasure and onLayout place them by hand using the
 * same mode. While attached to a window the view observes the item's primary item, so
 * comment-count changes reach updateCommentary. Taps open the article or the flip-share flow using
 * the stored item and section.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.cn.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLViewGroup;
import flipboard.model.CommentaryResult;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.HasCommentaryItem;
import flipboard.model.Image;
import flipboard.service.Section;
import flipboard.util.ActivityUtil;
import flipboard.util.ColorFilterUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Load;
import flipboard.util.share.SocialHelper;

/**
 * Customizable item view which can handle Post with or without image.
 */
public class SimplePostItemView extends FLViewGroup implements HasCommentaryItem.CommentaryChangedObserver {

    public FLMediaView imageView;
    public FLStaticTextView titleTextView;
    public FLStaticTextView publisher;
    public FLChameleonImageView commentaryIcon;
    public FLStaticTextView commentaryCount;
    public FLStaticTextView commentarySeparator;
    public FLChameleonImageView flipButtonView;
    public View touchFeedbackView;

    public FeedItem feedItem;
    public Section section;
    /**
     * Value 1 stretches the image over the whole view with text drawn on top; every other value
     * takes the side-by-side branches with a one-third-width image at the right.
     */
    public int imageMode = 0;
    /**
     * Origin label passed along when opening the article; it stays null unless setFrom was called.
     */
    public String from;

    public SimplePostItemView(Context context) {
        super(context);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.simple_post_item, this);
        // Binding must follow inflation, since the lookups search the children just added to this
        // view.
        ButterKnife.bind(this);
    }

    public final void updateCommentary(HasCommentaryItem primaryItem) {
        // When the item has no commentary result, the three commentary views keep whatever
        // visibility they had; only a known count shows them (above 0) or hides them (0 or less).
        CommentaryResult.Item commentary = primaryItem.commentary;
        if (commentary != null) {
            int count = commentary.commentCount;
            if (count > 0) {
                commentarySeparator.setVisibility(VISIBLE);
                commentaryIcon.setVisibility(VISIBLE);
                commentaryCount.setVisibility(VISIBLE);
                commentaryCount.setText(String.valueOf(count));
            } else {
                commentarySeparator.setVisibility(GONE);
                commentaryIcon.setVisibility(GONE);
                commentaryCount.setVisibility(GONE);
            }
        }
    }

    public void bind(Section section, FeedItem item) {
        // The item is also stored as the view tag, so code holding only the view can recover which
        // item it shows.
        setTag(item);
        this.section = section;
        this.feedItem = item;
        // Commentary visibility is settled here, before the next layout pass, because onLayout
        // checks commentaryIcon's visibility to decide whether to place the commentary row.
        updateCommentary(item.getPrimaryItem());
        // Mode 1: text is drawn over a full-size image
        if (imageMode == 1) {
            titleTextView.setTextColorResource(R.color.background_light);
            titleTextView.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.section_post_title_extra_small));
            publisher.setTextColorResource(R.color.background_light);
            commentarySeparator.setTextColorResource(R.color.background_light);
            commentaryIcon.setColorFilter(ColorFilterUtil.getColorFilterForResource(R.color.background_light));
            commentaryCount.setTextColorResource(R.color.background_light);
        } else {
            titleTextView.setTextColorResource(R.color.text_black);
            publisher.setTextColorResource(R.color.text_lightgray);
            commentarySeparator.setTextColorResource(R.color.text_lightgray);
            commentaryIcon.setColorFilter(ColorFilterUtil.getColorFilterForResource(R.color.text_lightgray));
            commentaryCount.setTextColorResource(R.color.text_lightgray);
        }

        titleTextView.setText(item.getStrippedTitle());
        publisher.setVisibility(GONE);
        FeedSectionLink authorSectionLink = item.getAuthorSectionLink();
        if (authorSectionLink != null) {
            String authorName = authorSectionLink.title;
            // Publisher is hidden above and only made visible here, when there is a usable
            // author name.
            if (authorName != null && !authorName.contains("cdn.flipboard.com")) {
                publisher.setVisibility(VISIBLE);
                publisher.setText(authorName);
            }
        }

        // reset is called on every bind, with or without an image; when an image follows, the
        // placeholder color shows until the load completes.
        imageView.reset();
        boolean hasImage = item.hasImage();
        FlipboardUtil.setLikedState(flipButtonView, hasImage, false);
        if (hasImage) {
            imageView.setVisibility(VISIBLE);
            Image image = item.getImage();
            // An image whose original hints contain "nocrop" is fitted whole inside the view with
            // FIT_CENTER.
            if (image.original_hints != null && image.original_hints.contains("nocrop")) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // The source width and height from the Image model are handed to the media view before
            // the load request is issued.
            imageView.setImageSize(image.original_width, image.original_height);
            Load
                    .with(getContext())
                    .request()
                    .placeholder(R.color.lightgray_background)
                    .load(image)
                    .into(imageView);
            FlipboardUtil.setLikedState(flipButtonView, true, false);
        } else {
            imageView.setVisibility(GONE);
            if (imageMode == 1) {
                // With no image behind the text in mode 1, a black background is set behind the
                // text colored for that mode.
                setBackgroundColor(getResources().getColor(R.color.true_black));
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (feedItem != null) {
            // Registration is tied to window attachment, and onDetachedFromWindow removes it, so a
            // detached view stops receiving commentary changes.
            feedItem.getPrimaryItem().addObserver(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (feedItem != null) {
            feedItem.getPrimaryItem().removeObserver(this);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Coordinates are relative to this view: ll and rr are the inner left and right edges, and
        // bb is the inner bottom.
        final int ll = getPaddingLeft();
        final int rr = r - l - getPaddingRight();
        final int bb = b - t - getPaddingBottom();

        // The flip button is pinned to the bottom-right corner inside the padding.
        FLViewGroup.layoutBottomAligned(flipButtonView, bb, rr - flipButtonView.getMeasuredWidth(), rr, Gravity.RIGHT);

        int centerY;
        if (imageMode == 1) {
            imageView.layout(0, 0, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
            // In mode 1 the bottom of the publisher row (centerY) sits the item spacing above the
            // bottom edge, or, when the publisher is hidden, the flip button's full height above
            // it.
            centerY = bb - (publisher.getVisibility() == GONE ? FLViewGroup.getMeasuredHeightWithMargins(
                    flipButtonView) : getResources().getDimensionPixelOffset(R.dimen.item_space));
        } else {
            // In mode 0 the image starts at rr minus its width, so it sits against the right
            // padding at the top.
            layoutLeftAligned(imageView, rr - imageView.getMeasuredWidth(), 0, imageView.getMeasuredHeight(),
                    Gravity.CENTER);
            // Centers the title and publisher block vertically: with height 300, no padding and
            // contentHeight 100, centerY = 300 - (300 - 100) / 2 = 200, so the block spans 100 to
            // 200.
            int height = b - t;
            int contentHeight = FLViewGroup.sumHeightsWithMargins(titleTextView, publisher);
            centerY = bb - (height - contentHeight) / 2;

        }

        // publisherHeight is the value returned for the publisher placement; the title's bottom
        // edge is then put that far above centerY.
        final int publisherHeight = FLViewGroup.layoutBottomAligned(publisher, centerY, ll, ll + publisher.getMeasuredWidth(), Gravity.LEFT);

        if (commentaryIcon.getVisibility() == VISIBLE) {
            // The commentary row starts right after the publisher and shares its band from h down
            // to centerY. Each layoutLeftAligned result is added to cursorX, so the separator,
            // icon and count follow one another. Checking only the icon works because
            // updateCommentary toggles all three together.
            int cursorX = ll + getMeasuredWidthWithMargins(publisher);
            int h = centerY - publisherHeight;
            cursorX += layoutLeftAligned(commentarySeparator, cursorX, h, centerY, Gravity.CENTER);
            cursorX += layoutLeftAligned(commentaryIcon, cursorX, h, centerY, Gravity.CENTER);
            layoutLeftAligned(commentaryCount, cursorX, h, centerY, Gravity.CENTER);
        }
        FLViewGroup.layoutBottomAligned(titleTextView, centerY - publisherHeight, ll, rr, Gravity.LEFT);

        // Spans the whole measured area, which onMeasure set to this view's full size.
        touchFeedbackView.layout(0, 0, touchFeedbackView.getMeasuredWidth(),
                touchFeedbackView.getMeasuredHeight());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int exactWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int exactHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // Measured at exactly this view's size; the flip button is measured next because its width
        // is reserved in both modes.
        touchFeedbackView.measure(exactWidthSpec, exactHeightSpec);
        measureChildNoMargins(flipButtonView, widthMeasureSpec, heightMeasureSpec);
        int imageWidth;
        if (imageMode == 1) {
            imageView.measure(exactWidthSpec, exactHeightSpec);
            // In mode 1 the image covers everything, so the only width reserved beside the text is
            // the flip button's width.
            imageWidth = FLViewGroup.getMeasuredWidthWithMargins(flipButtonView);
            measureCommentaryViews(imageWidth, widthMeasureSpec, heightMeasureSpec);
            int topicsHeight = FLViewGroup.getMeasuredHeightWithMargins(publisher);
            int shareBtnHeight = FLViewGroup.getMeasuredHeightWithMargins(flipButtonView);
            // The title's height budget leaves room for whichever is taller, the publisher row or
            // the flip button.
            int titleHeight = Math.max(topicsHeight, shareBtnHeight);
            measureChildWithMargins(titleTextView, widthMeasureSpec, imageWidth, heightMeasureSpec, titleHeight);
        } else {
            // In mode 0 the image is forced to a third of the width, and the larger of image and
            // flip button is reserved: width 900 gives 300, and a 120-wide flip button loses, so
            // 300 is reserved.
            int specWidth = MeasureSpec.makeMeasureSpec(width / 3, MeasureSpec.EXACTLY);
            measureChildWithMargins(imageView, specWidth, 0, heightMeasureSpec, 0);
            imageWidth = imageView.getMeasuredWidth();
            int flipButtonWidth = FLViewGroup.getMeasuredWidthWithMargins(flipButtonView);
            imageWidth = Math.max(imageWidth, flipButtonWidth);
            measureCommentaryViews(imageWidth, widthMeasureSpec, heightMeasureSpec);
            int titleHeight = FLViewGroup.getMeasuredHeightWithMargins(publisher);
            measureChildWithMargins(titleTextView, widthMeasureSpec, imageWidth, heightMeasureSpec, titleHeight);
        }
        // Ultimately, we want the height match parent
        setMeasuredDimension(width, height);
    }

    /**
     * Count, icon and separator each add their width to widthUsed, so the publisher gets only what
     * remains after them and after the reserved column; they are measured even when hidden.
     */
    public final void measureCommentaryViews(int widthUsed, int widthMeasureSpec, int heightMeasureSpec) {
        measureChildWithMargins(commentaryCount, widthMeasureSpec, widthUsed, heightMeasureSpec, 0);
        widthUsed += FLViewGroup.getMeasuredWidthWithMargins(commentaryCount);
        measureChildWithMargins(commentaryIcon, widthMeasureSpec, widthUsed, heightMeasureSpec, 0);
        widthUsed += FLViewGroup.getMeasuredWidthWithMargins(commentaryIcon);
        measureChildWithMargins(commentarySeparator, widthMeasureSpec, widthUsed, heightMeasureSpec, 0);
        widthUsed += FLViewGroup.getMeasuredWidthWithMargins(commentarySeparator);
        measureChildWithMargins(publisher, widthMeasureSpec, widthUsed, heightMeasureSpec, 0);
    }

    public void setImageMode(int mode) {
        // Rebinding happens only on a real change; with no bound item the new mode takes effect at
        // the next bind.
        if (imageMode != mode) {
            imageMode = mode;
            if (feedItem != null) {
                bind(section, feedItem);
            }
        }
    }

    public int getImageMode() {
        return imageMode;
    }

    public void onFlipClicked() {
        // The view's context must be a FlipboardActivity, or this cast throws.
        SocialHelper.showFlipShare((FlipboardActivity) getContext(), this, null, feedItem, "partner_end_card");
    }

    public void onClick() {
        // Uses the section and item stored by bind plus the from label.
        ActivityUtil.INSTANCE.openArticleDetail(getContext(), feedItem, section, false, from, null);
    }

    @Override
    public void onCommentaryChanged(HasCommentaryItem item, int version) {
        // Any change notification re-reads the item's commentary; the version number is ignored.
        updateCommentary(item);
    }

    public void setFrom(String from) {
        this.from = from;
    }

}
