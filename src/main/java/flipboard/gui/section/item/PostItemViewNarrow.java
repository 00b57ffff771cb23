/*
 * Shows one feed item in a narrow cell, with an image on top, then title and excerpt, small
 * attribution at the bottom and an optional caret at the top right. bind fills the children and
 * sets their visibility. onMeasure then decides whether the image stays: if the title does not fit
 * the height left after attribution and image, the image is hidden and the excerpt gets the freed
 * space; otherwise the excerpt is hidden. onLayout stacks the children from the top using the
 * spacing that onMeasure computed. Fields are bound in onFinishInflate, so that must run before
 * bind.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FeatureToggle;
import flipboard.cn.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.section.AttributionSmall;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.FLTextUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Load;
import flipboard.util.share.SocialHelper;

/**
 * A view containing a just a single feed item.
 */
public class PostItemViewNarrow extends FLViewGroup implements SectionViewHolder {
    @BindView(R.id.post_item_narrow_title)
    public FLStaticTextView title;

    @BindView(R.id.post_item_narrow_excerpt)
    public FLStaticTextView excerpt;

    @BindView(R.id.post_item_narrow_image)
    public FLMediaView image;

    @BindView(R.id.post_item_narrow_caret_wrapper)
    public View caretWrapper;

    @BindView(R.id.post_item_narrow_post_caret)
    public FLChameleonImageView caretIcon;

    @BindView(R.id.post_item_narrow_attribution_small)
    public AttributionSmall smallAttribution;

    /**
     * Set by bind. onMeasure reads item.title from it, so measuring relies on bind having run
     * first.
     */
    public FeedItem item;
    /**
     * Taken from the context in onFinishInflate; the attribution click and the title size lookup
     * in onMeasure use it.
     */
    public FlipboardActivity activity;
    /**
     * Re-read from the item_space dimension on every onMeasure and then used as margin and gap by
     * onLayout.
     */
    public int spacing;

    public PostItemViewNarrow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills the children from the item; title and excerpt are hidden when their text is null and
     * shown again otherwise, so a recycled view shows them when the new item has them.
     */
    @Override
    public void bind(final Section section, final FeedItem item) {
        this.item = item;
        setTag(item);

        final String titleText = item.getStrippedTitle();
        if (titleText != null) {
            title.setText(titleText);
            title.setVisibility(VISIBLE);
        } else {
            title.setVisibility(GONE);
        }

        String text = item.getStrippedExcerptText();

        // With no stripped excerpt, the primary item's plain text is tried before the excerpt is
        // hidden.
        if (text == null) {
            text = item.getPrimaryItem().getPlainText();
        }

        if (text != null) {
            // The stripped excerpt is shown, or the plain-text fallback when it is null.
            excerpt.setTextInternal(text, item.language);
            excerpt.setVisibility(VISIBLE);
        } else {
            excerpt.setVisibility(GONE);
        }

        if (item.hasImage()) {
            Image img = item.getImage();
            if (img != null) {
                // An image hinted "nocrop" is fitted whole rather than cropped; other images are
                // cropped.
                if (img.original_hints != null && img.original_hints.contains("nocrop")) {
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                Load.with(getContext()).load(img)
                        .placeholder(R.drawable.light_gray_box)
                        .into(image);
            }
            image.setVisibility(VISIBLE);
        } else {
            image.setVisibility(GONE);
        }

        smallAttribution.bind(section, item);
        // The attribution click opens the item in its section, and it is attached only when
        // features are not disabled.
        if (!FlipboardManager.instance.isFeatureDisabled()) {
            smallAttribution.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View view) {
                    Tracker.onClick(view);
                    SocialHelper.openItemInSection(item, section, activity, "layout_button");
                }
            });
        }
        // The caret and its feed-tuning menu appear only in the international edition; otherwise
        // the wrapper is GONE, so measure and layout skip it.
        if (FeatureToggle.isInternationalEdition()) {
            caretWrapper.setVisibility(VISIBLE);
            caretWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    FlipboardUtil.showFeedTuningMenu(section, item, caretIcon, "layout");
                }
            });
        } else {
            caretWrapper.setVisibility(GONE);
        }
    }

    @Override
    public void setActionClickListener(int position, OnClickListener listener) {
        // Only position 0 maps to a view, namely the attribution's action view; for any other
        // position no listener is set.
        View view = getChildViewAt(position);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The context must be a FlipboardActivity, or this cast throws.
        activity = (FlipboardActivity) getContext();
        ButterKnife.bind(this);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both cursors start one spacing in from the top-left corner, and tCursor moves down past
        // each placed child plus a gap.
        int tCursor = spacing;
        int lCursor = spacing;
        final int w = r - l;
        final int contentHeight = b - t;

        // bottom align attribution
        layoutBottomAligned(smallAttribution, contentHeight, 0, smallAttribution.getMeasuredWidth(), Gravity.CENTER);
        // The caret sits flush with the right edge at the very top, in front of the image area.
        if (caretWrapper.getVisibility() != GONE) {
            layoutLeftAligned(caretWrapper, w - caretWrapper.getMeasuredWidth(), 0, caretWrapper.getMeasuredHeight(), Gravity.CENTER);
        }
        // The image may have been set GONE by onMeasure, and in that case the title moves up into
        // its place.
        if (image.getVisibility() == VISIBLE) {
            layoutLeftAligned(image, lCursor, tCursor, tCursor + image.getMeasuredHeight(), Gravity.CENTER);
            tCursor += image.getMeasuredHeight() + spacing;
        }

        // For example, with spacing 8, image 100 and title 40, the image spans 8 to 108, the title
        // 116 to 156 and the excerpt starts at 164.
        layoutLeftAligned(title, lCursor, tCursor, tCursor + title.getMeasuredHeight(), Gravity.CENTER);
        tCursor += title.getMeasuredHeight() + spacing;

        layoutLeftAligned(excerpt, lCursor, tCursor, tCursor + excerpt.getMeasuredHeight(), Gravity.CENTER);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        spacing = getContext().getResources().getDimensionPixelSize(R.dimen.item_space);
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int totalHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Takes the full offered size, and the children then divide the height that is left.
        setMeasuredDimension(totalWidth, totalHeight);

        // measure caret
        if (caretWrapper.getVisibility() != GONE) {
            measureChildNoMargins(caretWrapper, widthMeasureSpec, heightMeasureSpec);
        }

        // measure attribution
        measureChildNoMargins(smallAttribution, widthMeasureSpec, heightMeasureSpec);
        // The attribution height comes off first, so what remains is shared by the image and the
        // text; the image that follows is measured at most that tall, at the width less a spacing
        // on each side.
        totalHeight -= smallAttribution.getMeasuredHeight();

        // image, if any
        image.measure(
                MeasureSpec.makeMeasureSpec(totalWidth - spacing * 2, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.AT_MOST));
        // For example, height 400, attribution 40, image 200 and spacing 8 give 400 - 40 - 208 =
        // 152 for the title.
        totalHeight -= image.getMeasuredHeight() + spacing;


        // title
        title.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.section_post_title_tiny));
        title.setTypeface(FlipboardManager.instance.semiCondensedTypeface);
        // The same tiny title size that was just set on the title is what the fit check below
        // measures against.
        int textSize = activity.getResources().getDimensionPixelSize(R.dimen.section_post_title_tiny);
        // A null title counts as empty. The result shows whether the title fits in the remaining
        // height at the tiny title size.
        boolean fitExcerpt = FLTextUtil.fitsInLines(1.6, totalWidth, item.title != null ? item.title.length() : 0,
                title.getMaxLines(), textSize, totalHeight);
        // If the title does not fit, the image is dropped here and stays GONE until the next bind
        // shows it again.
        if (!fitExcerpt) {
            // drop the image and give its space to title and excerpt
            image.setVisibility(GONE);
            // Without an image behind it, the caret is drawn in the grey attribution colour
            // instead of white.
            caretIcon.setDefaultColorResource(R.color.grey_text_attribution);
            // Gives back the image height and its gap, so in the example above the 152 returns to
            // 360.
            totalHeight += image.getMeasuredHeight() + spacing;
            if (caretWrapper.getVisibility() != GONE) {
                // Reserves a top-right block starting where the caret begins, less a spacing, and
                // as tall as the caret, so the title stays clear of it; without a caret the block
                // has zero height.
                title.setBlock(FLStaticTextView.BlockType.TOP_RIGHT,
                        totalWidth - caretWrapper.getMeasuredWidth() - spacing,
                        caretWrapper.getMeasuredHeight());

            } else {
                title.setBlock(FLStaticTextView.BlockType.TOP_RIGHT, totalWidth - spacing, 0);
            }

            title.measure(
                    MeasureSpec.makeMeasureSpec(totalWidth - spacing * 2, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.AT_MOST));
            // The excerpt gets exactly the height left over after the title and one gap.
            totalHeight -= title.getMeasuredHeight() + spacing;

            excerpt.measure(
                    MeasureSpec.makeMeasureSpec(totalWidth - spacing * 2, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));
        } else {
            // The caret sits over the image here, so it is drawn in white.
            caretIcon.setDefaultColorResource(R.color.white);
            // Only the title is measured, capped at the height left below the image.
            title.measure(
                    MeasureSpec.makeMeasureSpec(totalWidth - spacing * 2, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.AT_MOST));
            // Hidden here; bind shows it again for the next item that has excerpt text.
            excerpt.setVisibility(GONE);
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setTopPadding(int padding) {
        // Returns false and ignores the padding, so no top padding is applied.
        return false;
    }

    @Nullable
    public View getChildViewAt(int position) {
        // Delegates position 0 to the attribution's action view; every other position yields null.
        switch (position) {
            case 0:
                return smallAttribution.getActionView(position);
            default:
                return null;
        }
    }
}
