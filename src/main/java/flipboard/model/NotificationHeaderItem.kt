/*
 * Carries a single time value for a notification header.
 */
package flipboard.model

data class NotificationHeaderItem(
        val time: Long
)
