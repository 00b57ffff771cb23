/*
 * Forwards the PRIVACY_AGREED entry of each Preferences snapshot and emits false when the key is
 * unset, so downstream always receives a non-null Boolean.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PrivacyAgreedCollector<T>
constructor(private val collector: FlowCollector<Boolean>) :
    FlowCollector<Preferences> {
  override suspend fun emit(value: Preferences) =
      collector.emit(
          value[UserPreferences.PRIVACY_AGREED] ?: false
      )
}
