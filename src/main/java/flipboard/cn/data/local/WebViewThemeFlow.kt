/*
 * Exposes the web view theme as a Flow of non-null strings by collecting the upstream Preferences
 * flow through a WebViewThemeCollector, one emission per snapshot.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WebViewThemeFlow constructor(
  private val upstream: Flow<Preferences>
) : Flow<String> {
  override suspend fun collect(collector: FlowCollector<String>) {
    upstream.collect(
        WebViewThemeCollector<Any?>(
            collector
        )
    )
  }
}
