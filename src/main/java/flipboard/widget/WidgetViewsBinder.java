/*
 * Fills a widget's item views for one feed item once its image and avatar bitmaps are known: the
 * share button, title, author and referrer lines, images, and the click targets for the item, the
 * logo and both chevrons. It runs as a map step after WidgetItemLoader. It returns the widget
 * item, so the following step in UpdateService pushes the views. Layout choices depend on the size
 * bucket from FlipboardWidget.getWidgetSize.
 */
package flipboard.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import flipboard.activities.LaunchActivity;
import flipboard.activities.ShareActivity;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.HttpUtil;
import flipboard.util.ActivityUtil;
import flipboard.util.share.SocialHelper;

import rx.functions.Func1;

class WidgetViewsBinder implements Func1 {
    final int appWidgetId;
    final FeedItem item;
    final FeedItem referrerItem;
    final Context context;
    final RemoteViews views;
    final FlipboardWidgetManager.WidgetItem widgetItem;
    final Section section;
    final FlipboardWidget widget;
    final AppWidgetManager manager;

    WidgetViewsBinder(FlipboardWidget widget, AppWidgetManager manager, int appWidgetId, Context context, FeedItem item, Section section, RemoteViews views, FeedItem referrerItem, FlipboardWidgetManager.WidgetItem widgetItem) {
        this.widget = widget;
        this.manager = manager;
        this.appWidgetId = appWidgetId;
        this.context = context;
        this.item = item;
        this.section = section;
        this.views = views;
        this.referrerItem = referrerItem;
        this.widgetItem = widgetItem;
    }

    /**
     * The input is the two-element array from the loader, image first and avatar second, and
     * either entry can be null.
     */
    @Override
    public Object call(Object o) {

        Bitmap[] results = (Bitmap[]) o;
        Bitmap image = results[0];
        Bitmap avatar = results[1];

        // Small widgets leave the share button untouched. Larger ones show it only when the user
        // has at least one magazine and sharing is possible. It then points at ShareActivity with
        // the item's source URL, the section id when a section is known, and the item's section
        // and partner ids.
        if (FlipboardWidget.getWidgetSize(manager, appWidgetId) != FlipboardWidget.FLWidgetSize.Small) {
            User user = FlipboardManager.instance.user;
            if (user.getMagazines() != null && !user.getMagazines().isEmpty() && SocialHelper.canShare()) {
                Intent shareIntent = new Intent(context, ShareActivity.class);
                shareIntent.putExtra(Intent.EXTRA_TEXT, item.getSourceURL());
                if (section != null) {
                    shareIntent.putExtra("extra_section_id", section.getSectionId());
                }
                shareIntent.putExtra("flipboard.extra.navigating.from", "widget");
                shareIntent.putExtra("flipboard.extra.magazine.share.item.section.id", item.sectionID);
                shareIntent.putExtra("flipboard.extra.magazine.share.item.partner.id", item.partnerID);
                views.setViewVisibility(R.id.flipit, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.flipit, PendingIntent.getActivity(context, 0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            } else {
                views.setViewVisibility(R.id.flipit, View.GONE);
            }
        }
        views.setTextViewText(R.id.title, item.title == null ? "" : item.title);

        FlipboardWidget.FLWidgetSize widgetSize = FlipboardWidget.getWidgetSize(manager, appWidgetId);
        // On Large widgets the list shows up to four authors from the section's items, which needs
        // a non-null section.
        if (widgetSize == FlipboardWidget.FLWidgetSize.Large) {
            views.setTextViewText(R.id.list, FlipboardWidget.getAuthorsSummary(section, context));
        }

        String widgetType;
        if (widgetSize == FlipboardWidget.FLWidgetSize.Small) {
            widgetType = "small";
        }
        else if (widgetSize == FlipboardWidget.FLWidgetSize.Large) {
            widgetType = "large";
        }
        else {
            widgetType = "medium";
        }

        // With an image, the logo, both chevrons and the picture are set, and the logo opens
        // LaunchActivity. Without one, the picture becomes the dark gray color resource and this
        // method gives the logo no click target.
        if (image != null) {
            int iconId;
            if (widgetSize == FlipboardWidget.FLWidgetSize.Small) {
                iconId = R.drawable.widget_logo_small_selector;
            }
            else {
                iconId = R.drawable.widget_logo_selector;
            }
            views.setImageViewResource(R.id.logo, iconId);
            views.setImageViewResource(R.id.widget_chevron_next, R.drawable.widget_chevron_selector);
            views.setImageViewResource(R.id.widget_chevron_previous, R.drawable.widget_chevron_previous_selector);
            views.setImageViewBitmap(R.id.image, image);

            Intent intent = LaunchActivity.createIntent(context);
            intent.setAction("launch" + System.currentTimeMillis());
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
            intent.putExtra("launch_from", "widget");
            intent.putExtra(FlipboardWidget.extraWidgetType, widgetType);
            intent.putExtra(FlipboardWidget.extraWidgetTapType, "logo");
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (FlipboardApplication.instance.firstLaunch) {
                intent.putExtra("extra_start_page_index", 1);
            }

            views.setOnClickPendingIntent(R.id.logo, PendingIntent.getActivity(context, 0 , intent, 0));

            // The logo hint follows the show_widget_logo_hint preference, which defaults to shown.
            // It is only changed when the remote config enables the hint.
            if (FlipboardManager.instance.getConfig().WidgetLogoHintEnabled) {
                boolean firstTime = FlipboardManager.instance.prefs.getBoolean("show_widget_logo_hint", true);
                int hintVisible = firstTime ? View.VISIBLE : View.GONE;
                views.setViewVisibility(R.id.logo_hint, hintVisible);
            }
        } else {
            FlipboardWidget.log.infof("image not found: %s", image);

            int iconId;
            if (widgetSize == FlipboardWidget.FLWidgetSize.Small) {
                iconId = R.drawable.widget_logo_small_selector;
            }
            else {
                iconId = R.drawable.widget_logo_selector;
            }
            views.setImageViewResource(R.id.logo, iconId);
            views.setImageViewResource(R.id.image, R.color.gray_dark);
        }

        if (avatar != null) {
            views.setImageViewBitmap(R.id.avatar, avatar);
        } else {
            views.setImageViewResource(R.id.avatar, R.drawable.icon_profile_down);
        }

        if (item.authorDisplayName != null) {
            StringBuilder buffer = new StringBuilder();
            buffer.append(item.authorDisplayName);
            if (item.sourceURL != null) {
                buffer.append(", ");
                String host = HttpUtil.getHost(item.sourceURL);
                if (host.startsWith("www.")) {
                    host = host.substring(4);
                }
                buffer.append(host);
            }
            views.setTextViewText(R.id.author, buffer.toString());
            // The referrer line is a shared-by phrase using the referrer's display name, or else
            // its username, followed by the creation date. dateCreated is in seconds, so it is
            // multiplied by 1000 for formatDate. Example: a referrer with neither name gives just
            // the date, with no leading comma.
            if (referrerItem != null) {
                buffer = new StringBuilder();
                if (referrerItem.authorDisplayName != null) {
                    buffer.append(Format.format(context.getString(R.string.shared_by_format), referrerItem.authorDisplayName));
                }
                else if (referrerItem.authorUsername != null) {
                    buffer.append(Format.format(context.getString(R.string.shared_by_format), referrerItem.authorUsername));
                }
                if (buffer.length() > 0) {
                    buffer.append(", ");
                }
                buffer.append(FlipboardWidget.formatDate(referrerItem.dateCreated * 1000L));
                views.setTextViewText(R.id.referrer, buffer.toString());
            }
            else {
                views.setTextViewText(R.id.referrer, FlipboardWidget.formatDate(item.dateCreated * 1000L));
            }
        } else if (referrerItem != null) {
            // Without an item author, the referrer fills both lines: its name and date go in the
            // referrer line, and its text goes in the author line. When the item title equals that
            // text, the title is blanked and shown in the author line instead, so it appears once.
            StringBuilder buffer = new StringBuilder();
            if (referrerItem.authorDisplayName != null) {
                buffer.append(referrerItem.authorDisplayName);
            } else if (referrerItem.authorUsername != null) {
                buffer.append(referrerItem.authorUsername);
            }
            if (buffer.length() > 0) {
                buffer.append(", ");
            }
            buffer.append(FlipboardWidget.formatDate(referrerItem.dateCreated * 1000L));
            views.setTextViewText(R.id.referrer, buffer.toString());
            if (item.title != null && item.title.equals(referrerItem.text)) {
                widget.hasItems();
                views.setTextViewText(R.id.title, "");
                views.setTextViewText(R.id.author, item.title);
            } else {
                if (referrerItem.text != null) {
                    views.setTextViewText(R.id.author, referrerItem.text);
                }
                else {
                    views.setTextViewText(R.id.author, "");
                }
            }
        }
        else {
            views.setTextViewText(R.id.author, "");
        }

        // section may be null here, as in the share branch above, so no section id is passed then.
        Intent intent = ActivityUtil.INSTANCE.createItemIntent(context, item.id, section != null ? section.getSectionId() : null,
                false, false, "widget");
        // The timestamped action keeps this pending intent distinct from earlier ones, and
        // FLAG_CANCEL_CURRENT replaces any match. A tap on the widget body therefore opens the
        // item bound now, with tap type main.
        intent.setAction("launch" + System.currentTimeMillis());
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        intent.putExtra("extra_opened_from_widget", true);
        intent.putExtra(FlipboardWidget.extraWidgetType, widgetType);
        intent.putExtra(FlipboardWidget.extraWidgetTapType, "main");
        views.setOnClickPendingIntent(R.id.widget, PendingIntent
                .getActivity(context, 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT));

        // The chevrons broadcast to the widget's own class with actions that
        // FlipboardWidget.onReceive turns into an update with item_selection 1 or 2, and
        // EXTRA_APPWIDGET_IDS names the widget to step. The widget id as request code keeps
        // widgets apart, while the different actions keep previous and next apart.
        Intent previousItemIntent = new Intent(context, widget.getClass());
        previousItemIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        previousItemIntent.setAction("action_previous_item");
        views.setOnClickPendingIntent(R.id.widget_chevron_previous, PendingIntent
                .getBroadcast(context, appWidgetId, previousItemIntent, PendingIntent.FLAG_ONE_SHOT));

        Intent nextItemIntent = new Intent(context, widget.getClass());
        nextItemIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        nextItemIntent.setAction("action_next_item");
        views.setOnClickPendingIntent(R.id.widget_chevron_next, PendingIntent
                .getBroadcast(context, appWidgetId, nextItemIntent, PendingIntent.FLAG_ONE_SHOT));

        // The returned item is what the following map in UpdateService receives before it pushes
        // the filled views.
        return widgetItem;
    }
}
