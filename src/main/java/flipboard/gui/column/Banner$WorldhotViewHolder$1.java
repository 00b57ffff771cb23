package flipboard.gui.column;

import android.view.View;

import flipboard.activities.WorldhotActivity;
import flipboard.model.Column;

/**
 * Click on a worldhot page opens WorldhotActivity with the item's title, image and dateline, like
 * the tab click.
 */
class Banner$WorldhotViewHolder$1 implements View.OnClickListener {
    final Banner$WorldhotViewHolder holder;
    final Banner banner;
    final Column.Item item;

    Banner$WorldhotViewHolder$1(final Banner$WorldhotViewHolder holder, final Banner banner, final Column.Item item) {
        this.holder = holder;
        this.banner = banner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The activity comes through holder.banner; the banner field here is not read.
        WorldhotActivity.start(this.holder.banner.activity, this.item.feedTitle, this.item.image, this.item.dateline);
    }
}
