/*
 * Replaces the stored user name in the caller's MutablePreferences with the given value.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * 保存用户名
 */
internal suspend fun saveUserName(
    preferences: MutablePreferences,
    value: String
) {
    preferences[UserPreferences.USER_NAME] = value
}
