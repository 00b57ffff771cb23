/*
 * Builds a fixed reminder notification with id 4 that invites the user back to first-run setup,
 * using bundled strings and a bundled picture. No network fetch is needed, so createNotification
 * builds synchronously and returns an Observable of the finished notification. Tapping opens the
 * first-run intent from createContentIntent at start page 1, flagged as coming from the reminder
 * and carrying the notification id.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;

import flipboard.cn.R;
import flipboard.service.FlipboardManager;
import flipboard.util.ActivityUtil;

import rx.Observable;

public class BuildFlipboardNotification extends FLNotification {

    public BuildFlipboardNotification() {
        super(4);
    }

    @Override
    public Intent createContentIntent(Context context) {
        Intent resultIntent = ActivityUtil.INSTANCE.createFirstRunIntent(context);
        resultIntent.putExtra("extra_first_launch_start_page", 1);
        resultIntent.putExtra("extra_from_reminder_notification", true);
        resultIntent.putExtra("extra_notification_id", getNotificationId());
        return resultIntent;
    }

    @Override
    public Observable<Notification> createNotification(Context context) {
        String text = context.getResources().getString(R.string.first_launch_reminder_message);
        String title = context.getResources().getString(R.string.first_launch_reminder_title);
        // When trackRunnables is on, the title is marked with a beta suffix.
        if (FlipboardManager.instance.trackRunnables) {
            title = title + " beta";
        }

        // Request code 4 with FLAG_CANCEL_CURRENT replaces any earlier reminder PendingIntent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                getNotificationId(),
                createContentIntent(context),
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder b = new NotificationCompat.Builder(context);
        b.setContentIntent(resultPendingIntent);
        b.setSmallIcon(R.drawable.flipboard_status_bar);
        b.setColor(context.getResources().getColor(R.color.brand_red));
        b.setContentTitle(title);
        b.setContentText(text);
        // Only the first post under this id alerts, and later reposts update without alerting. The
        // lights blink white, 800 ms on and 1200 ms off.
        b.setOnlyAlertOnce(true);
        b.setLights(Color.WHITE, 800, 1200);

        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(b);
        // The picture is decoded from app resources on the calling thread, before the Observable
        // is returned.
        Bitmap remoteImage
                = BitmapFactory.decodeResource(context.getResources(), R.mipmap.first_launch_reminder);
        style.bigPicture(remoteImage);
        style.setSummaryText(text);

        b.setTicker(text);

        Notification notification = b.build();
        // Auto-cancel removes the reminder once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        return Observable.just(notification);
    }
}
