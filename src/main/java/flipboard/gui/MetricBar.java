/*
 * Shows a horizontal row of metric items, one per metric type, each with a name text and a value
 * text. The constructor reads the container margin, then applyStyle lets Barber fill the style
 * fields from XML before colors and divider stroke are derived from them. bindMetric either
 * updates the holder already kept for a type or inflates and adds a new item. setColors and
 * setClickableMetricTypes reach every existing item through the shared holders map. dispatchDraw
 * paints the optional top divider and separators over the children with dividerPaint.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import flipboard.cn.R;
import flipboard.model.Metric;
import flipboard.service.FlipboardManager;

import io.sweers.barber.Barber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户显示 赞、评论、等...的View
 */
public class MetricBar extends LinearLayout {
    public int nameTextSize = 11;
    public int valueTextSize = 20;
    public int nameColor;
    public int valueColor;
    public String nameFont = "normal";
    public String valueFont = "normal";
    /**
     * 是否展示各个item之间的分隔线 边框
     */
    public boolean showSeparators = false;
    public int itemSpace;
    /**
     * item 背景
     */
    public int itemBackgroundRes;
    /**
     * 是否展示顶部分隔线
     */
    public boolean showTopDivider = false;
    public final int containerMargin;
    /**
     * Keyed by Metric.type, so each type has at most one item and binding a known type updates
     * that item in place. Child order in the row follows the order of first binding, not this map.
     */
    public final Map<String, MetricItemViewHolder> holders = new HashMap<>(3);
    public final Paint dividerPaint = new Paint();
    public int dividerThickness;
    /**
     * Null means no metric type is clickable.
     */
    public List<String> clickableMetricTypes;

    public MetricBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        containerMargin = getResources().getDimensionPixelSize(R.dimen.container_margin);
        applyStyle(attrs);
    }

    /**
     * 清空所有的 item view
     */
    public void clearItems() {
        holders.clear();
        // Map and children are cleared together; clearing only the map would let the next
        // bindMetric add a second view for a type already shown.
        removeAllViews();
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        // addView(v) in bindMetric passes no params, so items get zero width with weight 1 and
        // share the row width equally.
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
    }

    public final void applyStyle(AttributeSet attrs) {
        // Must run first, because the lines below read nameColor, valueColor and dividerThickness
        // that Barber has just set.
        Barber.style(this, attrs, flipboard.app.R.styleable.MetricBar);
        setOrientation(HORIZONTAL);
        // Vertical inset that each separator keeps from the top and bottom edges in dispatchDraw.
        itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space_more);
        setColors(nameColor, valueColor);
        dividerPaint.setStrokeWidth(dividerThickness);
    }

    /**
     * 绑定 Metric 对象 给 Metric item view
     *
     * @param metric   metric 对象
     * @param onClick  点击回调
     */
    public void bindMetric(Metric metric, OnClickListener onClick) {
        boolean isClickable = clickableMetricTypes != null && clickableMetricTypes.contains(metric.type);
        MetricItemViewHolder holder = holders.get(metric.type);
        if (holder != null) {
            holder.setTexts(metric.displayName, metric.value);
            holder.setClickListener(onClick);
            // The selected flag only decides whether applyBackground sets itemBackgroundRes or
            // clears the background, so it must be set before applyBackground.
            holder.setSelected(isClickable);
            holder.applyBackground(itemBackgroundRes);
        } else {
            LinearLayout v = (LinearLayout) View.inflate(getContext(), R.layout.metric_bar_item, null);
            holder = new MetricItemViewHolder(metric, v);
            // Typefaces and text sizes are applied only when an item is created; later binds of
            // the same type leave them as they are.
            holder.setTypefaces(nameFont, valueFont);
            holder.setTextSizes(nameTextSize, valueTextSize);
            holder.setColors(nameColor, valueColor);
            holder.setTexts(metric.displayName, metric.value);
            holder.setClickListener(onClick);
            holder.setSelected(isClickable);
            holder.applyBackground(itemBackgroundRes);
            holders.put(metric.type, holder);
            addView(v);
        }
    }

    /**
     * 设置metric 对象的颜色
     *
     * @param nameColor  metric name 颜色
     * @param valueColor metric value 颜色
     */
    public void setColors(int nameColor, int valueColor) {
        this.nameColor = nameColor;
        this.valueColor = valueColor;
        dividerPaint.setColor(nameColor);
        // setColor also sets alpha from the color, so setAlpha must follow it; 90 of 255 dims the
        // lines relative to the name text.
        dividerPaint.setAlpha(90);
        for (MetricItemViewHolder holder : holders.values()) {
            holder.setColors(nameColor, valueColor);
        }
    }


    /**
     * 分写个自己绘制分隔线
     *
     * @param canvas 画布
     */
    @Override
    public void dispatchDraw(@NonNull Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super so lines lie over the children. The line runs at y 0, inset by
        // containerMargin on each side: width 1080 and margin 48 give x 48 to 1032.
        if (showTopDivider && getChildCount() != 0) {
            canvas.drawLine(containerMargin, 0f, getWidth() - containerMargin, 0f, dividerPaint);
        }
        if (showSeparators) {
            int childCount = getChildCount();
            // Stops one short of the last child so lines fall only between neighbors: three items
            // give two lines, at the right edges of the first two.
            for (int i = 0; i < childCount - 1; i++) {
                View v = getChildAt(i);
                canvas.drawLine(v.getRight(), itemSpace, v.getRight(), getMeasuredHeight() - itemSpace, dividerPaint);
            }
        }
    }

    /**
     * 设置 clickableMetricTypes
     *
     * @param types 可点击的 metric 类型
     */
    public void setClickableMetricTypes(List<String> types) {
        this.clickableMetricTypes = types;
        for (Map.Entry<String, MetricItemViewHolder> entry : holders.entrySet()) {
            // Null types leaves every item non-clickable, with its background cleared.
            boolean isClickable = types != null && types.contains(entry.getKey());
            MetricItemViewHolder holder = entry.getValue();
            holder.setSelected(isClickable);
            holder.applyBackground(itemBackgroundRes);
        }
    }

    public static class MetricItemViewHolder {
        public TextView nameTextView;

        public TextView valueTextView;

        public ViewGroup itemView;
        public boolean selected = false;

        public MetricItemViewHolder(Metric metric, ViewGroup itemView) {
            this.itemView = itemView;
            itemView.setTag(metric);
            ButterKnife.bind(this, itemView);
        }

        public void setTypefaces(String nameFont, String valueFont) {
            nameTextView.setTypeface(FlipboardManager.instance.getTypefaceByName(nameFont));
            valueTextView.setTypeface(FlipboardManager.instance.getTypefaceByName(valueFont));
        }

        public void applyBackground(int res) {
            if (selected) {
                itemView.setBackgroundResource(res);
            } else {
                itemView.setBackgroundResource(0);
            }
        }

        public void setTexts(CharSequence name, CharSequence value) {
            nameTextView.setText(name);
            valueTextView.setText(value);
        }

        public void setColors(int nameColor, int valueColor) {
            nameTextView.setTextColor(nameColor);
            valueTextView.setTextColor(valueColor);
        }

        public void setTextSizes(int nameTextSize, int valueTextSize) {
            nameTextView.setTextSize(nameTextSize);
            valueTextView.setTextSize(valueTextSize);
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setClickListener(OnClickListener clickListener) {
            itemView.setOnClickListener(clickListener);
        }
    }
}
