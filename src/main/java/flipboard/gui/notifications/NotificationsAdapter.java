/*
 * Backs a ListView of notification rows built from NotificationItem. Each row's type picks one of
 * four layouts: a text header, a loading row, a shared-with-you row, or a feed-item row. The
 * feed-item row is filled through a cached view holder with the author avatar, text, relative
 * date, an optional reply bar and a thumbnail. Binding the loading row also asks the user's
 * notifications section to fetch more, so reaching the end of the list pages in further items.
 */
package flipboard.gui.notifications;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ActivityUtil;
import flipboard.util.ColorFilterUtil;
import flipboard.util.Load;
import flipboard.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

class NotificationsAdapter extends BaseAdapter {
    Context context;
    /**
     * Rows in display order; the count, item lookup and view type all read from it, and getItemAt
     * throws for a position outside it.
     */
    List<NotificationItem> items = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public NotificationsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public final NotificationItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        NotificationItem item = getItemAt(position);
        return item.type;
    }

    @Override
    public int getViewTypeCount() {
        // One view type for each NotificationItem type code from 0 to 3; ListView reuses a
        // convertView only for a row of the same type, which keeps the casts in getView valid.
        return 4 ;
    }

    @Override
    public boolean isEnabled(int position) {
        int itemViewType = getItemViewType(position);
        // Headers and the loading row cannot be selected or clicked.
        return itemViewType == NotificationItem.TYPE_FEED_ITEM || itemViewType == NotificationItem.TYPE_SHARED_WITH_YOU;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final NotificationItem item = getItemAt(position);
        NotificationsAdapter$ViewHolderNotification holder;
        if (item.type == NotificationItem.TYPE_TEXT_HEADER) {
            FLTextView textView;
            if (convertView == null) {
                textView = (FLTextView) LayoutInflater.from(context).inflate(R.layout.content_drawer_row_header, parent, false);
            } else {
                textView = (FLTextView) convertView;
            }
            textView.setText(item.text);
            convertView = textView;
        } else if (item.type == NotificationItem.TYPE_LOADING) {
            // Paging hook: each time the loading row is bound, the next batch is requested, but
            // only once the section already holds items.
            Section section = FlipboardManager.instance.user.getNotificationsSection();
            if (section.hasItems()) {
                section.fetchMore(true);
            }
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.content_drawer_row_loading, parent, false);
            }

        } else if(item.type == NotificationItem.TYPE_SHARED_WITH_YOU) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.notifications_shared_with_you_row, parent, false);
            }
        } else {
            final FeedItem feedItem = item.feedItem;
            if (convertView != null) {
                // A recycled feed-item row always carries the holder set below; resetting the
                // media view clears the previous row's image before a new one loads.
                holder = (NotificationsAdapter$ViewHolderNotification) convertView.getTag();
                holder.mediaView.reset();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.content_drawer_row_notification, parent, false);
                holder = new NotificationsAdapter$ViewHolderNotification();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.listview_author_avatar);
                holder.textView = (FLTextIntf) convertView.findViewById(R.id.notification_text);
                holder.dateView = (FLTextIntf) convertView.findViewById(R.id.date_text);
                holder.mediaView = (FLMediaView) convertView.findViewById(R.id.listview_item_image);
                holder.replyContainer = (LinearLayout) convertView.findViewById(R.id.reply_container);
                holder.replyTextView = (FLTextView)convertView.findViewById(R.id.reply_text);
                holder.replyImageView = (ImageView)convertView.findViewById(R.id.reply_image);

                convertView.setTag(holder);

            }
            // Comment notifications show a reply bar naming the author, with its icon tinted link
            // blue; all other rows hide the bar, because a recycled row may still be showing it.
            if(feedItem.notificationType.equals("comment")) {
                holder.replyContainer.setVisibility(View.VISIBLE);
                String replyText = String.format(context.getResources().getString(R.string.reply_notification), new Object[]{feedItem.authorDisplayName});
                holder.replyTextView.setText(replyText);
                ColorFilterUtil.setColorFilter(holder.replyImageView.getDrawable(), context.getResources().getColor(R.color.link_blue));
            } else {
                holder.replyContainer.setVisibility(View.GONE);
            }

            Load.with(context).circle().placeholder(R.drawable.avatar_default).load(feedItem.authorImage).into(holder.avatarView);

            holder.textView.setText(feedItem.text);

            // A fresh listener on each bind captures this row's item, so a recycled view never
            // opens the previous item.
            holder.replyContainer.setOnClickListener(new ReplyClickListener(this, feedItem));

            // Item dates are in seconds; the formatter gets milliseconds.
            String dateText = TimeUtil.formatRelativeTime(context, feedItem.dateCreated*1000L);
            holder.dateView.setText(dateText);

            String imageUrl = null;
            // Set photo thumbnail if available.
            if(feedItem.referredByItems!=null&&!feedItem.referredByItems.isEmpty()){
                holder.mediaView.setVisibility(View.VISIBLE);
                imageUrl = feedItem.referredByItems.get(0).getImageUrl();
            }
            if (imageUrl != null) {
                holder.mediaView.setVisibility(View.VISIBLE);
                Load.with(context).load(imageUrl).into(holder.mediaView);
            } else {
                holder.mediaView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Opens the social card for the notification's first referred item in the notifications
     * section. It casts the adapter's context to Activity and reads index 0, so the adapter needs
     * an Activity context and the item needs at least one referred item.
     */
    static class ReplyClickListener implements View.OnClickListener {
        final NotificationsAdapter adapter;
        final FeedItem item;

        ReplyClickListener(NotificationsAdapter notificationsAdapter, FeedItem feedItem) {
            this.adapter = notificationsAdapter;
            this.item = feedItem;
        }

        @Override
        public void onClick(View view) {
            ActivityUtil.openSocialCard((Activity) this.adapter.context, FlipboardManager.instance.user.getNotificationsSection(), this.item.referredByItems.get(0), "notification_list", true, this.item.getAuthorDisplayName());
        }
    }
}
