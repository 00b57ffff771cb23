/*
 * Mirrors four notification switches stored in UserPreferences as StateFlows and writes changes
 * back through its save methods. Each flow reads true until the stored value arrives, and keeps
 * collecting upstream for five seconds after the last subscriber leaves, so a resubscription
 * within that window reuses it instead of restarting it.
 */
package flipboard.cn.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import flipboard.cn.data.local.UserPreferences
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class NotificationSettingsViewModel @Inject constructor(
    private val userPreferences: UserPreferences
) : ViewModel() {

    val receivePushNotifications: StateFlow<Boolean> = userPreferences.receivePushNotifications
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val personalizedPush: StateFlow<Boolean> = userPreferences.personalizedPush
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val editorsPicksPush: StateFlow<Boolean> = userPreferences.editorsPicksPush
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val systemNotification: StateFlow<Boolean> = userPreferences.systemNotification
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    /**
     * Only saves; the matching StateFlow changes once the preference flow emits the new value. The
     * launch runs in viewModelScope, so a save still pending when the ViewModel is cleared is
     * cancelled.
     */
    fun toggleReceivePushNotifications(enabled: Boolean) {
        viewModelScope.launch { userPreferences.saveReceivePushNotifications(enabled) }
    }

    fun togglePersonalizedPush(enabled: Boolean) {
        viewModelScope.launch { userPreferences.savePersonalizedPush(enabled) }
    }

    fun toggleEditorsPicksPush(enabled: Boolean) {
        viewModelScope.launch { userPreferences.saveEditorsPicksPush(enabled) }
    }

    fun toggleSystemNotification(enabled: Boolean) {
        viewModelScope.launch { userPreferences.saveSystemNotification(enabled) }
    }
}
