/*
 * Draws a full-bleed gift card for a feed item: a cover image behind a logo with up to three topic
 * chips at the top and, stacked up from the bottom, a terms note, the sender, a description, a
 * title and an optional ribbon. The constructor inflates the layout and binds its views, and bind
 * then fills them from a FeedItem. onMeasure sizes the image to the whole view and the other
 * children to their content. onLayout places the chips in one or two rows and leaves out the
 * ribbon when the free height cannot hold it.
 */
package flipboard.gui.section.cover;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.gui.section.item.SectionViewHolder;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.util.Load;

import java.util.List;

public class GiftCover extends FLViewGroup implements SectionViewHolder {
    public FLMediaView coverImageView;
    public ImageView logoView;
    public FLTextView giftTopicView1;
    public FLTextView giftTopicView2;
    public FLTextView giftTopicView3;
    public FLTextView descriptionTextView;
    public FLTextView titleTextView;
    public ImageView senderAvatar;
    public FLTextView senderName;
    public View senderAttributionView;
    public ImageView ribbon;
    public FLTextView tos;

    public int topicMargin;
    public int maxBottomMargin;

    /**
     * The three topic chips in display order, built once the views are bound; bind and onMeasure
     * walk them by index.
     */
    public FLTextView[] categoryViews;
    public FeedItem item;

    public GiftCover(Context context) {
        super(context);
        setupViews();
    }

    @Override
    public void bind(Section section, FeedItem item) {
        this.item = item;
        // set title
        titleTextView.setText(Format.format(getContext().getString(R.string.receive_gift_of_flipboard_cover_title), item.title));

        // An empty or missing author name hides the whole attribution block, avatar included;
        // otherwise the avatar shows the author image or the default drawable.
        if (TextUtils.isEmpty(item.authorDisplayName)) {
            senderAttributionView.setVisibility(GONE);
        } else {
            senderName.setText(item.authorDisplayName);
            if (item.authorImage != null && item.authorImage.hasValidUrl()) {
                Load.with(getContext()).asBitmap()
                        .load(item.authorImage)
                        .placeholder(R.drawable.avatar_default)
                        .into(senderAvatar);
            } else {
                senderAvatar.setImageResource(R.drawable.avatar_default);
            }
        }

        // set cover mediaview
        Load.with(getContext()).loadUrl(item.imageURL).intoMediaView(coverImageView);

        // set category views
        List<String> categories = item.categories;
        // Topics show for up to as many categories as chip views (3); chips without a category
        // keep their layout visibility.
        if (categories != null) {
            for (int i = 0; i < Math.min(categories.size(), categoryViews.length); i++) {
                String category = item.categories.get(i);
                categoryViews[i].setVisibility(VISIBLE);
                categoryViews[i].setText(category);
            }
        }
    }

    @Override
    @NonNull
    public View getView() {
        return this;
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public boolean setTopPadding(int paddingTop) {
        // Ignores the requested padding and reports false.
        return false;
    }

    /**
     * Does nothing, so no listener is attached for any id.
     */
    @Override public void setActionClickListener(int id, View.OnClickListener listener) {
    }

    /**
     * Must run before bind, because categoryViews is built from fields that ButterKnife.bind
     * fills; the terms note is shown only for users without a Flipboard account and otherwise
     * keeps its layout visibility.
     */
    public final void setupViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.gift_cover_view, this);
        ButterKnife.bind(this);
        categoryViews = new FLTextView[]{giftTopicView1, giftTopicView2, giftTopicView3};
        if (FlipboardManager.instance.getUser().hasNoFlipboardAccount()) {
            tos.setVisibility(VISIBLE);
            ItemDisplayUtil.setTermsOfUseText(tos);
        }

    }

    @Override public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int paddingLeft = getPaddingLeft();
        // paddingRight and paddingBottom are the inner right and bottom edges in this view's
        // coordinates, not padding sizes; e.g. a 1080 px-wide view with 48 px right padding gives
        // 1032.
        final int paddingRight = right - left - getPaddingRight();
        final int contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        final int contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        final int paddingBottom = bottom - top - getPaddingBottom();

        // media view always starts from scratch
        coverImageView.layout(0, 0, coverImageView.getMeasuredWidth(), coverImageView.getMeasuredHeight());

        // logo floats to the top-left
        int y = layoutTopAligned(logoView, getPaddingTop(), paddingLeft, paddingRight, Gravity.LEFT);
        // The first topic chip starts at the logo's width plus margins, so it sits beside the logo
        // on the first row.
        final int logoWidth = getMeasuredWidthWithMargins(logoView);
        y += layoutTopAligned(giftTopicView1, y, logoWidth, paddingRight, Gravity.LEFT);
        final int firstRowWidth = sumWidthsWithMargins(logoView, giftTopicView1);

        // Chips wrap to two rows when the second chip cannot follow the first row within the
        // content width, or when the third chip plus the margin is wider than the first row, since
        // it must end where that row ends. Example: content 1000, first row 600, second chip 350
        // and margin 40 give 990, which fits; a third chip of 580 gives 620 > 600, so they wrap.
        boolean multiLine = ((getMeasuredWidthWithMargins(giftTopicView2) + firstRowWidth + topicMargin) > contentWidth)
                || (getMeasuredWidthWithMargins(giftTopicView3) + topicMargin > firstRowWidth);

        if (multiLine) {
            // In two rows the second chip starts at topicMargin and the third starts right after
            // it.
            y += topicMargin;
            y += layoutTopAligned(giftTopicView2, y, topicMargin, paddingRight, Gravity.LEFT);
            int secondRowTopicWidth = topicMargin + giftTopicView2.getMeasuredWidth();
            y += layoutTopAligned(giftTopicView3, y, secondRowTopicWidth, paddingRight, Gravity.LEFT);
        } else {
            int rowXOffset = logoWidth + getMeasuredWidthWithMargins(giftTopicView1);
            y += layoutTopAligned(giftTopicView2, y, rowXOffset, paddingRight, Gravity.LEFT);
            // third topic ends where the first row ends
            rowXOffset -= getMeasuredWidthWithMargins(giftTopicView3);
            y += layoutTopAligned(giftTopicView3, y, rowXOffset, paddingRight, Gravity.LEFT);
        }

        // height left below the topics
        int remainingHeight = contentHeight - y;

        // the ribbon is only laid out if there is room for it and the views below it
        int ribbonHeight = sumHeightsWithMargins(tos, senderAttributionView, descriptionTextView, titleTextView, ribbon);
        // bottom content is stacked up from the bottom padding
        y = paddingBottom;

        // Each call's result is subtracted, so ribbonY moves up past the view just placed and ends
        // directly above the title.
        int ribbonY = y - layoutBottomAligned(tos, y, paddingLeft, paddingRight, Gravity.CENTER);
        ribbonY -= layoutBottomAligned(senderAttributionView, ribbonY, paddingLeft, paddingRight, Gravity.CENTER);
        ribbonY -= layoutBottomAligned(descriptionTextView, ribbonY, paddingLeft, paddingRight, Gravity.CENTER);
        ribbonY -= layoutBottomAligned(titleTextView, ribbonY, paddingLeft, paddingRight, Gravity.CENTER);

        // ribbonHeight covers the ribbon and every bottom view, e.g. 500 px free against 460 px
        // needed places the ribbon, while 440 px free leaves it without a layout call.
        if (remainingHeight > ribbonHeight) {
            layoutBottomAligned(ribbon, ribbonY, paddingLeft, paddingRight, Gravity.CENTER);
        }
    }

    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers, falling back to the suggested minimum when the spec is
        // unspecified, and never sizes itself from its children.
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // measure non-stretching views
        for (FLTextView topicView : categoryViews) {
            measureChildNoMargins(topicView, widthMeasureSpec, heightMeasureSpec);
        }
        // cover image fills the whole view
        coverImageView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        measureChildNoMargins(logoView, widthMeasureSpec, heightMeasureSpec);
        measureChildNoMargins(titleTextView, widthMeasureSpec, heightMeasureSpec);
        // ribbon keeps its natural height
        measureChildNoMargins(ribbon, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        measureChildNoMargins(descriptionTextView, widthMeasureSpec, heightMeasureSpec);
        measureChildNoMargins(senderAttributionView, widthMeasureSpec, heightMeasureSpec);
        measureChildNoMargins(tos, widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(w, h);
    }
}
