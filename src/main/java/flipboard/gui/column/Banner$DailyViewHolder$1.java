package flipboard.gui.column;

import android.view.View;

import flipboard.activities.DailyImageActivity;
import flipboard.model.Column;

/**
 * Click on a daily-image page; opens the same screen as clicking its active tab.
 */
class Banner$DailyViewHolder$1 implements View.OnClickListener {
    final Banner$DailyViewHolder holder;
    final Banner banner;
    final Column.Item item;

    Banner$DailyViewHolder$1(final Banner$DailyViewHolder holder, final Banner banner, final Column.Item item) {
        this.holder = holder;
        this.banner = banner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The activity comes through holder.banner; the banner field stored here is not read.
        DailyImageActivity.start(this.holder.banner.activity, this.item.feedTitle, this.item.image, this.item.imageCount);
    }
}
