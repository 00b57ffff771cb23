/*
 * Maps each Preferences snapshot it receives to its ACCESS_TOKEN entry and passes that value
 * downstream, or null when the key is unset.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AccessTokenCollector<T>
constructor(private val collector: FlowCollector<String?>) :
    FlowCollector<Preferences> {
  override suspend fun emit(value: Preferences) =
      collector.emit(value[UserPreferences.ACCESS_TOKEN])
}
