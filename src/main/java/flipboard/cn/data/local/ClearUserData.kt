/*
 * Empties every key in the preferences being edited, not only user fields.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.clearUserData() {
    clear()
}
