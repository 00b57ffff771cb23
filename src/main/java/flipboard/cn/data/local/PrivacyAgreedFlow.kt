/*
 * Exposes privacy agreement as a Flow of Booleans by collecting the upstream Preferences flow
 * through a PrivacyAgreedCollector, giving one emission per upstream snapshot.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PrivacyAgreedFlow constructor(
  private val upstream: Flow<Preferences>
) : Flow<Boolean> {
  override suspend fun collect(collector: FlowCollector<Boolean>) {
    upstream.collect(
        PrivacyAgreedCollector<Any?>(
            collector
        )
    )
  }
}
