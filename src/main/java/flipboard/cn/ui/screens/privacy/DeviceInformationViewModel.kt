/*
 * Exposes a locally stored access count as a StateFlow, along with the device manufacturer name,
 * and increments that stored count once when the view model is created.
 */
package flipboard.cn.ui.screens.privacy

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import flipboard.cn.data.local.UserPreferences
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Until the stored flow emits, the count reads 1, and WhileSubscribed keeps collecting for five
 * seconds after the last subscriber leaves.
 */
@HiltViewModel
class DeviceInformationViewModel @Inject constructor(
    private val userPreferences: UserPreferences
) : ViewModel() {

    // 从本地存储中获取访问次数
    val deviceInfoAccessCount: StateFlow<Int> = userPreferences.deviceInfoAccessCount
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 1)

    /**
     * 获取设备品牌信息
     */
    val deviceBrand: String = Build.MANUFACTURER ?: ""

    /**
     * 增加设备信息访问次数
     */
    init {
        // 页面初始化时自动增加访问次数
        viewModelScope.launch {
            // This runs once per view model instance, not on each recomposition or rotation,
            // because the view model outlives configuration changes.
            userPreferences.incrementDeviceInfoAccessCount()
        }
    }
}
