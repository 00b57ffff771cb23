/*
 * Turns each Preferences snapshot into the PERSONALIZED_PUSH flag. Every collect call starts a
 * fresh upstream collection through UserPreferencesSpecialMap10Collector.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesSpecialMap10(private val flow: Flow<Preferences>) : Flow<Boolean>{
	override suspend fun collect(collector: FlowCollector<Boolean>) {
		flow.collect(UserPreferencesSpecialMap10Collector(collector))
	}
}
