/*
 * Counts activities that have started but not yet stopped, and notifies observers with the
 * triggering activity: FOREGROUNDED when the count goes from zero to one, BACKGROUNDED when it
 * drops back to zero. Every activityStarted call needs a matching activityStopped.
 */
package flipboard.toolbox;

import android.app.Activity;

public class AppStateHelper extends Observable<AppStateHelper, AppStateHelper.Message, Activity> {
    public static AppStateHelper instance;

    public enum Message {
        BACKGROUNDED,
        FOREGROUNDED
    }

    public static AppStateHelper getInstance() {
        if (instance == null) {
            instance = new AppStateHelper();
        }

        return instance;
    }

    public int activeCount;

    /**
     * Dispatch happens before the increment, so observers of FOREGROUNDED still see activeCount at
     * 0; returns true only for that first start.
     */
    public boolean activityStarted(Activity activityStarted) {
        boolean isForeground = false;
        if (activeCount == 0) {
            isForeground = true;
            dispatchForegrounded(activityStarted);
        }
        activeCount++;

        return isForeground;
    }

    /**
     * Returns true only when this stop brings the count to zero; an extra unmatched stop drives it
     * negative and sends nothing.
     */
    public synchronized boolean activityStopped(Activity activityStopped) {
        activeCount--;
        if (activeCount == 0) {
            dispatchBackgrounded(activityStopped);
            return true;
        }

        return false;
    }

    public boolean hasActiveActivities() {
        return activeCount != 0;
    }

    public final void dispatchForegrounded(Activity activity) {
        notifyObservers(Message.FOREGROUNDED, activity);
    }

    public final void dispatchBackgrounded(Activity activity) {
        notifyObservers(Message.BACKGROUNDED, activity);
    }
}
