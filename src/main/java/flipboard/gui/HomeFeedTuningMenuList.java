/*
 * A two-row menu for a feed item: one row mutes the item's source domain and the other reports the
 * item. After inflation the rows are bound and a divider paint is prepared. bind then supplies the
 * item and section that both click handlers pass on, and hides the mute row when the item has no
 * source domain. Measuring gives each row the full width and lets it choose its height. Layout
 * stacks the rows from the top padding, and dispatchDraw draws a line above the report row.
 * Clicking an option in either dialog notifies the listener set through
 * setHomeFeedTuningMenuListener.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.FlipboardActivity;
import flipboard.cn.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.share.SocialHelper;

public class HomeFeedTuningMenuList extends FLViewGroup {

    public View muteRow;

    public FLTextView muteSourceTextView;

    public View reportRow;

    /**
     * The divider paint and its inset from each side are both set in onFinishInflate, which must
     * run before the first draw.
     */
    public Paint linePaint;
    public int dividerInset;

    public Section section;
    public FeedItem feedItem;

    public HomeFeedTuningMenu.HomeFeedTuningMenuListener listener;

    public HomeFeedTuningMenuList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ViewGroup implementation

    @Override
    public void dispatchDraw(@NonNull Canvas canvas) {
        super.dispatchDraw(canvas);

        int width = getRight() - getLeft();
        // The line sits at the report row's top edge, inset on both sides. For a 300 px wide menu
        // with an inset of 16, it runs from x 16 to x 284.
        canvas.drawLine(dividerInset, reportRow.getTop(), width - dividerInset, reportRow.getTop(), linePaint);
    }

    // View implementation

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.hf_tuning_menu_border));
        linePaint.setStyle(Paint.Style.FILL);
        // A stroke width equal to the display density makes the divider one dp thick on any
        // screen.
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        dividerInset = getResources().getDimensionPixelSize(R.dimen.item_space_more);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingStart = getPaddingLeft();
        int paddingEnd = getPaddingRight();
        int availableWidth = r - l - paddingEnd;

        int top = getPaddingTop();

        // Adding the returned size to top places the report row where the mute row ends.
        top += layoutTopAligned(muteRow, top, paddingStart, availableWidth, Gravity.CENTER);

        layoutTopAligned(reportRow, top, paddingStart, availableWidth, Gravity.CENTER);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = ViewGroup.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        // Each row gets the exact parent width and an unspecified height, so it can take its
        // natural height.
        measureChildNoMargins(muteRow,
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        measureChildNoMargins(reportRow,
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        int height = sumHeightsWithMargins(muteRow, reportRow);

        setMeasuredDimension(width, height);
    }

    // Click handlers

    public void onMuteSource() {
        // Both dialogs need an activity of this type; in any other context the click does nothing.
        if (getContext() instanceof FlipboardActivity) {
            SocialHelper.showMuteOptions((FlipboardActivity) getContext(), section, feedItem, new OnClickListener() {
                @Override
                public void onClick(@NonNull View v) {
                    Tracker.onClick(v);
                    // The click is recorded first, then the menu asks its listener to close.
                    dismissMenu();
                }
            });
        }
    }

    public void onReport() {
        if (getContext() instanceof FlipboardActivity) {
            SocialHelper.showFlagDialog((FlipboardActivity) getContext(), section, feedItem, new OnClickListener() {
                @Override
                public void onClick(@NonNull View v) {
                    Tracker.onClick(v);
                    dismissMenu();
                }
            });
        }
    }

    // Common menu functionality

    public void dismissMenu() {
        if (listener != null) {
            // The listener is optional; without one, dismissMenu does nothing.
            listener.onTuningChanged();
        }
    }

    // Public methods

    public void bind(FeedItem feedItem, Section section) {
        // These are stored for the click handlers, which pass both to the dialogs.
        this.feedItem = feedItem;
        this.section = section;

        String sourceDomain = feedItem.sourceDomain;
        // A null or empty domain hides the mute row; otherwise the row's label shows the domain.
        if (TextUtils.isEmpty(sourceDomain)) {
            muteRow.setVisibility(View.GONE);
        } else {
            muteSourceTextView.setText(sourceDomain);
        }
    }

    public void setHomeFeedTuningMenuListener(HomeFeedTuningMenu.HomeFeedTuningMenuListener listener) {
        this.listener = listener;
    }
}
