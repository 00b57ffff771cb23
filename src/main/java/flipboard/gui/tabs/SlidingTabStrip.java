/*
 * Lays out tabs in a row and draws the bottom border, the selection indicator, badge dots and the
 * highlight on text tabs. SlidingTabLayout fills the view lists and badge counts, and calls
 * updateSelection while paging. updateSelection stores the fractional position for drawing and
 * recolours icons and labels when the rounded index changes. onDraw then places the indicator
 * between the current tab and the next one according to the stored offset, and onMeasure widens
 * the tabs evenly when they don't fill the width.
 */
package flipboard.gui.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import flipboard.cn.R;
import flipboard.gui.FLMultiColorTextView;
import flipboard.util.ColorFilterUtil;

import java.util.ArrayList;
import java.util.List;

class SlidingTabStrip extends LinearLayout {
    public final Paint selectedIndicatorPaint;
    public final Paint bottomBorderPaint;
    public final TabColorizer indicatorColorizer;
    public final Paint badgePaint;

    public final int selectedIndicatorThickness;
    public final int bottomBorderThickness;
    public final int badgeRadius;

    public final ColorFilter unselectedIconFilter;
    public final ColorFilter selectedIconFilter;

    public int selectedPosition;
    /**
     * selectedPosition and selectionOffset hold the pager's exact position for drawing.
     * selectedIndex is the rounded tab currently coloured as selected, and is -1 before the first
     * update.
     */
    public float selectionOffset;
    public int selectedIndex = -1;
    public final List<ImageView> iconViews = new ArrayList<>(5);
    public ArrayList<FLMultiColorTextView> customTextViews = new ArrayList<>();
    public ArrayList<TextView> textViews = new ArrayList<>();
    /**
     * Badge counts keyed by tab position; a count above zero draws a dot on the icon view at that
     * position.
     */
    public final SparseArray<Integer> badgeCounts = new SparseArray<>(5);

    public static class TabColorizer {
        public int[] colors;

        public void setColors(int... colors) {
            this.colors = colors;
        }

        /**
         * Returns the color for the given position.
         *
         * @param position Position of the tab.
         * @return color of the indicator.
         */
        public final int getColor2(int position) {
            // Colours repeat around the array, so with two colours position 3 gets colors[1].
            return colors[position % colors.length];
        }
    }

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default; this turns drawing back on so the indicator and
        // border appear.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;

        // The border uses the theme's foreground colour at alpha 11 out of 255.
        final int bottomBorderColor = withAlpha(themeForegroundColor, (byte) 11);
        unselectedIconFilter = ColorFilterUtil.getColorFilterForResource(R.color.color_888888);
        int selectIndicatorColor = getResources().getColor(R.color.brand_red);
        selectedIconFilter = ColorFilterUtil.getColorFilter(selectIndicatorColor);
        indicatorColorizer = new TabColorizer();
        indicatorColorizer.setColors(selectIndicatorColor);

        bottomBorderThickness = (int) (2 * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(bottomBorderColor);

        selectedIndicatorThickness = getResources().getDimensionPixelSize(R.dimen.tab_strip_selected_indicator_height);
        selectedIndicatorPaint = new Paint();

        badgeRadius = (int) (3 * density);
        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setColor(getResources().getColor(R.color.brand_red));
    }

    public void updateSelection(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;

        // Rounds the fractional position to the nearest tab: position 1 with offset 0.6 gives
        // (int) 2.1 = 2, and with offset 0.4 gives 1.9 = 1.
        int index = (int) (position + positionOffset + 0.5f);
        if (index != selectedIndex) {
            // Only the previously selected view and the newly selected view are recoloured.
            if (!iconViews.isEmpty()) {
                if (selectedIndex != -1) {
                    iconViews.get(selectedIndex).setColorFilter(unselectedIconFilter);
                }
                iconViews.get(index).setColorFilter(selectedIconFilter);
            }
            if (!textViews.isEmpty()) {
                if (selectedIndex != -1) {
                    textViews.get(selectedIndex).setTextColor(getResources().getColor(R.color.color_888888));
                }
                textViews.get(index).setTextColor(getResources().getColor(R.color.brand_red));
            }
            selectedIndex = index;
        }

        // Invalidates on every call, even when the index is unchanged, because onDraw moves the
        // indicator by selectionOffset.
        invalidate();
    }

    public void setIndicatorColors(int... colors) {
        indicatorColorizer.setColors(colors);
        invalidate();
    }

    public void setBadgeCount(int position, int badgeCount) {
        Integer boxedCount = badgeCount;
        // Expects a count already stored for this position by populateTabs, and redraws only when
        // the count changes.
        if (!badgeCounts.get(position).equals(boxedCount)) {
            badgeCounts.put(position, boxedCount);
            invalidate();
        }
    }

    @Override
    public int getLayoutDirection() {
        // Always LTR.
        return 0;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        final int height = getHeight();
        final int tabCount = getChildCount();

        // Draw the bottom border
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

        // Draw indicator line
        if (tabCount > 0) {
            View selectedTitle = getChildAt(selectedPosition);

            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = indicatorColorizer.getColor2(selectedPosition);

            // Between tabs, the colour and edges are interpolated toward the next tab; e.g. offset
            // 0.5 with left edges 0 and 200 gives a left edge of 100.
            if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = indicatorColorizer.getColor2(selectedPosition + 1);
                if (color != nextColor) {
                    color = blendColors(nextColor, color, selectionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                left = (int) (selectionOffset * nextTitle.getLeft() +
                        (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() +
                        (1.0f - selectionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);

            canvas.drawRect(left, height - selectedIndicatorThickness, right,
                    height, selectedIndicatorPaint);

            // Each badge dot sits 30% in from the right and 30% down from the top of the icon view
            // at that position.
            for (int i = 0; i < badgeCounts.size(); i++) {
                Integer count = badgeCounts.get(i);
                if (count > 0) {
                    View tab = iconViews.get(i);
                    canvas.drawCircle(tab.getRight() - tab.getWidth() * 0.3f, tab.getTop() + tab.getHeight() * 0.3f,
                            badgeRadius, badgePaint);
                }
            }

            for (FLMultiColorTextView tab : customTextViews) {
                // Passes the indicator span in each text view's own x coordinates, e.g. an
                // indicator from 100 to 300 over a view whose left is 200 gives -100 to 100.
                tab.setHighlight(getResources().getColor(R.color.color_888888),
                        getResources().getColor(R.color.brand_red),
                        left - tab.getLeft(), right - tab.getLeft());
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childNum = getChildCount();
        int lineLength = 0;
        for (int i = 0; i < childNum; i++) {
            View tab = getChildAt(i);
            lineLength += tab.getMeasuredWidth();
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // if content is smaller than screen
        if (childNum > 0 && lineLength < width) {
            // reset each child's width
            int childWidth = width / childNum;
            // Splits the width equally, e.g. 1080 over three tabs totalling 600 gives 360 each.
            // Integer division can leave a few pixels unused, and each height is kept as measured.
            for (int i = 0; i < childNum; i++) {
                View tab = getChildAt(i);
                int widthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(tab.getMeasuredHeight(), MeasureSpec.EXACTLY);
                tab.measure(widthSpec, heightSpec);
            }
        }
    }

    public static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * ratio weights color1, so 0.25 blends red values 200 and 0 into 50; alpha is dropped and the
     * result is opaque.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }
}
