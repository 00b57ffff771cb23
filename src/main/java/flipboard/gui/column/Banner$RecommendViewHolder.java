/*
 * Builds the banner page for a magazineRecommendation item. It inflates recommend_layout without
 * attaching it, binds its views, and fills in the magazine title, author line, description and
 * image. Tapping the page opens the magazine's section.
 */
package flipboard.gui.column;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.model.Column;
import flipboard.toolbox.Format;
import flipboard.util.ActivityUtil;
import flipboard.util.Load;

/**
 * 推荐杂志的viewHolder
 */
class Banner$RecommendViewHolder {
    FLMediaView image;
    FLTextView title;
    FLTextView subtitle;
    FLTextView text;
    public final ViewGroup view;
    final Banner banner;

    Banner$RecommendViewHolder(final Banner banner, final Column.Item item) {
        this.banner = banner;
        final ViewGroup v = (ViewGroup) LayoutInflater.from(banner.getContext()).inflate(R.layout.recommend_layout, banner.viewPager, false);
        ButterKnife.bind(this, v);
        this.view = v;
        if (TextUtils.isEmpty(item.magazineTitle)) {
            title.setVisibility(View.INVISIBLE);
        } else {
            title.setText(item.magazineTitle);
        }
        // Each text is set only when non-empty; otherwise the view turns INVISIBLE, so its space
        // stays and the other texts keep their positions.
        if (TextUtils.isEmpty(item.magazineAuthorDisplayName)) {
            subtitle.setVisibility(View.INVISIBLE);
        } else {
            // The author's display name is placed into the recommend_from_magazine string through
            // Format.format rather than shown on its own.
            subtitle.setText(Format.format(banner.getResources().getString(R.string.recommend_from_magazine), item.magazineAuthorDisplayName));
        }
        if (TextUtils.isEmpty(item.magazineDescription)) {
            text.setVisibility(View.INVISIBLE);
        } else {
            text.setText(item.magazineDescription);
        }
        Load.with(banner.activity).load(item.image).placeholder(R.drawable.light_gray_box).into(image);

        view.setOnClickListener(new PageClickListener(this, banner, item));
    }

    static class PageClickListener implements View.OnClickListener {
        final Banner$RecommendViewHolder holder;
        final Banner banner;
        final Column.Item item;

        PageClickListener(final Banner$RecommendViewHolder holder, final Banner banner, final Column.Item item) {
            this.holder = holder;
            this.banner = banner;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Opens the section by the item's magazineSectionID with its magazineTitle, passing
            // "column" as the final argument and null for the two middle ones.
            ActivityUtil.INSTANCE.openOrCreateSection(this.holder.banner.getContext(), this.item.magazineSectionID, this.item.magazineTitle, null, null, "column");
        }
    }
}
