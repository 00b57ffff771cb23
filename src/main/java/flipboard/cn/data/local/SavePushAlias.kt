/*
 * Writes the given alias string under the push alias key, overwriting earlier values.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.savePushAlias(alias: String) {
    this[UserPreferences.PUSH_ALIAS] = alias
}
