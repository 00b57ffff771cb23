/*
 * Builds a drawer notification that shows expanded long text with an optional square thumbnail as
 * its large icon, and opens FlipboardUrlHandler when tapped. createContentIntent packs the extras,
 * and createNotification wraps them in a PendingIntent and maps an image Observable into the
 * finished notification. When there is no image URL, or the download fails or takes longer than 30
 * seconds, the bitmap is null and no large icon is shown. The builder step runs only once the
 * returned Observable is subscribed.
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

public class BigTextStyleNotification extends FLNotification {
    /**
     * Seconds since the epoch; zero or less falls back to the current time when the notification
     * is built.
     */
    public final long timestamp;
    public final String text;
    public String title;
    public final String imageUrl;
    public final ActionURL actionUrl;
    public final Bundle usageBundle;
    public String pinnedItemId;

    public BigTextStyleNotification(int notificationId, String title, String text,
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
        // The action URL extra is added only when present; the usage bundle, id and pinned item id
        // are always put, even if null.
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
        // Using the notification id as request code keeps PendingIntents for different ids apart,
        // and FLAG_CANCEL_CURRENT swaps in fresh extras for a repeated id.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                getNotificationId(),
                createContentIntent(context),
                PendingIntent.FLAG_CANCEL_CURRENT);

        final NotificationCompat.Builder b = NotificationSupport.instance.prepareBuilder(new NotificationCompat.Builder(context));

        Observable<Bitmap> imageSource;
        if (imageUrl != null) {
            // The image is center-cropped to 300x300 for the large icon, and errors become a null
            // bitmap instead of ending the stream.
            imageSource = Load.with(context).load(imageUrl).centerCrop()
                    .fetchBitmap(300, 300)
                    .timeout(30, TimeUnit.SECONDS)
                    .onErrorReturn(FLNotification.emptyBitmapOnError);
        } else {
            // Emits a single null so the map step still builds a notification, just without an
            // icon.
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
                        long timeMillis;
                        if (timestamp > 0) {
                            // Example: 1600000000 seconds becomes 1600000000000 milliseconds.
                            timeMillis = timestamp * 1000; // convert from seconds to millis
                        } else {
                            timeMillis = System.currentTimeMillis();
                        }
                        b.setWhen(timeMillis);
                        b.setContentTitle(title);
                        b.setContentText(text);

                        // The style attaches itself to the builder, so the returned object does
                        // not need to be kept.
                        new NotificationCompat.BigTextStyle(b).bigText(text);
                        b.setTicker(text);

                        Notification notification = b.build();
                        // Auto-cancel clears the notification from the drawer when the user taps
                        // it.
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;

                        return notification;
                    }
                });
    }
}
