/*
 * Passes PUSH_ALIAS from each snapshot downstream with no default. Collectors receive null while
 * the alias is unset.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesSpecialMap13Collector(private val collector: FlowCollector<String?>) : FlowCollector<Preferences> {
	override suspend fun emit(value: Preferences) {
		collector.emit(value[UserPreferences.PUSH_ALIAS])
	}
}
