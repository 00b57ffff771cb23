/*
 * Feeds a list with recent searches and trending searches, each section starting with a header
 * item. getItemViewType sorts every item into one of four row kinds, and getView inflates or
 * reuses a layout per kind, keeping its views in a tagged holder. The clear link on the recent
 * header removes the recent section from the shared items list and empties the stored suggestions.
 * A tap on any other row passes its text to the listener, logging a usage event first for trending
 * rows.
 */
package flipboard.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.model.RecentTrendingSearchItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;

import java.util.List;

import rx.functions.Action1;

public class RecentTrendingSearchAdapter extends BaseAdapter {

    /**
     * Held by reference, so the clear action below also shortens the caller's list.
     */
    public List<RecentTrendingSearchItem> items;
    public final Context context;
    public Action1<String> clickListener;

    public RecentTrendingSearchAdapter(Context context, List<RecentTrendingSearchItem> items, Action1<String> listener) {
        this.clickListener = listener;
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Mapping: a header whose text equals the recent_searches string is 0, any other header is
        // 1, a recent entry is 3, and every other entry is 2.
        RecentTrendingSearchItem item = items.get(position);
        if (item.isHeaderTitle) {
            if (item.itemText.equals(context.getResources().getString(R.string.recent_searches))) {
                return 0;
            } else {
                return 1;
            }
        } else {
            if (item.type == RecentTrendingSearchItem.TYPE_RECENT) {
                return 3;
            } else {
                return 2;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must cover types 0 to 3 returned above so recycled views are kept apart per kind.
        return 4;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            RecentSearchViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (RecentSearchViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.recent_search_header, parent, false);
                viewHolder = new RecentSearchViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            // Set again on every getView, so a reused header view always carries a listener bound
            // to this adapter's list.
            viewHolder.clearRecentSearch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Drops items from the front until the list is empty or starts with the
                    // trending header; for example [recent header, r1, r2, trending header, t1]
                    // loses three items and leaves [trending header, t1].
                    while(true) {
                        if (!items.isEmpty() && !(items.get(0).isHeaderTitle && items.get(0).itemText.equals(context.getResources().getString(R.string.trending_searches)))) {
                            items.remove(0);
                        } else {
                            break;
                        }
                    }
                    notifyDataSetChanged();
                    // Clearing the saved string keeps the removed recent searches from coming back
                    // when suggestions are next read.
                    FlipboardManager.instance.settingsPrefs.edit().putString("recent_search_suggestions", "").apply();
                }
            });

        } else if (getItemViewType(position) == 1) {
            // The trending header has no per-item content, so a recycled view is returned
            // unchanged.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.trending_search_header, parent, false);
            }
        } else {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                // Type 2 rows use the trending item layout and type 3 rows the recent search
                // layout.
                int rid = getItemViewType(position) == 2 ? R.layout.recent_trending_item : R.layout.recent_search_item;
                convertView = LayoutInflater.from(context).inflate(rid, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            // Captured as final so the click listener sends the text of the row as it was when
            // bound.
            final String text = items.get(position).itemText;
            viewHolder.itemTitle.setText(text);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Only trending rows emit the trend usage event; recent rows go straight to
                    // the listener.
                    if (getItemViewType(position) == 2) {
                        UsageEvent.create(UsageEvent.EventAction.trend, UsageEvent.EventCategory.search)
                                .set("key", text)
                                .submit();
                    }

                    clickListener.call(text);
                }
            });
        }

        return convertView;
    }

    public static class RecentSearchViewHolder {
        public FLTextView clearRecentSearch;

        /**
         * The generated binder fills clearRecentSearch from the header layout.
         */
        public RecentSearchViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public static class ViewHolder {
        public FLTextView itemTitle;
        /**
         * Keeps the row root so getView can attach the click listener to the whole row.
         */
        public View itemView;
        public ViewHolder(View view) {
            itemView = view;
            ButterKnife.bind(this, view);
        }
    }
}
