/*
 * Writes login data into the caller's MutablePreferences. Id, name and access token are always
 * written; avatar, phone and email are written only when non-null.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * 保存用户数据
 */
internal suspend fun saveUserData(
    preferences: MutablePreferences,
    id: String,
    name: String,
    accessToken: String,
    avatarUrl: String?,
    phone: String?,
    email: String?
) {
    preferences[UserPreferences.USER_ID] = id
    preferences[UserPreferences.USER_NAME] = name
    preferences[UserPreferences.ACCESS_TOKEN] = accessToken
    // A null argument leaves any stored value in place instead of removing it.
    avatarUrl?.let { preferences[UserPreferences.AVATAR_URL] = it }
    phone?.let { preferences[UserPreferences.PHONE] = it }
    email?.let { preferences[UserPreferences.EMAIL] = it }
}
