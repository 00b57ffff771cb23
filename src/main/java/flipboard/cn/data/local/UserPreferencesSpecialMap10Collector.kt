/*
 * Reads PERSONALIZED_PUSH from each snapshot and passes it downstream. It passes true when the key
 * has never been written, so a missing key counts as enabled.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesSpecialMap10Collector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
	override suspend fun emit(value: Preferences) {
		collector.emit(value[UserPreferences.PERSONALIZED_PUSH] ?: true)
	}
}
