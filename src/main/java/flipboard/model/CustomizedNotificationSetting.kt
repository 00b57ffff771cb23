/*
 * Enabled state of a single notification setting, keyed by id. Both fields can be changed after
 * creation.
 */
package flipboard.model

data class CustomizedNotificationSetting(var id: String? = "", var enabled: Boolean)
