/*
 * Passes USER_ID from each snapshot downstream with no default. An absent key reaches collectors
 * as null.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesSpecialMap1Collector(private val collector: FlowCollector<String?>) : FlowCollector<Preferences> {
	override suspend fun emit(value: Preferences) {
		collector.emit(value[UserPreferences.USER_ID])
	}
}
