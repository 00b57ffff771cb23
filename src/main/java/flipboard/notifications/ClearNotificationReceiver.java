/*
 * Receives a broadcast and clears the notification whose id arrives in the extra_clear_id extra.
 */
package flipboard.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

public class ClearNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        // When the extra is missing, -1 is passed on.
        int notificationToClear = intent.getIntExtra("extra_clear_id", -1);
        NotificationIntentHelper.clearNotification(context, notificationToClear);
    }
}
