/*
 * Stores the privacy agreement flag as a boolean in the edited preferences.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.savePrivacyAgreed(agreed: Boolean) {
    this[UserPreferences.PRIVACY_AGREED] = agreed
}
