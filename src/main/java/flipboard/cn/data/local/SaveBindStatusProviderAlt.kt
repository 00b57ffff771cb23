/*
 * Stores the given set under the provider key, replacing any previous set.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.saveBindStatusProvider(newProvider: Set<String>) {
    this[UserPreferences.PROVIDER] = newProvider
}
