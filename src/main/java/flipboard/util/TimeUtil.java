/*
 * Formats durations and timestamps as clock strings, fixed date patterns and relative labels such
 * as just now, hours ago, yesterday, this week or this month. The calendar checks isToday,
 * isYesterday, isSameWeek and isSameMonth compare Calendar fields in the default time zone against
 * the current time and feed the relative formatters. The time-ago formatters instead count whole
 * elapsed minutes and hours, and calendar days through Time Julian days. parseIsoTime turns ISO
 * strings into epoch milliseconds for the Iso wrappers. Every relative result depends on the clock
 * at the moment of the call.
 */
package flipboard.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import flipboard.cn.R;
import flipboard.toolbox.Format;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /**
     * Unparseable input becomes 0 ms, which falls through to the oldest label.
     */
    static public String formatIsoRelative(String timeString) {
        return formatRelativeTime(parseIsoTime(timeString));
    }

    static public String formatIsoDateTime(String timeString) {
        return formatFullDateTime(parseIsoTime(timeString));
    }

    /**
     * Converts seconds to a zero-padded clock: 45 gives 00:45, 75 gives 01:15 and 3725 gives
     * 01:02:05; zero or negative gives 00:00. Hours are not capped, so 360000 gives 100:00:00.
     */
    static public String formatDuration(int duration) {
        if (duration <= 0) {
            return "00:00";
        } else if (duration < 60) { // <1min
            return String.format(Locale.getDefault(), "00:%02d", duration % 60);
        } else if (duration < 3600) { // <1h
            return String.format(Locale.getDefault(), "%02d:%02d", duration / 60, duration % 60);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", duration / 3600, duration % 3600 / 60, duration % 60);
        }
    }

    static public String formatRelativeDate(Date date) {

        return DateUtils.getRelativeTimeSpanString(date.getTime(),System.currentTimeMillis(),DateUtils.SECOND_IN_MILLIS).toString();
    }

    static public Long parseIsoTime(String timeString) {
        try {
            // A "Z" becomes " UTC" so the Z pattern letter, which accepts general time zone names,
            // can parse it; explicit numeric offsets are left unchanged.
            String s = timeString.replace("Z", " UTC");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS Z");
            return sdf.parse(s).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }

    }

    /**
     * For today: one hour ago or less, including a future time, gives the just-now label;
     * otherwise it gives whole hours, so 150 minutes gives 2. Yesterday gives its own label. Other
     * days give MM-dd when thisYear is true and an empty string otherwise.
     */
    static public String formatRelativeOrDate(long ms, boolean thisYear) {
        if (isToday(ms)) {

            long time = System.currentTimeMillis() - ms;
            if (time <= 3600*1000){ //小于一小时
                return  "刚刚";
            }else
            return  time/(3600*1000)+"小时前";
        } else if (isYesterday(ms)) {
            return "昨天";
        } else if (thisYear) {
            return new SimpleDateFormat("MM-dd").format(new Date(ms));
        } else {
            return "";
        }
    }
    /**
     * Uses the same today and yesterday handling as formatRelativeOrDate, then checks the week
     * before the month, so a time this week but in the previous month still reads as this week.
     */
    static public String formatRelativeTime(long ms) {
        //如果是小于1小时，则显示为"刚刚"
        //如果是大于1天，小于2天，则显示为"昨天"
        //如果是同一周，则显示为"本周"
        //如果是同一月，则显示为"本月"
        //超过1个月则显示为"较早时间"
        if (isToday(ms)){
            long time = System.currentTimeMillis() - ms;
            if (time <= 3600*1000){ //小于一小时
                 return  "刚刚";
            }else
                return  time/(3600*1000)+"小时前";


        }else if (isYesterday(ms)){
            return  "昨天";
        }
        else if(isSameWeek(ms)){
            return "本周";
        }
        else if(isSameMonth(ms)){
            return "本月";
        }
        else{
            return "较早时间";
        }

    }
    static public CharSequence formatSmartTime(Context context, long when) {
        long now = System.currentTimeMillis();
        Time then = new Time();
        then.set(when);
        Time today = new Time();
        today.set(now);
        // Counts the calendar days between the two instants using each one's own UTC offset, so it
        // measures midnights crossed rather than 24-hour blocks.
        long days = Time.getJulianDay(now, today.gmtoff) -
                Time.getJulianDay(when, then.gmtoff);

        // Times up to five calendar days back use the compact flag formats; older times go to
        // formatTimeAgo, which shows a weekday or a date.
        if (days <= 5) { // Within the last few days
            return formatCompactTimeAgo(context, when, true);
        } else {
            return formatTimeAgo(context, when);
        }
    }

    static public CharSequence formatTimeAgo(Context context, long when) {
        long now = System.currentTimeMillis();
        long delta = now - when;
        long minutes = delta / (1000 * 60);
        long hours = delta / (1000 * 60 * 60);
        Time then = new Time();
        then.set(when);
        Time today = new Time();
        today.set(now);
        long days = Time.getJulianDay(now, today.gmtoff) -
                Time.getJulianDay(when, then.gmtoff);

        // Checks run from finest to coarsest: under 5 minutes is just now, under an hour gives
        // minutes, the same calendar day gives hours, one day back is yesterday, under 7 days
        // gives the weekday, under 365 gives month and day, and older times give month with year.
        if (delta < 1000 * 60 * 5) { // Less than 5 min ago
            return context.getString(R.string.just_now);
        } else if (minutes < 60) {
            if (minutes == 1) {
                return context.getString(R.string._1_minute_ago);
            } else {
                return Format.format(context.getString(R.string.n_minutes_ago_format), minutes);
            }
        } else if (days == 0) { // Same day
            if (hours == 1) {
                return context.getString(R.string._1_hour_ago);
            } else {
                return Format.format(context.getString(R.string.n_hours_ago_format), hours);
            }
        } else if (days == 1) {
            return context.getString(R.string.yesterday);
        } else if (days < 7) { // Day of week
            return DateUtils.formatDateTime(context, when, DateUtils.FORMAT_SHOW_WEEKDAY);
        } else if (days < 365) { // Short month, no year
            return DateUtils.formatDateTime(context, when, DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
        } else { // Short month
            return DateUtils.formatDateTime(context, when, DateUtils.FORMAT_ABBREV_MONTH);
        }
    }

    static public CharSequence formatShortTimeAgo(Context context, long when) {
        long now = System.currentTimeMillis();
        long delta = now - when;
        long minutes = delta / (1000 * 60);

        long hours = delta / (1000 * 60 * 60);
        // Days here are whole 24-hour blocks, not calendar days: 30 hours ago gives 1, while 6
        // days ago falls through to MM-dd.
        long days=delta / (1000 * 60 * 60 * 24);
        if (minutes < 60) {
            return context.getResources().getString(R.string.n_minutes_ago_format, minutes);
        } else if (hours < 24) {
            return context.getResources().getString(R.string.n_hours_ago_format, hours);
        } else {
            if(days<=5)
                return  context.getResources().getString(R.string.n_d_format, days);
        else
            return  new SimpleDateFormat("MM-dd").format(new Date(when));
        }
    }


    static public boolean isSameMonth(long ms) {
        //是否是当前月

        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(ms);
        int thenYear = then.get(Calendar.YEAR);
        int thenMonth = then.get(Calendar.MONTH);

        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);

        // Compares the year as well, so the same month in another year does not match.
        return thenYear == nowYear && thenMonth == nowMonth;
    }
    static public boolean isSameWeek(long ms) {
        //是否是本周
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(ms);
        int thenYear = then.get(Calendar.YEAR);
        int thenWeek = then.get(Calendar.WEEK_OF_YEAR);

        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        int nowWeek = now.get(Calendar.WEEK_OF_YEAR);

        // Compares the year as well, so the same week number in another year does not match.
        return thenYear == nowYear && thenWeek == nowWeek;
    }

    static public boolean isToday(long ms) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(ms);
        int thenYear = then.get(Calendar.YEAR);
        int thenMonth = then.get(Calendar.MONTH);
        int thenDay = then.get(Calendar.DAY_OF_MONTH);

        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int nowDay = now.get(Calendar.DAY_OF_MONTH);

        return thenYear == nowYear && thenMonth == nowMonth && thenDay == nowDay;
    }

    static public boolean isYesterday(long ms) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(ms);
        int thenYear = then.get(Calendar.YEAR);
        int thenMonth = then.get(Calendar.MONTH);
        int thenDay = then.get(Calendar.DAY_OF_MONTH);

        Calendar yesterday = Calendar.getInstance();
        // Subtracting a day through Calendar handles month and year rollover, so the first of a
        // month maps to the last day of the previous month.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        int nowYear = yesterday.get(Calendar.YEAR);
        int nowMonth = yesterday.get(Calendar.MONTH);
        int nowDay = yesterday.get(Calendar.DAY_OF_MONTH);

        return thenYear == nowYear && thenMonth == nowMonth && thenDay == nowDay;
    }

    static public CharSequence formatCompactTimeAgo(Context context, long when, boolean includeFlag) {
        // Indexes 0 to 2 hold the count formats for minutes, hours and days; 3 to 5 hold the
        // single-unit strings. With includeFlag the single-unit slots reuse the count formats, so
        // they are formatted with the value.
        int[] formats;
        if(includeFlag)
            formats= new int[]{
                R.string.n_m_format, //5m
                R.string.n_h_format, //5h
                R.string.n_d_format, //5d
                R.string.n_m_format, //1m
                R.string.n_h_format, //1h
                R.string.n_d_format, //1d

            };
        else
            formats= new int[]{
                R.string.n_mins_format, //5m
                R.string.n_hours_format, //5h
                R.string.n_days_format, //5d
                R.string._1_min, //1m
                R.string._1_hour, //1h
                R.string._1_day, //1d
            };

        long now = System.currentTimeMillis();
        long delta = now - when;
        long minutes = delta / (1000 * 60);
        long hours = delta / (1000 * 60 * 60);
        Time then = new Time();
        then.set(when);
        Time today = new Time();
        today.set(now);
        long days = Time.getJulianDay(now, today.gmtoff) -
                Time.getJulianDay(when, then.gmtoff);

        String result;
        // One minute or less, and any future time, gives the single-minute string.
        if (minutes <= 1) {
                result = context.getString(formats[3]);
                if (includeFlag) {
                    result = Format.format(result, 1);
                }
            return result;
        } else if (hours < 1) {
            return Format.format(context.getString(formats[0]), minutes);
        } else if (days == 0) { // Same day
            if (hours == 1) {
                result = context.getString(formats[4]);
                if (includeFlag) {
                    result = Format.format(result, hours);
                }
                return result;
            } else {
                return Format.format(context.getString(formats[1]), hours);
            }
        } else if (days == 1) {
                result = context.getString(formats[5]);
                if (includeFlag) {
                    result = Format.format(result, days);
                }
            return result;
        } else {
            // Two or more calendar days back gives the day count.
            return Format.format(context.getString(formats[2]), days);
        }
    }

    static public CharSequence formatCompactTimeAgoNoFlag(Context context, long when) {
        return formatCompactTimeAgo(context, when, false);
    }


    /**
     * Format: yy-MM-dd HH:mm
     */
    static public String formatShortDateTime(Long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
        return format.format(new Date(timestamp));
    }

    /**
     * Format: yyyy/MM/dd HH:mm
     */
    static public String formatFullDateTime(Long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return format.format(new Date(timestamp));
    }

    static public CharSequence formatDateTime(Context context, long dateTimeMillis) {
        String dateTimeString = DateUtils.formatDateTime(context, dateTimeMillis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        return dateTimeString;
    }

    static public CharSequence formatElapsedTime(Context context, long elapsedSeconds) {
        String elapsed = DateUtils.formatElapsedTime(elapsedSeconds);
        return elapsed;
    }

    static public String formatRelativeSeconds(long seconds, boolean thisYear) {
        // Converts seconds to milliseconds in long arithmetic before formatting.
        return formatRelativeOrDate(1000 * seconds, thisYear);
    }
}
