/*
 * Receives the expiry alarm scheduled by ExpireNotification and cancels the notification id it
 * carries.
 */
package flipboard.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

public class NotificationExpirationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        // Clear the given notification (if it is still being shown)
        int notificationToClear = intent.getIntExtra("extra_notification_id", -1);

        // A missing extra gives -1, which this check skips, so no cancel is attempted.
        if (notificationToClear >= 0) {
            FLNotification.cancelNotification(context, notificationToClear);
        }
    }
}
