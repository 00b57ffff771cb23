/*
 * Stores the personal advertising opt-in flag as a boolean in the preferences being edited.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.saveReceivePersonalAdvertise(enabled: Boolean) {
    this[UserPreferences.RECEIVE_PERSONAL_ADVERTISE] = enabled
}
