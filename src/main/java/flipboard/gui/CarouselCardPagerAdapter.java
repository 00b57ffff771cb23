/*
 * Shows a list of ConfigSection entries as image cards in a ViewPager, one page per section.
 * instantiateItem reuses a view that destroyItem stored in the RecycleBin when there is one.
 * Otherwise it inflates and styles a new view and keeps its ViewHolder in the view's tag. It then
 * fills in the text, the gradient visibility and the image for the section at that position.
 * Tapping a card's image opens that section's page. Before that, the section is added to the user
 * as transient when the user has no section matching its remote id.
 */
package flipboard.gui;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.model.ConfigSection;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.RecycleBin;
import flipboard.util.ActivityUtil;
import flipboard.util.Load;

import java.util.List;

public class CarouselCardPagerAdapter extends PagerAdapter {
    public Context context;
    public List<ConfigSection> sections;
    public LayoutInflater inflater;
    /**
     * Recycled page views are all stored under the one key ViewHolder.class, since every page uses
     * the same layout.
     */
    public RecycleBin<Class> viewRecycler;

    public static class ViewHolder {
        public FLMediaView carouselCardImageView;
        public FLStaticTextView carouselCardTitleTextView;
        public FLStaticTextView carouselCardSubheadTextView;
        public View gradient;

        /**
         * Fills the four public fields from the given view through ButterKnife's generated binder.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public CarouselCardPagerAdapter(Context context, List<ConfigSection> sections) {
        this.context = context;
        this.sections = sections;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewRecycler = new RecycleBin<>(1, sections.size());
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are the views themselves, because instantiateItem returns the view it added.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // The view is kept for reuse by a later instantiateItem before it leaves the container.
        viewRecycler.addToBin(ViewHolder.class, view);
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View v;
        ViewHolder holder;
        // A recycled view already carries its ViewHolder in its tag, so only new views need
        // inflating and one-time styling.
        v = viewRecycler.removeFromBin(ViewHolder.class, View.class);
        if (v == null) {
            v = inflater.inflate(R.layout.content_drawer_brick_item, container, false);
            holder = new ViewHolder(v);
            holder.carouselCardSubheadTextView.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.carouselCardTitleTextView.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, 25);

            int brickPadding = context.getResources()
                    .getDimensionPixelSize(R.dimen.content_drawer_brick_padding_top);
            int textTopMargin = AndroidUtil.dpToPx(context, 8.0F);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.carouselCardTitleTextView
                    .getLayoutParams();
            // Insets the title horizontally by the brick padding and places it 8dp from the top.
            params.setMargins(brickPadding, textTopMargin, brickPadding, 0);
            holder.carouselCardTitleTextView.setLayoutParams(params);
            holder.carouselCardTitleTextView.setTypeface(
                    FlipboardManager.instance.serifBoldTypeface);

            holder.carouselCardImageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.carouselCardImageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

            // The holder goes in the tag so the recycled branch below can recover it without
            // binding again.
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        final ConfigSection configSection = sections.get(position);
        holder.carouselCardSubheadTextView.setText(configSection.subhead);
        holder.carouselCardTitleTextView.setText(configSection.getTitle());
        // The gradient shows when the brick shows an author or a title. For example, showAuthor
        // false with showTitle true still gives VISIBLE; only both false gives GONE.
        final int visibility = configSection.brick.showAuthor || configSection.brick.showTitle ? View.VISIBLE : View.GONE;
        AndroidUtil.setVisibility(holder.gradient, visibility);

        Load.with(context).load(configSection.brick.getImageURL()).applyDefaults().placeholder(R.drawable.light_gray_box)
                .into(holder.carouselCardImageView);

        holder.carouselCardImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                Tracker.onClick(view1);
                // The section is resolved at click time from the section captured for this page,
                // not from the view's tag.
                Section section = Section.getSection(configSection);
                String sectionId = section.getRemoteId();
                String frid = sectionId;

                // The section is added as transient only when the user has no section matching the
                // remote id, so a section already held is not added again.
                if (FlipboardManager.instance.getUser().findSectionWithAuthPrefix(sectionId) == null) {
                    FlipboardManager.instance.getUser().addTransientSection(section);
                }

                Intent intent = ActivityUtil.INSTANCE.createSectionPageIntent(context,
                        frid, "spotlight", 1);
                context.startActivity(intent);

            }
        });

        // The image view's tag holds the bound section, while the root view's tag holds the
        // holder.
        holder.carouselCardImageView.setTag(configSection);
        container.addView(v);
        return v;
    }
}
