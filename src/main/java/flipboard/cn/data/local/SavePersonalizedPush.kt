/*
 * Writes the personalized push boolean, overwriting any earlier value for that key.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.savePersonalizedPush(enabled: Boolean) {
    this[UserPreferences.PERSONALIZED_PUSH] = enabled
}
