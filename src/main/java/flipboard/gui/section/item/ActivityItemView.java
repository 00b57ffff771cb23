/*
 * Displays one activity entry: an avatar or icon beside a title and optional comment, a divider,
 * and below them a nested SectionViewHolder showing the referred item. setChildView must run
 * before any measure, layout, click listener or bind call, since each of them reaches through
 * childView. bind chooses the visible parts from whether the item has plain text, marks the
 * referred item with what to hide, then binds the child.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.Section;
import flipboard.util.Load;

public class ActivityItemView extends FLViewGroup implements SectionViewHolder {
    public FeedItem item;

    public ImageView avatarImageView;
    public ImageView iconImageView;
    public FLTextView titleTextView;
    public FLTextView commentTextView;
    public View bottomDividerView;

    public SectionViewHolder childView;

    public int itemSpace;
    public int itemSpaceSmall;

    public ActivityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int currentLeft = getPaddingLeft();
        int currentTop = getPaddingTop();
        int avatarBottom = currentTop + getMeasuredHeightWithMargins(avatarImageView);
        currentLeft += layoutLeftAligned(avatarImageView, currentLeft, currentTop, avatarBottom, Gravity.CENTER_VERTICAL);
        // The icon is centered against the combined title and comment height, which matches the
        // square size onMeasure gave it.
        currentLeft += layoutLeftAligned(iconImageView, currentLeft, currentTop, currentTop + sumHeightsWithMargins(titleTextView, commentTextView), Gravity.CENTER_VERTICAL);
        int paddingRight = getPaddingRight();

        currentTop += layoutTopAligned(titleTextView, currentTop, currentLeft, right - left - paddingRight, Gravity.LEFT);
        currentTop += layoutTopAligned(commentTextView, currentTop, currentLeft, right - left - paddingRight, Gravity.LEFT);
        currentTop += layoutTopAligned(bottomDividerView, currentTop, getPaddingLeft(), right - left - paddingRight, Gravity.LEFT);
        layoutTopAligned(childView.getView(), currentTop, getPaddingLeft(), right - left - paddingRight, Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildNoMargins(avatarImageView, widthMeasureSpec, heightMeasureSpec);
        int curMeasuredWidth = getMeasuredWidthWithMargins(avatarImageView);
        // Text is first measured with only the avatar's width used, giving the heights that size
        // the icon.
        measureChildWithMargins(titleTextView, widthMeasureSpec, curMeasuredWidth, heightMeasureSpec, 0);
        measureChildWithMargins(commentTextView, widthMeasureSpec, curMeasuredWidth, heightMeasureSpec, 0);

        if (iconImageView.getVisibility() != GONE) {
            // The icon is square, with a side equal to the two text heights: a 20px title and 30px
            // comment give a 50px by 50px icon. The text is then measured again with that width
            // also used.
            int drawableSize = titleTextView.getMeasuredHeight() + commentTextView.getMeasuredHeight();
            int widthMeasureSpecIcon = MeasureSpec.makeMeasureSpec(drawableSize, MeasureSpec.EXACTLY);
            int heightMeasureSpecIcon = MeasureSpec.makeMeasureSpec(drawableSize, MeasureSpec.EXACTLY);
            iconImageView.measure(widthMeasureSpecIcon, heightMeasureSpecIcon);
            curMeasuredWidth += getMeasuredWidthWithMargins(iconImageView);
            measureChildWithMargins(titleTextView, widthMeasureSpec, curMeasuredWidth, heightMeasureSpec, 0);
            measureChildWithMargins(commentTextView, widthMeasureSpec, curMeasuredWidth, heightMeasureSpec, 0);
        }

        measureChildNoMargins(bottomDividerView, widthMeasureSpec, heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Height used before the child is the taller of avatar and text, plus divider and vertical
        // padding. For a 48px avatar, 50px of text, a 1px divider and 8px padding on each side,
        // that is 50 + 1 + 16 = 67px, which is withheld from the child's height.
        int ch = Math.max(getMeasuredHeightWithMargins(avatarImageView), sumHeightsWithMargins(titleTextView, commentTextView)) + getMeasuredHeightWithMargins(bottomDividerView);
        ch += getPaddingTop() + getPaddingBottom();
        measureChildWithMargins(childView.getView(), widthMeasureSpec, 0, heightMeasureSpec, ch);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), heightSize);
    }

    public void setChildView(SectionViewHolder childView) {
        this.childView = childView;
        addView(childView.getView());
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        // The listener is mirrored onto the child's view so clicks on the nested item act like
        // clicks on the row; this throws if setChildView has not run.
        childView.getView().setOnClickListener(listener);
    }

    @Override
    public void bind(Section section, FeedItem feedItem) {
        item = feedItem;
        String plainText = feedItem.getPlainText();
        boolean hideAvatar = false;
        boolean hideCaption = true;
        // Without plain text, the avatar and comment are hidden. A like shows the heart icon with
        // the author name as title; any other item shows its own title with no icon.
        if (TextUtils.isEmpty(plainText)) {
            if (feedItem.isLikeSubtype()) {
                bindAvatar(false, null);
                Drawable icon = ResourcesCompat.getDrawable(FlipboardApplication.instance.getResources(), R.drawable.actionbar_hearted, null);
                setIcon(icon);
                titleTextView.setText(feedItem.getAuthorDisplayName());
            } else {
                bindAvatar(false, null);
                setIcon(null);
                titleTextView.setText(feedItem.title);
            }
            commentTextView.setVisibility(GONE);
        } else {
            // With plain text, the author's avatar, name and comment are shown, and the referred
            // item is told to hide its avatar.
            hideAvatar = true;
            bindAvatar(true, feedItem.authorImage);
            setIcon(null);
            titleTextView.setText(feedItem.getAuthorDisplayName());
            commentTextView.setText(plainText);
            commentTextView.setVisibility(VISIBLE);
        }
        if (feedItem.refersTo != null) {
            // hideCaption stays true in every branch, so the referred item hides its attribution
            // caption exactly when the comment is visible.
            feedItem.refersTo.hideCaptionInAttribution = (commentTextView.getVisibility() != GONE) && hideCaption;
            feedItem.refersTo.hideAvatar = hideAvatar;
        }
        childView.bind(section, feedItem.refersTo);
    }

    @Override
    public void setActionClickListener(int buttonId, OnClickListener l) {
        childView.setActionClickListener(buttonId, l);
    }

    public final void bindAvatar(boolean shouldShowAvatar, Image avatarImage) {
        if (shouldShowAvatar) {
            // An image without a valid URL falls back to the default avatar resource instead of
            // loading.
            if (avatarImage != null && avatarImage.hasValidUrl()) {
                Load.with(getContext()).asAvatar().placeholderRes(R.drawable.avatar_default).load(avatarImage).into(avatarImageView);
            } else {
                avatarImageView.setImageResource(R.drawable.avatar_default);
            }
            avatarImageView.setVisibility(View.VISIBLE);
        } else {
            avatarImageView.setVisibility(GONE);
        }
    }

    @Override
    public boolean setTopPadding(int dimen) {
        return false;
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

    private void setIcon(Drawable icon) {
        // The new left margins take effect when the text views are next measured: itemSpace when
        // the icon is hidden, itemSpaceSmall when it is shown.
        ViewGroup.MarginLayoutParams paramsTitle = (MarginLayoutParams) titleTextView.getLayoutParams();
        ViewGroup.MarginLayoutParams paramsComment = (MarginLayoutParams) commentTextView.getLayoutParams();
        if (icon == null) {
            paramsTitle.leftMargin = itemSpace;
            paramsComment.leftMargin = itemSpace;
            iconImageView.setVisibility(GONE);
        } else {
            paramsTitle.leftMargin = itemSpaceSmall;
            paramsComment.leftMargin = itemSpaceSmall;
            iconImageView.setVisibility(VISIBLE);
        }
        iconImageView.setImageDrawable(icon);
    }
}
