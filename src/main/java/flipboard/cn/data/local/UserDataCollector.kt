/*
 * Turns each preferences snapshot into a UserData value and places it in the owning
 * UserPreferences' _userData state. As a FlowCollector, a flow's collect calls emit once per
 * snapshot; it only reads preferences and never writes them.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

private class UserDataCollector(
    private val userPreferences: UserPreferences
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val userId = value[UserPreferences.USER_ID]
        val userName = value[UserPreferences.USER_NAME]
        val accessToken = value[UserPreferences.ACCESS_TOKEN]
        // Snapshots missing the id, name or token are skipped, so the earlier user data stays in
        // place rather than being cleared.
        if (userId != null && userName != null && accessToken != null) {
            // Optional fields become null when their keys are absent.
            userPreferences._userData.value = UserData(
                id = userId,
                accessToken = accessToken,
                name = userName,
                phone = value[UserPreferences.PHONE],
                email = value[UserPreferences.EMAIL],
                avatarUrl = value[UserPreferences.AVATAR_URL],
                signature = value[UserPreferences.SIGNATURE],
                gender = value[UserPreferences.GENDER],
                dob = value[UserPreferences.DOB],
                provider = value[UserPreferences.PROVIDER],
                likeCount = value[UserPreferences.LIKE_COUNT],
                collectCount = value[UserPreferences.COLLECT_COUNT]
            )
        }
    }
}
