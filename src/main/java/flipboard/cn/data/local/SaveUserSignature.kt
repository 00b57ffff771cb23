/*
 * Replaces the stored signature text in the caller's MutablePreferences with the given value.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * 保存用户签名
 */
internal suspend fun saveUserSignature(
    preferences: MutablePreferences,
    value: String
) {
    preferences[UserPreferences.SIGNATURE] = value
}
