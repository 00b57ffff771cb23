package flipboard.util;

import android.content.Context;
import android.text.format.DateFormat;

/**
 * Dates and times of items as the screens show them.
 */
public class DateFormatter {

    /** "3 minutes ago"-style text for the time in milliseconds. */
    public static CharSequence formatRelative(Context context, long timeMillis) {
        return TimeUtil.formatRelativeTime(timeMillis);
    }

    /** The duration in seconds as minutes and seconds. */
    public static String formatDuration(long seconds) {
        return TimeUtil.formatDuration((int) seconds);
    }

    public static CharSequence formatDate(Context context, long timeMillis) {
        return DateFormat.getDateFormat(context).format(timeMillis);
    }

    public static CharSequence formatTime(Context context, long timeMillis) {
        return DateFormat.getTimeFormat(context).format(timeMillis);
    }
}
