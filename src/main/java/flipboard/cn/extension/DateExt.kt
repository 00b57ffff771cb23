/*
 * Formats ISO-8601 timestamp strings for display. toRelativeTime gives minutes or hours ago, or a
 * month-day date after 24 hours; formatDate rewrites a UTC millisecond timestamp as local date and
 * minute. Both return the input unchanged when parsing fails.
 */
package flipboard.cn.extension

import android.os.Build
import androidx.annotation.RequiresApi
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone

private const val DATE_FORMAT_PATTERN = "MM-dd"

@RequiresApi(Build.VERSION_CODES.O)
fun String.toRelativeTime(): String {
    val publishTime = try {
        Instant.parse(this)
    } catch (e: Exception) {
        return this
    }

    val currentTime = Instant.now()

    val duration = Duration.between(publishTime, currentTime)

    if (duration.isNegative || duration.isZero) {
        return "刚刚"
    }

    // 90 minutes shows 1 hour ago because toHours truncates; exactly 60 minutes is not > 60, so it
    // shows 60 minutes ago.
    return if (duration.toHours() < 24) {
        val minutes = duration.toMinutes()
        if (minutes > 60) {
            "${duration.toHours()} 小时前"
        } else if (minutes > 0) {
            "$minutes 分钟前"
        } else {
            "刚刚"
        }
    } else {
        // Uses the device time zone, so the shown day can differ from the UTC date.
        val localDate = publishTime.atZone(ZoneId.systemDefault()).toLocalDate()
        val formatterOut =
            DateTimeFormatter.ofPattern(DATE_FORMAT_PATTERN, Locale.getDefault())
        localDate.format(formatterOut)
    }
}

fun String?.formatDate(): String {
    if (this.isNullOrEmpty()) return ""
    try {
        // The trailing 'Z' is a literal, so the input zone is set to UTC explicitly.
        val inputFormat = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            Locale.getDefault()
        )
        inputFormat.timeZone = TimeZone.getTimeZone("UTC")
        val outputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        val parsedDate = inputFormat.parse(this)
        return if (parsedDate != null) {
            outputFormat.format(parsedDate)
        } else {
            this
        }
    } catch (e: Exception) {
        e.printStackTrace()
        return this
    }
}
