/*
 * Removes the stored push alias key from the preferences being edited.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.clearPushAlias() {
    remove(UserPreferences.PUSH_ALIAS)
}
