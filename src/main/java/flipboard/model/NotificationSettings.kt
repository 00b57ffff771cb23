/*
 * Notification settings reply: a global on/off switch plus its groups and status fields.
 */
package flipboard.model

data class NotificationSettings(
    val code: Int,
    val enableNotifications: Boolean,
    val groups: List<Group>,
    val success: Boolean,
    val time: Int
)
