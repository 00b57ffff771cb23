/*
 * Draws the divider lines between the items of a section page, taking each item's geometry from
 * the template's areas and its pixel edges from the laid-out view of the matching holder. setData
 * stores the template, items and holders and asks for a redraw, while setSubViewsOrientation only
 * picks which area geometry the next draw reads. onDraw pairs holder i with area i and draws a
 * vertical line on the right edge of areas that end short of the page's right side, and a
 * horizontal line under areas that end above the page bottom.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.section.item.SectionViewHolder;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.toolbox.AndroidUtil;

import java.util.List;

public class SectionPageItemDividerView extends View {
    public Paint paint;
    public boolean compact;
    public List<FeedItem> items;
    public boolean verticalOrientation;
    public List<SectionViewHolder> viewHolders;
    public SectionPageTemplate template;

    public SectionPageItemDividerView(Context context) {
        super(context);
        initPaint();
    }

    /**
     * Holders must be in the same order as the template's areas, since onDraw matches them by
     * index.
     */
    public void setData(SectionPageTemplate template, List<FeedItem> items, List<SectionViewHolder> viewHolders, boolean compact) {
        this.template = template;
        this.items = items;
        this.viewHolders = viewHolders;
        this.compact = compact;
        invalidate();
    }

    // Rounds the value to the given number of decimal places.
    public final float roundTo(float value, int places) {
        // Example: value 0.6666 with places 3 gives p = 1000, scaled 666.6, rounded 667, result
        // 0.667, so float sums that come out just under 1 still compare as reaching the page edge.
        int p = (int) Math.pow(10, places);
        float scaled = value * p;
        float rounded = Math.round(scaled);
        float result = rounded / p;
        return result;
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDraw(@NonNull Canvas c) {
        super.onDraw(c);

        // Loops over holders, not areas, so the area list for the current orientation needs at
        // least as many entries as there are holders.
        for (int i = 0; i < viewHolders.size(); i++) {
            SectionPageTemplate.Area area = template.getAreas(verticalOrientation).get(i);
            // A negative divider height gives stroke width 0, which Android paints as a one-pixel
            // hairline rather than hiding the line.
            if (area.dividerHeightDp >= 0) {
                paint.setStrokeWidth(AndroidUtil.dpToPx(getContext(), area.dividerHeightDp));
            } else {
                paint.setStrokeWidth(0);
            }
            String colorStr = area.dividerColor;
            if (colorStr != null) {
                // Color.parseColor throws IllegalArgumentException if the template's color string
                // cannot be parsed.
                paint.setColor(Color.parseColor(colorStr));
            } else {
                paint.setColor(getResources().getColor(R.color.section_divider_color));
            }
            View view = viewHolders.get(i).getView();
            // The test depends only on the first item, so when orientation is unlocked and a page
            // of two or more items leads with an image or video, every area is skipped and no
            // dividers are drawn.
            if (items != null && items.size() > 1) {
                FeedItem item = items.get(0);
                if (FlipboardApplication.instance.isOrientationUnlocked()) {
                    if (item.isImage() || item.isVideo()) {
                        continue;
                    }
                }
            }
            float y = area.getY(verticalOrientation);
            float x = area.getX(verticalOrientation);
            float right = roundTo(x + area.getWidth(verticalOrientation), 3);
            int left = view.getLeft();
            int viewRight = view.getRight();
            int top = view.getTop();
            float bottom = roundTo(y + area.getHeight(verticalOrientation), 3);
            int viewBottom = view.getBottom();
            // Area edges are compared against 1, so they are fractions of the page; an area whose
            // right edge is below 1 has a neighbour to its right.
            if (right < 1) {
                c.drawLine(viewRight, top, viewRight, viewBottom, paint);
            }
            // Example: an area with y 0 and height 0.5 has bottom 0.5, so a line is drawn along
            // its view's bottom edge.
            if (bottom < 1) {
                int margin;
                if (area.dividerGapDp >= 0) {
                    margin = AndroidUtil.dpToPx(getContext(), area.dividerGapDp);
                } else {
                    margin = getResources().getDimensionPixelSize(R.dimen.item_space);
                }
                // The margin is applied only at ends touching the page edge: on the left when x is
                // 0, on the right when the area reaches 1. Interior ends run flush into the
                // neighbouring vertical divider.
                c.drawLine(left + (x > 0 ? 0 : margin), viewBottom, viewRight - (right < 1 ? 0 : margin), viewBottom, paint);
            }
        }
    }

    /**
     * Does not invalidate, so the new orientation shows only on the next draw.
     */
    public void setSubViewsOrientation(boolean verticalOrientation) {
        this.verticalOrientation = verticalOrientation;
    }
}
