/*
 * A horizontally scrolling row of magazine tiles bound from a PickerList.MagazineRow, with an
 * optional header label and a loading state. onFinishInflate binds the child views and hooks the
 * scroll listener, so scrolling writes scrollX back into the current row. bindRow then restores
 * that position when the row is shown again. Tiles are taken from and returned to a RecycleBin
 * shared across rows, and tile clicks are passed on to tileClickListener.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.gui.CustomHorizontalScrollView;
import flipboard.model.Magazine;
import flipboard.toolbox.RecycleBin;
import flipboard.util.ColorFilterUtil;

public class TopicPickerMagazineRow extends FrameLayout {
    public View contentContainer;
    public ProgressBar loadingIndicator;
    public View magazineRowHeaderContainer;
    public TextView magazineRowHeaderText;
    public CustomHorizontalScrollView scrollView;
    public LinearLayout magazineRowContainer;

    public OnMagazineTileClickListener tileClickListener;
    /**
     * The row last bound. The scroll listener writes into it, so scroll offsets persist in the
     * model rather than in this view.
     */
    public PickerList.MagazineRow magazineRow;
    public int sidePadding;
    public int gap;

    public TopicPickerMagazineRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMagazineTileClickListener(OnMagazineTileClickListener onMagazineTileClickListener) {
        this.tileClickListener = onMagazineTileClickListener;
    }


    public interface OnMagazineTileClickListener {
        void onMagazineTileClick(TopicPickerMagazineTile topicPickerMagazineTile, Magazine magazine);
    }

    /**
     * Shows either the spinner or the content, never both.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            loadingIndicator.setVisibility(VISIBLE);
            contentContainer.setVisibility(GONE);
        } else {
            loadingIndicator.setVisibility(GONE);
            contentContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * A new click listener is set on each bind, so a recycled tile reports the magazine it now
     * shows. Without a tileClickListener, clicks do nothing.
     */
    public final void bindTile(final PickerList.MagazineRow row, final Magazine magazine, TopicPickerMagazineTile topicPickerMagazineTile) {
        topicPickerMagazineTile.bindMagazine(magazine, row.loading);
        topicPickerMagazineTile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (tileClickListener != null) {
                    tileClickListener.onMagazineTileClick((TopicPickerMagazineTile) v, magazine);
                }
            }
        });
    }

    /**
     * Every existing tile is removed and binned before new ones are added. Tiles are taken from
     * the bin first and inflated only when the bin has none.
     */
    public void bindRow(PickerList.MagazineRow row, RecycleBin<String> magazineRowBin) {
        this.magazineRow = row;

        // manage loading state
        setLoading(row.loading);

        // manage header
        if (!TextUtils.isEmpty(row.label)) {
            magazineRowHeaderText.setText(row.label);
            magazineRowHeaderContainer.setVisibility(VISIBLE);
        } else {
            magazineRowHeaderContainer.setVisibility(GONE);
        }

        // manage magazine tiles
        while (magazineRowContainer.getChildCount() > 0) {
            // The first child is removed repeatedly, which empties the container without any index
            // bookkeeping.
            View child = magazineRowContainer.getChildAt(0);
            magazineRowContainer.removeViewAt(0);
            magazineRowBin.addToBin("recycle_type_magazine_tile", child);
        }
        int magazineCount = row.magazines.size();
        for (int j = 0; j < magazineCount; j++) {
            TopicPickerMagazineTile magazineTile = magazineRowBin.removeFromBin("recycle_type_magazine_tile", TopicPickerMagazineTile.class);
            if (magazineTile == null) {
                magazineTile = (TopicPickerMagazineTile) LayoutInflater.from(getContext()).
                        inflate(R.layout.topic_picker_magazine_tile, magazineRowContainer,
                                false);
            }
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) magazineTile.getLayoutParams();
            // Example: with 3 magazines, tile 0 gets left sidePadding and right 0, tile 1 gets
            // left gap and right 0, and tile 2 gets left gap and right sidePadding. A single
            // magazine gets sidePadding on both sides.
            params.leftMargin = j == 0 ? sidePadding : gap;
            params.rightMargin = j == magazineCount - 1 ? sidePadding : 0;
            bindTile(row, row.magazines.get(j), magazineTile);
            magazineRowContainer.addView(magazineTile);
        }
        // scroll to the correct place
        scrollView.scrollTo(row.scrollX, scrollView.getScrollY());
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The fields are bound here, once the children exist. The constructor is too early, and
        // the spinner tint below needs loadingIndicator.
        ButterKnife.bind(this);
        loadingIndicator.getIndeterminateDrawable().setColorFilter(
                ColorFilterUtil.getColorFilterForResource(R.color.brand_red));
        scrollView.setOnScrollChangedListener(new CustomHorizontalScrollView.OnScrollChangedListener() {
            @Override
            public void onScrolled(int scrollX) {
                // Scrolls before any row is bound are ignored.
                if (magazineRow != null) {
                    magazineRow.scrollX = scrollX;
                }
            }
        });
    }
}
