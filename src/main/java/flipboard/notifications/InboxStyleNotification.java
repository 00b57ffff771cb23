/*
 * Builds a notification for a batch of messages and delivers it as an Observable. The content
 * intent opens FlipboardUrlHandler with the usage bundle, the notification id and, if present, the
 * action URL. createNotification prepares the pending intent and builder at once. It then loads
 * the optional image and, for the one bitmap emitted (or null), fills in the builder and builds
 * the notification inside map. Nothing is built until the caller subscribes.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import flipboard.cn.R;
import flipboard.model.ActionURL;
import flipboard.service.FlipboardUrlHandler;
import flipboard.util.Load;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

/**
 * Notification for a group of messages: one line per message when expanded, the first line when
 * collapsed, and the actor's image, if any, as the large icon.
 */
public class InboxStyleNotification extends FLNotification {
    public final ActionURL actionUrl;
    public final String imageUrl;
    public final String title;
    public final String[] contentTexts;
    public final Bundle usageBundle;

    public InboxStyleNotification(int notificationId, ActionURL actionUrl, String imageUrl, String title,
                                  String[] contentTexts, Bundle usageBundle) {
        super(notificationId);
        this.actionUrl = actionUrl;
        this.imageUrl = imageUrl;
        this.title = title;
        this.contentTexts = contentTexts;
        this.usageBundle = usageBundle;
    }

    public InboxStyleNotification(int notificationId, ActionURL actionUrl, String title,
                                  String[] contentTexts, Bundle usageBundle) {
        // Variant without an image; createNotification then skips the image load entirely.
        this(notificationId, actionUrl, null, title, contentTexts, usageBundle);
    }

    /**
     * Same extras as the other notifications, so the handler opens the group's link.
     */
    @Override
    public Intent createContentIntent(Context context) {
        Intent resultIntent = new Intent(context, FlipboardUrlHandler.class);
        resultIntent.putExtra("extra_notification_usage", usageBundle);
        resultIntent.putExtra("extra_notification_id", getNotificationId());
        if (actionUrl != null) {
            // Left out when null, so the handler sees no action URL extra at all rather than a
            // null value.
            resultIntent.putExtra("extra_action_url", actionUrl);
        }
        return resultIntent;
    }

    @Override
    public Observable<Notification> createNotification(final Context context) {
        // The request code is the notification id, so each id gets its own PendingIntent;
        // FLAG_CANCEL_CURRENT replaces an earlier one for the same id, so the extras are the new
        // ones.
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                getNotificationId(),
                createContentIntent(context),
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Runs on the calling thread before subscription; on Android O and later this may create
        // the notification channel.
        final NotificationCompat.Builder b = NotificationSupport.instance.prepareBuilder(new NotificationCompat.Builder(context));

        Observable<Bitmap> imageSource;
        if (imageUrl != null) {
            // Fetched as a 300 x 300 centre-cropped bitmap; after 30 s or on any error the stream
            // goes on with FLNotification.emptyBitmapOnError's value instead of failing.
            imageSource = Load.with(context).load(imageUrl).centerCrop()
                    .fetchBitmap(300, 300)
                    .timeout(30, TimeUnit.SECONDS)
                    .onErrorReturn(FLNotification.emptyBitmapOnError);
        } else {
            // Emits a single null so map still runs once and the notification is built with no
            // large icon.
            imageSource = Observable.just(null);
        }

        return imageSource
                .map(new Func1<Bitmap, Notification>() {
                    @Override
                    public Notification call(Bitmap bitmap) {
                        b.setContentIntent(resultPendingIntent);
                        b.setSmallIcon(R.drawable.flipboard_status_bar);
                        b.setColor(context.getResources().getColor(R.color.brand_red));
                        b.setLargeIcon(bitmap);
                        b.setContentTitle(title);
                        // The collapsed view and the ticker show only the first message; a null or
                        // empty array leaves both null.
                        String firstLine = contentTexts != null && contentTexts.length > 0 ? contentTexts[0] : null;
                        b.setContentText(firstLine);
                        b.setTicker(firstLine);

                        // Constructing the style with the builder attaches it to that builder, so
                        // b.build() below produces the expanded list of lines.
                        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle(b);
                        style.setBigContentTitle(title);
                        if (contentTexts != null) {
                            for (String line : contentTexts) {
                                style.addLine(line);
                            }
                        }

                        Notification notification = b.build();
                        // Auto-cancel removes the notification once the user taps it.
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        return notification;
                    }
                });
    }
}
