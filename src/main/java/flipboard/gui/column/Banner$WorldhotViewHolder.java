/*
 * Builds the banner page for a worldHot item. It inflates worldhot_layout without attaching it to
 * the pager, binds its views, and shows the title, dateline, joined coverlines and image. A tap
 * opens the worldhot screen with the feed title, image and dateline.
 */
package flipboard.gui.column;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import flipboard.activities.WorldhotActivity;
import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.model.Column;
import flipboard.util.Load;

/**
 * worldhot页面的viewHolder
 */
class Banner$WorldhotViewHolder {
    FLMediaView image;
    FLTextView title;
    FLTextView dateline;
    FLTextView coverlines;
    public final ViewGroup view;
    final Banner banner;

    Banner$WorldhotViewHolder(final Banner banner, final Column.Item item) {
        this.banner = banner;
        final ViewGroup v = (ViewGroup) LayoutInflater.from(banner.getContext()).inflate(R.layout.worldhot_layout, banner.viewPager, false);
        ButterKnife.bind(this, v);
        this.view = v;
        if (TextUtils.isEmpty(item.title)) {
            title.setVisibility(View.INVISIBLE);
        } else {
            title.setText(item.title);
        }
        if (TextUtils.isEmpty(item.dateline)) {
            dateline.setVisibility(View.INVISIBLE);
        } else {
            dateline.setText(item.dateline);
        }
        // item.coverlines must not be null, since its length is read directly; an empty array
        // hides the view while keeping its space.
        if (item.coverlines.length == 0) {
            coverlines.setVisibility(View.INVISIBLE);
        } else {
            // A newline is appended after each line and the last one is then dropped, so {"A",
            // "B"} becomes "A\nB" and shows as two lines.
            StringBuilder sb = new StringBuilder();
            for (String line : item.coverlines) {
                sb.append(line);
                sb.append("\n");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            coverlines.setText(sb);
        }

        // The gray box placeholder shows until Load delivers the item's image into the media view.
        Load.with(banner.activity).load(item.image).placeholder(R.drawable.light_gray_box).into(image);
        view.setOnClickListener(new PageClickListener(this, banner, item));
    }

    static class PageClickListener implements View.OnClickListener {
        final Banner$WorldhotViewHolder holder;
        final Banner banner;
        final Column.Item item;

        PageClickListener(final Banner$WorldhotViewHolder holder, final Banner banner, final Column.Item item) {
            this.holder = holder;
            this.banner = banner;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            WorldhotActivity.start(this.holder.banner.activity, this.item.feedTitle, this.item.image, this.item.dateline);
        }
    }
}
