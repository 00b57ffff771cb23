/*
 * Parses the gender text to an Int before storing it, so "2" becomes 2. Non-numeric text throws
 * NumberFormatException and nothing is written.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * 保存用户性别
 */
internal suspend fun saveUserGender(
    preferences: MutablePreferences,
    value: String
) {
    preferences[UserPreferences.GENDER] = value.toInt()
}
