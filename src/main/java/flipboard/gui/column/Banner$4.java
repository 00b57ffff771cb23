package flipboard.gui.column;

import android.view.View;

import flipboard.activities.DailyImageActivity;
import flipboard.activities.WorldhotActivity;
import flipboard.model.Column;
import flipboard.util.ActivityUtil;

class Banner$4 implements View.OnClickListener {
    final Banner banner;
    final int position;

    Banner$4(final Banner banner, final int position) {
        this.banner = banner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Pager positions are virtual, so they are reduced to the real tab slot.
        final int currentPosition = this.banner.viewPager.getCurrentItem() % this.banner.pageCount;
        if(currentPosition != this.position) {
            //点击非当前tab时，滑动到相邻的页面
            this.banner.indicatorPinned = true;
            // The forward cases assume at most three tabs in a cycle; any other pair moves back
            // one page. Only an adjacent page is ever reached.
            if(currentPosition == 0 && this.position == 1 || currentPosition == 1 && this.position == 2 || currentPosition == 2 && this.position == 0) {
                this.banner.viewPager.setCurrentItem(this.banner.viewPager.getCurrentItem() + 1);
            } else {
                this.banner.viewPager.setCurrentItem(this.banner.viewPager.getCurrentItem() - 1);
            }

            this.banner.startAutoScroll();
        } else {
            // Clicking the current tab opens that item, found by slot index, since tab order
            // equals item order.
            final Column.Item item = this.banner.column.items.get(currentPosition);
            if(currentPosition == this.banner.column.getItemIndex("dailyImage")) {
                DailyImageActivity.start(this.banner.activity, item.feedTitle, item.image, item.imageCount);
            } else if(currentPosition == this.banner.column.getItemIndex("worldHot")) {
                WorldhotActivity.start(this.banner.activity, item.feedTitle, item.image, item.dateline);
            } else if(currentPosition == this.banner.column.getItemIndex("magazineRecommendation")) {
                ActivityUtil.INSTANCE.openOrCreateSection(this.banner.getContext(), item.magazineSectionID, item.magazineTitle, null, null, "column");
            }
        }

    }
}
