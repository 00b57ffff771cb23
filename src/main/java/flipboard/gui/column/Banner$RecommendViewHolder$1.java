package flipboard.gui.column;

import android.view.View;

import flipboard.model.Column;
import flipboard.util.ActivityUtil;

/**
 * Click on a recommended-magazine page opens its section with source "column", as the tab click
 * does.
 */
class Banner$RecommendViewHolder$1 implements View.OnClickListener {
    final Banner$RecommendViewHolder holder;
    final Banner banner;
    final Column.Item item;

    Banner$RecommendViewHolder$1(final Banner$RecommendViewHolder holder, final Banner banner, final Column.Item item) {
        this.holder = holder;
        this.banner = banner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The context comes through holder.banner; the banner field here is unused.
        ActivityUtil.INSTANCE.openOrCreateSection(this.holder.banner.getContext(), this.item.magazineSectionID, this.item.magazineTitle, null, null, "column");
    }
}
