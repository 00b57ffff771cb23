/*
 * Overwrites the stored date-of-birth string with the given value exactly as passed, without
 * parsing it.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * 保存用户生日
 */
internal suspend fun saveUserDob(
    preferences: MutablePreferences,
    value: String
) {
    preferences[UserPreferences.DOB] = value
}
