/*
 * Measures and places a header title next to an optional drop arrow inside this view group.
 * onFinishInflate finds the three children, onMeasure sizes the arrow first and gives the title
 * the width that is left, shrinking its text size to fit, and onLayout centres each child
 * vertically. The title text is used when it is visible, otherwise the title image takes its
 * place. In right-to-left layouts the title is aligned to the right edge, while the arrow is still
 * placed from the left position.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import flipboard.cn.R;
import flipboard.util.FlipboardUtil;

/**
 * Lays out either the title text or the title image, followed by an optional
 * drop arrow, shrinking the title text when it does not fit the available width.
 */
public class SectionTitleView extends ViewGroup {
    /**
     * Used in onMeasure as the lowest pixel text size the title may shrink to.
     */
    public final int minTitleWidth;
    public View titleView;
    public View titleImageView;
    public View dropArrowView;

    public SectionTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        minTitleWidth = getResources().getDimensionPixelSize(R.dimen.header_title_minimum);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.header_title);
        titleImageView = findViewById(R.id.header_title_image);
        dropArrowView = findViewById(R.id.header_drop_arrow);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int leftPosition = getPaddingLeft();
        // Right edge in local coordinates: the view width minus the right padding.
        int rightPosition = r - l - getPaddingRight();
        int titleViewTopPosition;
        int containerHeight = b - t;
        if (titleView.getVisibility() != VISIBLE) {
            // Vertical centring: a 48px container and a 20px image give a top of 14.
            titleViewTopPosition = (containerHeight - titleImageView.getMeasuredHeight()) / 2;
            if (FlipboardUtil.isRtlLayoutForNewApi()) {
                titleImageView.layout(rightPosition - titleImageView.getMeasuredWidth(),
                        titleViewTopPosition, rightPosition, titleViewTopPosition + titleImageView.getMeasuredHeight());
            } else {
                titleImageView.layout(leftPosition, titleViewTopPosition,
                        leftPosition + titleImageView.getMeasuredWidth(), titleViewTopPosition + titleImageView.getMeasuredHeight());
                // In left-to-right layouts the left position advances past the title so the arrow
                // follows it; in right-to-left it stays at the left padding.
                leftPosition = leftPosition + titleImageView.getMeasuredWidth();
            }
        } else {
            titleViewTopPosition = (containerHeight - titleView.getMeasuredHeight()) / 2;
            if (FlipboardUtil.isRtlLayoutForNewApi()) {
                titleView.layout(rightPosition - titleView.getMeasuredWidth(),
                        titleViewTopPosition, rightPosition, titleViewTopPosition + titleView.getMeasuredHeight());
            } else {
                titleView.layout(leftPosition, titleViewTopPosition,
                        leftPosition + titleView.getMeasuredWidth(), titleViewTopPosition + titleView.getMeasuredHeight());
                leftPosition = leftPosition + titleView.getMeasuredWidth();
            }
        }
        // The arrow is placed only when not GONE, at the current left position and centred
        // vertically.
        if (dropArrowView.getVisibility() != GONE) {
            titleViewTopPosition = (containerHeight - dropArrowView.getMeasuredHeight()) / 2;
            dropArrowView.layout(leftPosition, titleViewTopPosition,
                    leftPosition + dropArrowView.getMeasuredWidth(), titleViewTopPosition + dropArrowView.getMeasuredHeight());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxTitleWidth;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingBottom() - getPaddingTop();
        // Children get at most the padded height, clamped at zero so large padding cannot produce
        // a negative size.
        int heightMeasureSpecToUse = MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.AT_MOST);

        int extraWidth;
        int extraHeight;
        if (dropArrowView.getVisibility() != GONE) {
            dropArrowView.measure(widthMeasureSpec, heightMeasureSpecToUse);
        }
        // The arrow's measured width is read even when it is GONE, in which case it is the size
        // from its last measure, or zero if never measured.
        extraWidth = dropArrowView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        extraHeight = dropArrowView.getMeasuredHeight();

        // Width left for the title once the arrow and horizontal padding are reserved.
        maxTitleWidth = width - extraWidth;
        if (titleView.getVisibility() == VISIBLE) {
            // First, tentatively measure with unspecified width
            titleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpecToUse);
            if (titleView.getMeasuredWidth() > maxTitleWidth) {
                // textSize changes affected by pixel density, not scaled pixel hence we use FLTextView.setTextSizeWithUnit to set textSize directly.
                FLTextIntf titleTextView = (FLTextIntf) titleView;
                // The text size scales by the width ratio: 40px text measuring 300px wide with
                // 240px available becomes 40 * 240 / 300 = 32px, but never below minTitleWidth.
                int textSize = Math.max((int) ((double) titleTextView.getTextSize() * maxTitleWidth / titleView.getMeasuredWidth()),
                        minTitleWidth);
                titleTextView.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, textSize);
                // Measured again with the smaller text and capped at the available width, since
                // the floor can still leave it too wide.
                titleView.measure(MeasureSpec.makeMeasureSpec(maxTitleWidth, MeasureSpec.AT_MOST), heightMeasureSpecToUse);
            }
            extraWidth += titleView.getMeasuredWidth();
        } else {
            // Measure the title image
            titleImageView.measure(MeasureSpec.makeMeasureSpec(maxTitleWidth, MeasureSpec.AT_MOST), heightMeasureSpecToUse);
            extraWidth += titleImageView.getMeasuredWidth();
        }

        // With an exact width spec the summed width is replaced by the given size; otherwise the
        // content width is reported.
        switch (MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.EXACTLY:
                // We were told how big to be
                extraWidth = width;
                break;
        }

        // Report our final dimensions.
        setMeasuredDimension(extraWidth,
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : extraHeight);
    }

}
