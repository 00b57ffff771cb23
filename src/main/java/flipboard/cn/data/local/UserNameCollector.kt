/*
 * Forwards the USER_NAME entry of each incoming Preferences snapshot to the wrapped collector,
 * emitting null when the key is absent.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UserNameCollector<T>
constructor(private val collector: FlowCollector<String?>) :
    FlowCollector<Preferences> {
  override suspend fun emit(value: Preferences) =
      collector.emit(value[UserPreferences.USER_NAME])
}
