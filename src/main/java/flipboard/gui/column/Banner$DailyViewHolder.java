/*
 * Builds one page of the banner pager for a dailyImage column item. It inflates the page, binds
 * its views, and fills in the title, the image count and the image. A tap on the page opens the
 * daily image screen with the item's feed title, image and count.
 */
package flipboard.gui.column;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import flipboard.activities.DailyImageActivity;
import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.model.Column;
import flipboard.toolbox.Format;
import flipboard.util.Load;

/**
 * 每日一图的viewHolder
 */
class Banner$DailyViewHolder {
    FLMediaView image;
    FLTextView imageNum;
    FLTextView title;
    public final ViewGroup view;
    final Banner banner;

    Banner$DailyViewHolder(final Banner banner, final Column.Item item) {
        this.banner = banner;
        // Inflated with the pager as parent but not attached, so the page gets the pager's layout
        // params while the adapter decides when to add it.
        final ViewGroup v = (ViewGroup) LayoutInflater.from(banner.getContext()).inflate(R.layout.daily_layout, banner.viewPager, false);
        ButterKnife.bind(this, v);
        this.view = v;
        if (TextUtils.isEmpty(item.title)) {
            // INVISIBLE rather than GONE keeps the title's space, so the layout does not shift
            // when an item has no title.
            title.setVisibility(View.INVISIBLE);
        } else {
            title.setText(item.title);
        }
        imageNum.setText(Format.format(banner.getResources().getString(R.string.column_daily_image_num), item.imageCount));
        Load.with(banner.activity).load(item.image).placeholder(R.drawable.light_gray_box).into(image);

        view.setOnClickListener(new PageClickListener(this, banner, item));
    }

    static class PageClickListener implements View.OnClickListener {
        final Banner$DailyViewHolder holder;
        final Banner banner;
        final Column.Item item;

        PageClickListener(final Banner$DailyViewHolder holder, final Banner banner, final Column.Item item) {
            this.holder = holder;
            this.banner = banner;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            DailyImageActivity.start(this.holder.banner.activity, this.item.feedTitle, this.item.image, this.item.imageCount);
        }
    }
}
