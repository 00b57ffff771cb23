/*
 * Overwrites the stored avatar URL with the given string during an edit.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.saveAvatarUrl(value: String) {
    this[UserPreferences.AVATAR_URL] = value
}
