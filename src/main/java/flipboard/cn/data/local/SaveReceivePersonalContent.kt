/*
 * Writes the personal-content flag into MutablePreferences supplied by the caller, who is
 * responsible for persisting them.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * 保存接收个人内容设置
 */
internal suspend fun saveReceivePersonalContent(
    preferences: MutablePreferences,
    enabled: Boolean
) {
    preferences[UserPreferences.RECEIVE_PERSONAL_CONTENT] = enabled
}
