/*
 * Draws a row of avatar images with a "shared by" caption underneath, showing only as many avatars
 * as fit the measured width. initViews creates the caption, lets ButterKnife fill in the icon size
 * and gap, then sizes the avatar list. setItems clears the avatars and resets the caption.
 * onMeasure hides avatars that do not fit, and onLayout places the visible ones left to right
 * above the caption.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.ButterKnife;

import flipboard.cn.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLViewGroup;
import flipboard.model.FeedItem;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;

import java.util.ArrayList;
import java.util.List;

public class FacePileView extends FLViewGroup {
    public int avatarIconSize;
    public int avatarGapWidth;

    public FLStaticTextView sharedByView;
    public List<ImageView> avatars;
    /**
     * Screen width divided by one avatar slot, computed once in initViews and used as the avatar
     * list's starting capacity.
     */
    public int maxAvatars;

    public FacePileView(Context context) {
        super(context);
        initViews();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        final int top = getPaddingTop();
        final int bottom = b - t - getPaddingBottom();
        for (ImageView avatar : avatars) {
            // Avatars are top-aligned from the left padding, and left advances by the width that
            // layoutLeftAligned returns.
            int avatarWidth = layoutLeftAligned(avatar, left, top, bottom, Gravity.TOP);
            left += avatarWidth;
        }
        // The caption starts back at the left padding and is bottom-aligned, so it sits below the
        // avatars.
        layoutLeftAligned(sharedByView, getPaddingLeft(), top, bottom, Gravity.BOTTOM);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxWidth = 0;
        // A zero width measures no avatars and leaves their visibility unchanged.
        if (width > 0) {
            // Each avatar takes an icon plus a gap: a width of 300 with size 32 and gap 8 fits 7.
            int maxVisibleAvatars = width / (avatarIconSize + avatarGapWidth);
            int avatarCount = avatars.size();
            for (int i = 0; i < avatarCount; i++) {
                ImageView avatar = avatars.get(i);
                if (i < maxVisibleAvatars) {
                    avatar.setVisibility(View.VISIBLE);
                    measureChildNoMargins(avatar, widthMeasureSpec, heightMeasureSpec);
                    maxWidth += getMeasuredWidthWithMargins(avatar);
                    maxHeight = Math.max(maxHeight, getMeasuredHeightWithMargins(avatar));
                } else {
                    avatar.setVisibility(View.GONE);
                }
            }
        }
        measureChildNoMargins(sharedByView, widthMeasureSpec, heightMeasureSpec);
        // Width is the wider of the avatar row and the caption; height stacks the tallest visible
        // avatar over the caption.
        setMeasuredDimension(Math.max(maxWidth, getMeasuredWidthWithMargins(sharedByView)),
                maxHeight + getMeasuredHeightWithMargins(sharedByView));
    }

    @UiThread
    public void setItems(List<FeedItem> itemList) {
        // Removes each avatar view from the group before clearing the list, so none stay attached.
        for (View avatar : avatars) {
            removeView(avatar);
        }
        avatars.clear();

        sharedByView.setText(Format.format(getResources().getString(R.string.shared_by_n_of_your_friends), 0));
    }

    public final void initViews() {
        sharedByView = new FLStaticTextView(getContext());
        sharedByView.setTextColor(getResources().getColor(R.color.grey_text_attribution));
        sharedByView.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_DIP, 13);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = getResources().getDimensionPixelOffset(R.dimen.item_space_very_small);
        addView(sharedByView, lp);
        // Must run before the next line: with both dimensions still 0, the division would throw
        // ArithmeticException.
        ButterKnife.bind(this);
        maxAvatars = AndroidUtil.getScreenWidth() / (avatarIconSize + avatarGapWidth);
        avatars = new ArrayList<>(maxAvatars);
    }

    public void setInverted(boolean inverted) {
        // The caption turns white on the inverted theme and returns to the attribution grey
        // otherwise.
        sharedByView.setTextColor(getResources().getColor(inverted
                ? R.color.white
                : R.color.grey_text_attribution));
    }
}
