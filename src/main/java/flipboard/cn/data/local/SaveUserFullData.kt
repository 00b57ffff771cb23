/*
 * Writes a full profile into the caller's MutablePreferences and leaves the access token
 * untouched. Id and name are always set. Every other field is written only when non-null, so a
 * null keeps the earlier stored value.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * 保存用户完整数据
 */
internal suspend fun saveUserFullData(
    preferences: MutablePreferences,
    id: String,
    name: String,
    avatarUrl: String?,
    phone: String?,
    email: String?,
    dob: String?,
    signature: String?,
    gender: Int?,
    provider: Set<String>?,
    likeCount: String?,
    collectCount: String?
) {
    preferences[UserPreferences.USER_ID] = id
    preferences[UserPreferences.USER_NAME] = name
    avatarUrl?.let { preferences[UserPreferences.AVATAR_URL] = it }
    phone?.let { preferences[UserPreferences.PHONE] = it }
    email?.let { preferences[UserPreferences.EMAIL] = it }
    dob?.let { preferences[UserPreferences.DOB] = it }
    signature?.let { preferences[UserPreferences.SIGNATURE] = it }
    // Gender is stored as an Int, the same type saveUserGender produces from text.
    gender?.let { preferences[UserPreferences.GENDER] = it }
    provider?.let { preferences[UserPreferences.PROVIDER] = it }
    likeCount?.let { preferences[UserPreferences.LIKE_COUNT] = it }
    collectCount?.let { preferences[UserPreferences.COLLECT_COUNT] = it }
}
