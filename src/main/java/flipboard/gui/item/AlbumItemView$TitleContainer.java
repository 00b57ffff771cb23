/*
 * Measures the photo-count label before the title, so the title only gets the width the label
 * leaves, and makes the row as tall as the taller of the two plus vertical padding. onLayout puts
 * the title at the left and the label just past the title's right margin, both at the title's top
 * offset. bindViews must run before the first measure, since onMeasure and onLayout read both
 * views without null checks.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.app.ViewIds;

/**
 * Measures the title and the photo-count label side by side on one row, as onLayout places them.
 */
class AlbumItemView$TitleContainer extends FrameLayout {

    View headerView;
    View textView;

    public AlbumItemView$TitleContainer(Context context) {
        super(context);
    }

    public AlbumItemView$TitleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    final void bindViews() {
        headerView = findViewById(ViewIds.title);
        textView = findViewById(ViewIds.albumPhotoCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int verticalPadding = this.getPaddingTop() + this.getPaddingBottom();
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int currentHeight = 0;
        int usedWidth = 0;
        if (textView.getVisibility() != GONE) {
            MarginLayoutParams params = (MarginLayoutParams) textView.getLayoutParams();
            // The count label is measured first; its width is then passed as the used width when
            // the header is measured.
            measureChildWithMargins(textView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            // E.g. a 300 px spec and a 60 px label: the title is then limited to 300 less padding,
            // the title's own margins and 60.
            usedWidth = textView.getMeasuredWidth();
            currentHeight += params.topMargin + textView.getMeasuredHeight() + params.bottomMargin;
        }
        if (headerView.getVisibility() != GONE) {
            MarginLayoutParams params = (MarginLayoutParams) headerView.getLayoutParams();
            // The label's measured width is passed as the used width, since both share one row.
            measureChildWithMargins(headerView, widthMeasureSpec, usedWidth, heightMeasureSpec, 0);
            currentHeight = Math.max(currentHeight, params.topMargin + headerView.getMeasuredHeight() + params.bottomMargin);
        }
        setMeasuredDimension(widthSize, Math.max(currentHeight, 0) + verticalPadding);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        MarginLayoutParams params = (MarginLayoutParams) headerView.getLayoutParams();
        // The label reuses the title's top padding and margin as its own top, and its own left
        // margin is not added.
        int currentTop = getPaddingTop() + params.topMargin;
        int currentLeft = getPaddingLeft() + params.leftMargin;
        if (headerView.getVisibility() != GONE) {
            headerView.layout(getPaddingLeft() + params.leftMargin, currentTop,
                    getPaddingLeft() + params.leftMargin + headerView.getMeasuredWidth(), currentTop + headerView.getMeasuredHeight());
            currentLeft += headerView.getMeasuredWidth() + params.rightMargin;
        }
        // When the title is GONE currentLeft stays at the title's left edge, so the label takes
        // that place.
        if (textView.getVisibility() != GONE) {
            textView.layout(currentLeft, currentTop, currentLeft + textView.getMeasuredWidth(), currentTop + textView.getMeasuredHeight());
        }
    }
}
