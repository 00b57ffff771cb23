/*
 * Base type for notifications posted to the drawer. Subclasses supply createNotification, an
 * Observable that builds a Notification, possibly after loading images, and createContentIntent
 * for the tap action. buildNotification attaches any delete intent and tracks the work as a
 * background network request, and showNotification subscribes and posts the result under
 * notificationId, skipping null results. setDeleteIntent must be called before building for the
 * delete intent to be attached.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.Log;

import rx.Observable;
import rx.functions.Func1;

// abstract class representing some displayable notification displayable via the notification drawer
public abstract class FLNotification {

    public static final Log log = Log.getLog("notification");

    public static int defaultPriority = 7;

    public int notificationId;
    /**
     * Attached to every built notification; it stays null unless setDeleteIntent was called.
     */
    public PendingIntent deleteIntent;

    /**
     * Shared fallback for image loads: it prints the stack trace only when trackRunnables is set,
     * and returns null so the chain continues without a bitmap.
     */
    public static final Func1<Throwable, ? extends Bitmap> emptyBitmapOnError = new Func1<Throwable, Bitmap>() {

        @Override
        public Bitmap call(Throwable throwable) {
            if (FlipboardManager.instance.trackRunnables) {
                throwable.printStackTrace();
            }
            return null;
        }
    };

    /**
     * Cancel notification by id.
     *
     * @param context Context
     * @param id      Notification Id
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManager manager
                = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id that is not showing has no effect.
        manager.cancel(id);
    }

    public FLNotification(int notificationId) {
        this.notificationId = notificationId;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public Observable<Notification> buildNotification(Context context) {
        // Null results pass through untouched, and compose wraps the chain so the image downloads
        // are tracked as background requests labelled Notification images.
        return createNotification(context).map(new Func1<Notification, Notification>() {
            @Override
            public Notification call(Notification notification) {
                if (notification != null) {
                    notification.deleteIntent = deleteIntent;
                }
                return notification;
            }
        }).compose(NetworkManager.instance.trackBackgroundRequest("Notification images"));
    }

    public void setDeleteIntent(PendingIntent deleteIntent) {
        this.deleteIntent = deleteIntent;
    }

    /**
     * Call rx.Observable init and return it.
     *
     * @param context Context
     * @return a new instance of Observable
     */
    public abstract Observable<Notification> createNotification(Context context);

    public abstract Intent createContentIntent(Context context);

    public void showNotification(final Context context) {
        buildNotification(context)
                .subscribe(new ObserverAdapter<Notification>() {

                    @Override
                    public void onNext(Notification notification) {
                        if (notification != null) {
                            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // A SecurityException from notify is printed and swallowed, so a
                            // failed post does not crash the subscriber.
                            try {
                                manager.notify(FLNotification.this.notificationId, notification);
                            }
                            catch (SecurityException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
    }
}
