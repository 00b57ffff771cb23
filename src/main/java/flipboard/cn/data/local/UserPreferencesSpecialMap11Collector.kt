/*
 * Reads EDITORS_PICKS_PUSH from each snapshot and passes it downstream. It passes true when the
 * key is absent, so the setting defaults to on.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesSpecialMap11Collector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
	override suspend fun emit(value: Preferences) {
		collector.emit(value[UserPreferences.EDITORS_PICKS_PUSH] ?: true)
	}
}
