/*
 * Notification settings: one master switch plus a list of per-item switches.
 */
package flipboard.model

data class CustomSetting(val enableNotifications: Boolean,
                         val customizedNotificationSettings: List<CustomizedNotificationSetting>)
