/*
 * Exposes the avatar URL as a Flow of nullable strings by collecting the upstream Preferences flow
 * through an AvatarUrlCollector, giving one emission per upstream snapshot.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AvatarUrlFlow constructor(
  private val upstream: Flow<Preferences>
) : Flow<String?> {
  override suspend fun collect(collector: FlowCollector<String?>) {
    upstream.collect(
        AvatarUrlCollector<Any?>(
            collector
        )
    )
  }
}
