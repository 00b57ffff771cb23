/*
 * Carousel tile for a magazine: a white border box with the title, byline and optional sponsored
 * label drawn over it, and an optional description and follow button below it. setTileSize has to
 * run before measuring, because onMeasure sizes the border exactly to tileWidth by tileHeight and
 * gives the leftover height to the follow button and description. onLayout centres the whole block
 * vertically. applyTransform fades the lower views by carousel position, and setItem fills text
 * and follow state from a FeedItem.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import butterknife.ButterKnife;

import flipboard.cn.R;
import flipboard.gui.CarouselView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.FollowButton;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;

public class PaginatedMagazineTile extends FLViewGroup implements CarouselView.CarouselTile {

    /**
     * Inset of the title, subtitle and label from the border's edges, read from resources in
     * onFinishInflate.
     */
    public int itemSpacing;
    /**
     * Height of the follow check drawable, which onLayout reserves for the follow button in place
     * of its measured height.
     */
    public int followCheckHeight;
    public int tileWidth;
    public int tileHeight;
    @Nullable
    public FLTextView descriptionView;
    @Nullable
    public FollowButton followButtonView;
    @Nullable
    public FLTextView promotedLabelView;
    public FLTextView subTitleView;
    public FLTextView titleView;
    public View whiteBorderView;


    @Override
    public void setTileSize(int width, int height) {
        tileWidth = width;
        tileHeight = height;
    }

    @Override
    public void applyTransform(float position) {
        // Position 0 gives alpha 1. At position 0.5, alpha is 0.5 and the description gets 0.25,
        // so the description always stays a quarter dimmer than the button.
        float alpha = 1.f - Math.abs(position);
        if (descriptionView != null) {
            descriptionView.setAlpha(alpha - 0.25f);
        }
        if (followButtonView != null) {
            followButtonView.setAlpha(alpha);
        }
    }

    public PaginatedMagazineTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The bound fields stay null until this call, so nothing may touch them before inflation
        // finishes.
        ButterKnife.bind(this);
        itemSpacing = getContext().getResources().getDimensionPixelSize(R.dimen.item_space);
        followCheckHeight = ResourcesCompat.getDrawable(getResources(), R.drawable.follow_check, null).getIntrinsicHeight();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int contentLeft = getPaddingLeft();
        final int contentRight = r - l - getPaddingRight();
        // This is the bottom of the content area measured from the view's top, so paddingTop is
        // subtracted again below to get the usable height.
        int availableSpace = b - t - getPaddingBottom();
        int freeSpace = availableSpace - getPaddingTop() - sumHeightsWithMargins(whiteBorderView);
        if (followButtonView != null) {
            freeSpace -= followCheckHeight;
        }
        if (descriptionView != null) {
            MarginLayoutParams layoutParams = (MarginLayoutParams) descriptionView.getLayoutParams();
            // Three description lines are reserved whatever the text, so centring does not depend
            // on how many lines the description takes.
            freeSpace -= descriptionView.getLineHeight() * 3 + layoutParams.topMargin + layoutParams.bottomMargin;
        }
        // Example: free space of 90 px with no padding puts the border top at 45, splitting the
        // leftover space evenly above and below.
        int offset = getPaddingTop() + freeSpace / 2;
        // The return value is added to the row's top to get the next row's top, here the area just
        // under the border.
        int belowBorder = offset + layoutTopAligned(whiteBorderView, offset, contentLeft, contentRight, 1);
        // title and subtitle are placed on top of the white border
        int titleTop = offset + itemSpacing;
        int subTitleTop = titleTop + layoutTopAligned(titleView, titleTop, contentLeft, contentRight, 1);
        layoutTopAligned(subTitleView, subTitleTop, contentLeft, contentRight, 1);
        if (promotedLabelView != null && promotedLabelView.getVisibility() != View.GONE) {
            // The label's bottom edge sits itemSpacing above the border's bottom edge, inside the
            // box.
            layoutBottomAligned(promotedLabelView, offset + whiteBorderView.getMeasuredHeight() - itemSpacing, contentLeft, contentRight, 1);
        }
        int followTop = belowBorder + layoutTopAligned(descriptionView, belowBorder, contentLeft, contentRight, 1);
        layoutTopAligned(followButtonView, followTop, contentLeft, contentRight, 1);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both stay 0 until setTileSize is called, which would give the border zero size.
        int contentWidth = tileWidth;
        int contentHeight = tileHeight;

        whiteBorderView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));

        int textWidth = contentWidth - 2 * itemSpacing;
        int noHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        titleView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), noHeight);
        if (promotedLabelView != null && promotedLabelView.getVisibility() != View.GONE) {
            promotedLabelView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), noHeight);
        }
        subTitleView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), noHeight);
        // Height left under the border for the follow button and description.
        int freeSpace = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom() - contentHeight;
        if (followButtonView != null) {
            followButtonView.measure(noHeight, noHeight);
            freeSpace -= followButtonView.getMeasuredHeight();
        }
        if (descriptionView != null) {
            // The description is capped to whatever height remains after the follow button.
            descriptionView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(freeSpace, MeasureSpec.AT_MOST));
        }

        // The tile always takes the full size it is offered, whatever its children measure.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void setItem(FeedItem item) {
        titleView.setText(item.getTitle());
        // A null or empty author gives an empty byline instead of a bare format string.
        subTitleView.setText(item.getAuthorDisplayName() != null && !item.getAuthorDisplayName().isEmpty() ? String
                .format(getResources().getString(R.string.toc_magazine_byline), item.getAuthorDisplayName()) : "");

        if (descriptionView != null) {
            descriptionView.setText(item.getDescription());
        }

        if (followButtonView != null) {
            followButtonView.setSectionLink(new FeedSectionLink(item));
            followButtonView.setInverted(true);
            followButtonView.setFollowGravity(true);
            followButtonView.setFrom("pagebox");
        }

        if (promotedLabelView != null) {
            if (item.sponsored) {
                promotedLabelView.setText(getResources().getString(R.string.sponsored_title));
                promotedLabelView.setVisibility(View.VISIBLE);
            } else {
                // GONE makes onMeasure and onLayout skip the label.
                promotedLabelView.setVisibility(View.GONE);
            }
        }
    }
}
