/*
 * Wraps another notification so it is shown under the same id and then removed at a set wall-clock
 * time. showNotification posts the wrapped notification through the base class, then schedules an
 * RTC alarm that broadcasts to NotificationExpirationReceiver, which cancels that id. Here
 * createContentIntent builds that broadcast intent rather than a tap action.
 */
package flipboard.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import flipboard.app.FlipboardApplication;

import rx.Observable;

public class ExpireNotification extends FLNotification {

    public final FLNotification wrappedNotification;
    /**
     * An absolute time in milliseconds since the epoch, as AlarmManager RTC expects.
     */
    public final long expireTimeMillis;

    public ExpireNotification(FLNotification wrappedNotification, long expireTimeMillis) {
        super(wrappedNotification.getNotificationId());
        this.wrappedNotification = wrappedNotification;
        this.expireTimeMillis = expireTimeMillis;
    }

    @Override
    public Intent createContentIntent(Context context) {
        Intent intent = new Intent(FlipboardApplication.instance, NotificationExpirationReceiver.class);
        intent.putExtra("extra_notification_id", getNotificationId());

        return intent;
    }

    @Override
    public void showNotification(Context context) {
        // Posting happens first, so the alarm is scheduled even while the wrapped notification is
        // still building asynchronously.
        super.showNotification(context);
        AlarmManager am = (AlarmManager) FlipboardApplication.instance.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(FlipboardApplication.instance, 0, createContentIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);
        // An RTC alarm does not wake the device; it is delivered at expireTimeMillis, or when the
        // device next wakes after that time.
        am.set(AlarmManager.RTC, expireTimeMillis, pendingIntent);
    }

    @Nullable
    @Override public Observable<Notification> createNotification(Context context) {
        return wrappedNotification.createNotification(context);
    }
}
