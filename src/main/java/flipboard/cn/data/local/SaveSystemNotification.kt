/*
 * Sets the system-notification flag in the caller's MutablePreferences, overwriting any previous
 * value.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * 保存是否接收系统通知
 */
internal suspend fun saveSystemNotification(
    preferences: MutablePreferences,
    enabled: Boolean
) {
    preferences[UserPreferences.SYSTEM_NOTIFICATION] = enabled
}
