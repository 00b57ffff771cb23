/*
 * Builds a drawer notification that shows a large downloaded picture with a title and text, and
 * opens FlipboardUrlHandler when tapped. createNotification wraps the intent from
 * createContentIntent in a PendingIntent, starts an asynchronous bitmap download, and builds the
 * notification once the bitmap arrives or the download fails. A failed or timed-out download
 * yields a null bitmap, so the notification falls back to a plain title and text. The builder step
 * runs only after the returned Observable is subscribed.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import flipboard.cn.R;
import flipboard.model.ActionURL;
import flipboard.service.FlipboardUrlHandler;
import flipboard.util.Load;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class BigPictureStyleNotification extends FLNotification {
    public final String text;
    public String title;
    public final String imageUrl;
    public final ActionURL actionUrl;
    /**
     * Server time in seconds; zero or a negative value means the current time is used instead.
     */
    public final long timestamp;
    public final Bundle usageBundle;
    public String pinnedItemId;

    public BigPictureStyleNotification(int notificationId, String title, String text,
                                       ActionURL actionUrl, String imageUrl, long timestamp,
                                       String pinnedItemId, Bundle usageBundle) {
        super(notificationId);
        this.title = title;
        this.text = text;
        this.actionUrl = actionUrl;
        this.imageUrl = imageUrl;
        this.timestamp = timestamp;
        this.pinnedItemId = pinnedItemId;
        this.usageBundle = usageBundle;
    }

    @Override
    public Intent createContentIntent(Context context) {
        // The extras carry the usage data, the notification id and the pinned item id; the action
        // URL is added only when one is present.
        Intent resultIntent = new Intent(context, FlipboardUrlHandler.class);
        resultIntent.putExtra("extra_notification_usage", usageBundle);
        resultIntent.putExtra("extra_notification_id", getNotificationId());
        resultIntent.putExtra("extra_pinned_item_id", pinnedItemId);
        if (actionUrl != null) {
            resultIntent.putExtra("extra_action_url", actionUrl);
        }

        return resultIntent;
    }

    @Override
    public Observable<Notification> createNotification(final Context context) {
        // The request code is the notification id, so each id gets its own PendingIntent, and
        // FLAG_CANCEL_CURRENT replaces any earlier one with the same id so its extras stay
        // current.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                getNotificationId(),
                createContentIntent(context),
                PendingIntent.FLAG_CANCEL_CURRENT);

        final NotificationCompat.Builder b = NotificationSupport.instance.prepareBuilder(new NotificationCompat.Builder(context));

        // The picture is fetched at 768x380 with a 30-second limit, and any error becomes a null
        // bitmap, so the map step still runs and a notification is still produced.
        return (Load.with(context).load(imageUrl)
                .fetchBitmap(768, 380)
                .timeout(30, TimeUnit.SECONDS)
                .onErrorReturn(FLNotification.emptyBitmapOnError))
                .map(new Func1<Bitmap, Notification>() {
                    @Override
                    public Notification call(@Nullable Bitmap bitmap) {
                        b.setContentIntent(resultPendingIntent);
                        b.setSmallIcon(R.drawable.flipboard_status_bar);
                        b.setColor(context.getResources().getColor(R.color.brand_red));
                        long timeMillis;
                        if (timestamp > 0) {
                            // Example: 1500000000 seconds becomes 1500000000000 milliseconds.
                            timeMillis = timestamp * 1000; // convert from seconds to millis
                        } else {
                            timeMillis = System.currentTimeMillis();
                        }
                        b.setWhen(timeMillis);
                        b.setContentTitle(title);
                        b.setContentText(text);

                        // Without a bitmap no style is applied, which leaves a standard text
                        // notification.
                        if (bitmap != null) {
                            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(b);
                            style.bigPicture(bitmap);
                            style.setSummaryText(text);
                        }
                        b.setTicker(text);

                        Notification notification = b.build();
                        // Auto-cancel removes the notification from the drawer once it is tapped.
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;

                        return notification;
                    }
                });
    }

}
