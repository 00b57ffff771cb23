/*
 * Feeds a mixed search result list holding article, partner and topic sections, each with its own
 * header row. Items are added or cleared only on the UI thread, and every change is followed by
 * notifyDataSetChanged. getItemViewType takes each item's own type, and getView switches on it,
 * inflating or reusing a layout and filling it from the matching part of the item. Article and
 * partner rows keep their child views in tagged holders, while topic rows get a fresh topic
 * adapter on each bind.
 */
package flipboard.gui;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import flipboard.cn.R;
import flipboard.model.FlTagHandler;
import flipboard.model.MixedSearchItem;
import flipboard.model.SearchResultItem;
import flipboard.model.SearchSection;
import flipboard.toolbox.AndroidUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Load;
import flipboard.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends BaseAdapter implements Filterable {

    public Context context;
    public LayoutInflater inflater;
    /**
     * Pixel size requested for both width and height when picking an article image URL.
     */
    public final int imageSize;
    public final List<MixedSearchItem> items = new ArrayList<>();

    public SearchListAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageSize = context.getResources().getDimensionPixelSize(R.dimen.search_image_size);
    }

    public void addItems(List<MixedSearchItem> items) {
        // Fails off the UI thread so the list never changes while the list view reads it.
        FlipboardUtil.assertUiThread("SearchListAdapter:addAll_items");
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        FlipboardUtil.assertUiThread("SearchListAdapter:clear");
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Declares ten types, while getView handles types 0 to 5 and returns null for the rest.
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions get -1, the platform value for a row that is not recycled.
        if (position >= items.size() || items.isEmpty()) return -1;
        return items.get(position).getType();
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // Guards against positions beyond the list, such as a stale index after clearItems.
        if (position >= items.size() || items.isEmpty()) return convertView;

        MixedSearchItem item = items.get(position);
        int type = getItemViewType(position);
        // Types: 0 article header, 1 article row, 2 partner header, 3 partner row, 4 topic header,
        // 5 topic flow.
        switch (type) {
            case 0:
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.search_header, null);
                }
                ((TextView) convertView.findViewById(R.id.header_title)).setText("相关文章");
                break;
            case 1:
                SearchResultItem articleItem = item.getArticleItem();
                ViewHolderArticle viewHolderArticle;
                if (convertView != null) {
                    // A recycled view arrives only for the same type, so its tag is an article
                    // holder.
                    viewHolderArticle = (ViewHolderArticle) convertView.getTag();
                } else {
                    convertView = inflater.inflate(R.layout.content_drawer_row_search_result, parent, false);
                    viewHolderArticle = new ViewHolderArticle();
                    convertView.setTag(viewHolderArticle);
                    viewHolderArticle.title = (TextView) convertView.findViewById(R.id.title);
                    viewHolderArticle.sourceAndTime = (TextView) convertView.findViewById(R.id.source_and_time);
                    viewHolderArticle.image = (ImageView) convertView.findViewById(R.id.iv_article_img);
                }

                if (viewHolderArticle.title != null) {
                    // Prefixing a custom tag gives FlTagHandler an unknown tag to handle before
                    // the title, and it receives the brand red color.
                    viewHolderArticle.title.setText(Html.fromHtml("<inject/>" + articleItem.title, null, new FlTagHandler(inflater.getContext().getResources().getColor(R.color.brand_red))));
                }

                // The image is shown or hidden on every bind, because a recycled row may still
                // show the state of an earlier item.
                if (articleItem.image != null) {
                    AndroidUtil.setVisibility(viewHolderArticle.image, View.VISIBLE);
                    Load.Loader loader = Load.with(inflater.getContext()).placeholder(R.drawable.light_gray_box);
                    loader.load(articleItem.image.getBestFitUrl(imageSize, imageSize)).into(viewHolderArticle.image);
                } else {
                    AndroidUtil.setVisibility(viewHolderArticle.image, View.GONE);
                }
                if (viewHolderArticle.sourceAndTime != null) {
                    // The row text combines the publisher name and a relative date from the item's
                    // creation time.
                    viewHolderArticle.sourceAndTime.setText(String.format(inflater.getContext().getString(R.string.search_article_item_source_time_format), articleItem.publisherName, TimeUtil.formatRelativeDate(articleItem.dateCreated)));
                }
                break;
            case 2:
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.search_header, null);
                }
                ((TextView) convertView.findViewById(R.id.header_title)).setText("合作伙伴");
                break;
            case 3:
                SearchSection partner = item.getPartnerItem();
                ViewHolderPartner partnerViewHolder;

                if (convertView != null) {
                    partnerViewHolder = (ViewHolderPartner) convertView.getTag();
                } else {
                    // Inflated without a parent, so the root's layout params come from the list
                    // when the row is added.
                    convertView = View.inflate(context, R.layout.mixed_search_result_partner_item, null);
                    partnerViewHolder = new ViewHolderPartner();
                    partnerViewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    partnerViewHolder.title = (TextView) convertView.findViewById(R.id.title);
                    partnerViewHolder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                    convertView.setTag(partnerViewHolder);
                }
                Load.with(context).load(partner.getImageURL()).asIcon().into(partnerViewHolder.icon);
                partnerViewHolder.title.setText(partner.getTitle());
                partnerViewHolder.subtitle.setText(partner.getDescription());
                break;
            case 4:
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.search_topic_header, null);
                }

                ((TextView) convertView.findViewById(R.id.header_title)).setText("相关主题");
                break;
            case 5:
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.topic_flow, null);
                }
                // A new topic adapter is created on each bind, and it is attached only when the
                // inflated root is a FlowLayout.
                SearchTopicAdapter topicAdapter = new SearchTopicAdapter();
                topicAdapter.setData(item.getTopicItems());
                if (convertView instanceof FlowLayout) {
                    ((FlowLayout) convertView).setAdapter(topicAdapter);
                }
                break;
            default:
                // Unknown types yield no view at all.
                return null;
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    public static class ViewHolderArticle {
        public TextView title;
        public TextView sourceAndTime;
        public ImageView image;

        /**
         * Private constructor, so holders are created only inside this adapter.
         */
        private ViewHolderArticle() {}
    }

    public static class ViewHolderPartner {
        /**
         * Partner row children, looked up once when the row is inflated.
         */
        public ImageView icon;
        public TextView title;
        public TextView subtitle;

        private ViewHolderPartner() {}
    }
}
