/*
 * Records the editors' picks push on/off flag in the preferences being edited.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.saveEditorsPicksPush(enabled: Boolean) {
    this[UserPreferences.EDITORS_PICKS_PUSH] = enabled
}
