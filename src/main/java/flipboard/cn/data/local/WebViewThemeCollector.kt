/*
 * Forwards the WEBVIEW_THEME entry of each Preferences snapshot and substitutes "light" when the
 * key is missing, so downstream never receives null.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class WebViewThemeCollector<T>
constructor(private val collector: FlowCollector<String>) :
    FlowCollector<Preferences> {
  override suspend fun emit(value: Preferences) =
      collector.emit(
          value[UserPreferences.WEBVIEW_THEME] ?: "light"
      )
}
