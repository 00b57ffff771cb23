package flipboard.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import flipboard.app.FlipboardApplication;

/**
 * Shared setup for the pushed notifications: they all post to one channel, created on first use,
 * and use the default sound, vibration and light.
 */
public class NotificationSupport {
    public static final NotificationSupport instance = new NotificationSupport();
    public static final String CHANNEL_ID = "notifications";

    public NotificationCompat.Builder prepareBuilder(NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = FlipboardApplication.instance;
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        return builder.setChannelId(CHANNEL_ID).setDefaults(NotificationCompat.DEFAULT_ALL);
    }
}
