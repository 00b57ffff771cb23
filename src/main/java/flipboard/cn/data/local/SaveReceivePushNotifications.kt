/*
 * Stores the push-notification flag in the caller's MutablePreferences, replacing any earlier
 * value under that key.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * 保存接收推送通知设置
 */
internal suspend fun saveReceivePushNotifications(
    preferences: MutablePreferences,
    enabled: Boolean
) {
    preferences[UserPreferences.RECEIVE_PUSH_NOTIFICATIONS] = enabled
}
