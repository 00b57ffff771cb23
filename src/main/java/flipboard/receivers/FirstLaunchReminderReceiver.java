/*
 * Schedules, shows and cancels a first-launch reminder notification through AlarmManager.
 * scheduleReminder reads the config on a background thread under a wake lock and sets a one-shot
 * or repeating alarm that broadcasts back to this receiver. When the alarm fires, onReceive shows
 * the notification and counts it in settings prefs if the config still allows it, the user isn't
 * signed in and no activity is active; otherwise it cancels the alarm. Schedule, receive and
 * cancel all build their PendingIntent from this class and one request code, so each refers to the
 * same alarm.
 */
package flipboard.receivers;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;

import flipboard.app.FlipboardApplication;
import flipboard.model.ConfigSetting;
import flipboard.notifications.BuildFlipboardNotification;
import flipboard.notifications.FLNotification;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.usage.UsageEvent;

public class FirstLaunchReminderReceiver extends BroadcastReceiver {
    private static final String EXTRA_ALARM_ACTION = "extra_alarm_action";
    private static final String ACTION_ALARM_REMINDER = "action_alarm_reminder";
    /**
     * Together with the target class, this code identifies the alarm's PendingIntent; scheduling,
     * cancelling and the cancel in onReceive must all use it to match.
     */
    private static final int REQUEST_CODE = 270101;
    private static final String EVENT_DATA_REMINDER = "reminder";

    /**
     * Stays awake while calling <code>runnable.run();</code>
     *
     * @param context          Context to obtain the power service
     * @param runnable         Code to be run
     */
    public static void stayAwakeAndRun(final Context context, final Runnable runnable) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Taken before handing the work to a background thread so the CPU stays on until the
        // runnable has finished.
        final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FLIPBOARD");
        wakeLock.acquire();

        Runnable newRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    wakeLock.release();
                }
            }
        };
        FlipboardManager.instance.executeBackground("FirstLaunchReminderReceiver:stayAwakeAndRun", newRunnable);
    }

    // Track a usage event with reminder type.
    public static void trackEvent(UsageEvent.EventAction action) {
        UsageEvent.create(action, UsageEvent.EventCategory.firstlaunch).set(UsageEvent.CommonEventData.type, EVENT_DATA_REMINDER).submit();
    }

    // Track that first launch was entered by clicking the notification.
    public static void notifyFromNotification() {
        FlipboardManager.instance.executeBackground("FirstLaunchReminderReceiver:notifyFirstLaunchEnteredFromNotification", new Runnable() {
            @Override
            public void run() {
                trackEvent(UsageEvent.EventAction.click_notification);
            }
        });
    }

    /**
     * Cancel the scheduled reminder and remove its notification.
     */
    public static void cancelReminder(Context context) {
        Intent intent = new Intent(FlipboardApplication.instance, FirstLaunchReminderReceiver.class);
        // This intent lacks the extra that scheduleReminder adds, but Intent matching ignores
        // extras, so it still matches and cancels the scheduled alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(FlipboardApplication.instance, REQUEST_CODE,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) FlipboardApplication.instance.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        // Also removes a notification that is already showing, not just future alarms.
        FLNotification.cancelNotification(context, 4);
    }

    /**
     * Schedules the reminder.
     */
    public static void scheduleReminder(final Context context) {
        stayAwakeAndRun(context, new Runnable() {
            @Override
            public void run() {
                ConfigSetting configSetting = FlipboardManager.instance.fetchConfigNow();
                if (configSetting.FirstRunNotificationEnabled) {
                    // Config values are in seconds; the long literal keeps the product from
                    // overflowing int, e.g. 86400 s becomes 86,400,000 ms.
                    long initialDelay = 1000L * configSetting.FirstRunNotificationInitialDelay;
                    long interval = 1000L * configSetting.FirstRunNotificationRepeatDelay;

                    Intent intent = new Intent(FlipboardApplication.instance, FirstLaunchReminderReceiver.class);
                    intent.putExtra(EXTRA_ALARM_ACTION, ACTION_ALARM_REMINDER);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(FlipboardApplication.instance, REQUEST_CODE,
                            intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) FlipboardApplication.instance.getSystemService(Context.ALARM_SERVICE);
                    // A repeat delay of zero or less gives a single alarm; otherwise it repeats
                    // until onReceive or cancelReminder cancels it. ELAPSED_REALTIME counts from
                    // boot and doesn't wake a sleeping device.
                    if (interval > 0) {
                        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + initialDelay, interval, pendingIntent);
                    } else {
                        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + initialDelay, pendingIntent);
                    }

                    // Tracked only when the config enables the reminder; nothing is scheduled or
                    // tracked otherwise.
                    trackEvent(UsageEvent.EventAction.schedule_notification);
                }
            }
        });
    }

    /**
     * Shows the reminder notification if it is enabled, the user isn't signed in and the app isn't active;
     * otherwise cancels the alarm.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        stayAwakeAndRun(context, new Runnable() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void run() {
                String alarmAction = intent.getStringExtra(EXTRA_ALARM_ACTION);
                // Only broadcasts that carry the alarm extra are handled; any other intent
                // reaching this receiver is ignored.
                if (alarmAction != null) {
                    ConfigSetting configSetting = FlipboardManager.instance.fetchConfigNow();
                    boolean appIsActive = AppStateHelper.getInstance().hasActiveActivities();
                    boolean userIsSignedIn = FlipboardManager.instance.getUser().isLoggedIn();
                    if (alarmAction.equals(ACTION_ALARM_REMINDER)) {
                        int timesReminderShown = FlipboardManager.instance.settingsPrefs.getInt("pref_times_first_launch_reminder_shown", 0);
                        // The shown count caps the reminders: with a max of 3 and a count of 3
                        // this is false, so the alarm is cancelled.
                        boolean reminderEnabled = configSetting.FirstRunNotificationEnabled && timesReminderShown < configSetting.FirstRunNotificationMaxTimes;
                        if (reminderEnabled && !userIsSignedIn && !appIsActive) {
                            trackEvent(UsageEvent.EventAction.trigger_notification);
                            BuildFlipboardNotification notification = new BuildFlipboardNotification();
                            notification.showNotification(context);
                            // Incremented only after the notification is shown, so the next alarm
                            // compares the updated count with the max.
                            FlipboardManager.instance.settingsPrefs.edit().putInt("pref_times_first_launch_reminder_shown", timesReminderShown + 1).apply();
                        } else {
                            // Reuses the received intent, which has the same component and request
                            // code as the scheduled one, so this stops a repeating alarm once the
                            // reminder no longer applies.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(FlipboardApplication.instance, REQUEST_CODE,
                                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
                            AlarmManager alarmManager = (AlarmManager) FlipboardApplication.instance.getSystemService(Context.ALARM_SERVICE);
                            alarmManager.cancel(pendingIntent);
                        }
                    }
                }
            }
        });

    }

}
