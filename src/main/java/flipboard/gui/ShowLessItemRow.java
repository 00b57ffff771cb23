/*
 * One row in a show-less list that flips between a normal state and an expanded state on each
 * click. After inflation its children are bound and the title's original color is kept, so it can
 * be restored. Each click swaps the title color and the action text, then tells the listener the
 * new state. setItem and setTitle must be called before clicks mean anything.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import flipboard.cn.R;
import flipboard.model.FeedSectionLink;

public class ShowLessItemRow extends LinearLayout {
    public FLTextView showLessTextView;
    public FLTextView showLessTitleView;

    public FeedSectionLink item;
    public OnRowClickListener rowClickListener;
    /**
     * Starts false, so the first click moves the row to the expanded state.
     */
    public boolean expanded;
    public int originalTitleColor;

    public ShowLessItemRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come before reading the title color, because showLessTitleView is null
        // until ButterKnife sets it.
        ButterKnife.bind(this);
        originalTitleColor = showLessTitleView.getCurrentTextColor();
    }

    public void onRowClicked() {
        // Example: first click sets expanded to true, the title takes show_less_text_color, the
        // action text reads the undo string, and the listener gets checked false.
        expanded = !expanded;
        if (expanded) {
            showLessTitleView.setTextColor(getResources().getColor(R.color.show_less_text_color));
            showLessTextView.setText(getResources().getString(R.string.undo_button));
        } else {
            showLessTitleView.setTextColor(originalTitleColor);
            showLessTextView.setText(getResources().getString(R.string.show_less_title));
        }
        if (rowClickListener != null) {
            // checked is the inverse of expanded, so it is true only when the row is back in its
            // normal state.
            rowClickListener.onRowClick(item, !expanded);
        }
    }

    public void setItem(FeedSectionLink row) {
        item = row;
    }

    public void setOnRowClickListener(OnRowClickListener onRowClickListener) {
        rowClickListener = onRowClickListener;
    }

    public void setTitle(String title) {
        showLessTitleView.setText(title);
    }

    public interface OnRowClickListener {
        void onRowClick(FeedSectionLink item, boolean checked);
    }
}
