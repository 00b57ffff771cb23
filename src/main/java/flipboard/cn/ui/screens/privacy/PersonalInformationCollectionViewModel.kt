/*
 * Exposes a count kept in UserPreferences as a StateFlow for the screen to collect. Upstream
 * collection runs only while the flow is collected and stops five seconds after the last collector
 * leaves. It reads 1 until preferences emit.
 */
package flipboard.cn.ui.screens.privacy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import flipboard.cn.data.local.UserPreferences
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class PersonalInformationCollectionViewModel @Inject constructor(
    userPreferences: UserPreferences
) : ViewModel() {

    /** 设备信息访问次数，初始值为 1 */
    val deviceInfoAccessCount: StateFlow<Int> = userPreferences.deviceInfoAccessCount
        .stateIn(
            scope         = viewModelScope,
            started       = SharingStarted.WhileSubscribed(5000),
            initialValue  = 1
        )
}
