/*
 * Numbered post row showing a number, a title and an excerpt with the author. The number sits left
 * of the text on wide layouts and above it otherwise. onMeasure picks the arrangement and stores
 * it in layout, which onLayout reads, so measure must come before layout. bind shows whatever
 * setNumber stored last, so setNumber should run first.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.service.Section;

public class PostItemEnumeratedView extends ViewGroup implements SectionViewHolder {
    public enum Layout {numberLeft, numberTop}

    public Layout layout;
    public FeedItem item;
    public FLStaticTextView titleView;
    public FLStaticTextView excerptView;
    public FLStaticTextView numberView;
    public final int itemSpacing;
    public int number;

    public PostItemEnumeratedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.item_space);
        // Padding is set once here, so later changes to the layout setting do not affect it.
        if (FlipboardApplication.instance.hasPaddedLayout()) {
            setPadding(itemSpacing, itemSpacing, itemSpacing, itemSpacing);
        }
    }

    @Override
    public void bind(Section section, FeedItem item) {
        this.item = item;
        // The tag carries the item, so code holding only the view can recover it.
        setTag(item);
        String title = ItemDisplayUtil.getDisplayTitle(item);
        titleView.setText(title);
        excerptView.setText(ItemDisplayUtil.getExcerptWithAuthor(item));
        numberView.setText(String.valueOf(number));
    }

    /**
     * Handles no events, so it always reports them as unconsumed.
     */
    public boolean handleEvent(int event) {
        return false;
    }

    @Override
    public void setActionClickListener(int actionBarId, OnClickListener actionBarClickListener) {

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


    /**
     * The context must be an Activity, or the cast for context-menu registration throws.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(PostItemEnumeratedView.this);
        titleView = findViewById(R.id.title);
        excerptView = findViewById(R.id.excerpt);
        numberView = findViewById(R.id.post_number);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();

        int numberRight = left + numberView.getMeasuredWidth();
        int numberBottom = top + numberView.getMeasuredHeight();
        numberView.layout(left, top, numberRight, numberBottom);

        // numberLeft moves the text right by the number's width plus a gap. numberTop starts the
        // text right at the number's bottom with no gap.
        if (layout == Layout.numberLeft) {
            left = numberRight + itemSpacing;
        } else {
            top = numberBottom;
        }

        int titleBottom = top + titleView.getMeasuredHeight();
        titleView.layout(left, top, left + titleView.getMeasuredWidth(), titleBottom);

        int excerptTop = titleBottom + itemSpacing;
        excerptView.layout(left, excerptTop, left + excerptView.getMeasuredWidth(), excerptTop + excerptView.getMeasuredHeight());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The row always takes the full offered size, and children share it below.
        setMeasuredDimension(width, height);

        // Unspecified specs let the number keep its natural size.
        numberView.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));

        int textWidth = width - getPaddingLeft() - getPaddingRight();
        height -= getPaddingTop() + getPaddingBottom();
        // Example: width 400, side padding 10 and 10, number 30 wide, spacing 10 gives a text
        // width of 380 - 40 = 340.
        if (FlipboardApplication.instance.hasWideLayout()) {
            layout = Layout.numberLeft;
            textWidth -= numberView.getMeasuredWidth() + itemSpacing;
        } else {
            layout = Layout.numberTop;
            height -= numberView.getMeasuredHeight();
        }

        titleView.measure(
                MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));

        // The excerpt gets the height left after the title and one gap.
        height -= titleView.getMeasuredHeight() + itemSpacing;

        excerptView.measure(
                MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
