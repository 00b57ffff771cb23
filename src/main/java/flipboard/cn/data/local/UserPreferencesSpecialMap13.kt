/*
 * Turns a flow of Preferences snapshots into a flow of the PUSH_ALIAS string, one emission per
 * snapshot, by collecting through UserPreferencesSpecialMap13Collector.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesSpecialMap13(private val flow: Flow<Preferences>) : Flow<String?>{
	override suspend fun collect(collector: FlowCollector<String?>) {
		flow.collect(UserPreferencesSpecialMap13Collector(collector))
	}
}
