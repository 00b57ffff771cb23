package flipboard.gui.notifications;

import android.app.Activity;
import android.view.View;

import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.util.ActivityUtil;

/**
 * Click handler for the reply link of a notification row.
 */
class NotificationsAdapter$1 implements View.OnClickListener {
            final NotificationsAdapter adapter;
            final FeedItem item;

            NotificationsAdapter$1(NotificationsAdapter notificationsAdapter, FeedItem feedItem) {
                this.adapter = notificationsAdapter;
                this.item = feedItem;
            }

            @Override
            public void onClick(View view) {
                // Uses the first referred item, so it needs referredByItems to be non-empty, and
                // the adapter's context to be an Activity.
                ActivityUtil.openSocialCard((Activity) this.adapter.context, FlipboardManager.instance.user.getNotificationsSection(), this.item.referredByItems.get(0), "notification_list", true, this.item.getAuthorDisplayName());
            }
        }
