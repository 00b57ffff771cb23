/*
 * Carries only the master notification switch, without the per-item list.
 */
package flipboard.model

data class CustomTotalSetting(val enableNotifications: Boolean)
