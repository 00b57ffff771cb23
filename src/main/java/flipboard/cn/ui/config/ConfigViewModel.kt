/*
 * Exposes the repository's app configuration to the UI as a StateFlow and derives a separate
 * menu-item list from it. appConfig starts as a default AppConfig and keeps collecting upstream
 * until 5 seconds after its last subscriber leaves. The init collector copies each emitted
 * config's menu items into menuItems. refreshConfig only asks the repository to download; new
 * values reach both flows solely through the repository's appConfig flow. getMenuItem and
 * isFeatureEnabled read the current snapshot synchronously.
 */
package flipboard.cn.ui.config

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import flipboard.cn.data.config.AppConfig
import flipboard.cn.data.config.MenuItem
import flipboard.cn.data.repository.ConfigRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * 配置ViewModel
 * 管理应用配置状态
 */
@HiltViewModel
class ConfigViewModel @Inject constructor(
    private val configRepository: ConfigRepository
) : ViewModel() {
    
    companion object {
        private const val TAG = "ConfigViewModel"
    }
    
    // 应用配置StateFlow
    val appConfig: StateFlow<AppConfig> = configRepository.appConfig
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = AppConfig()
        )
    
    // 菜单项列表
    private val _menuItems = MutableStateFlow<List<MenuItem>>(emptyList())
    val menuItems: StateFlow<List<MenuItem>> = _menuItems.asStateFlow()
    
    init {
        // 监听配置变化并更新菜单项
        viewModelScope.launch {
            // This collector stays subscribed for the ViewModel's lifetime, so
            // WhileSubscribed(5000) never sees zero subscribers and appConfig stays active until
            // viewModelScope is cancelled; the first value is the default AppConfig.
            appConfig.collect { config ->
                _menuItems.value = config.menu.items
                Log.d(TAG, "菜单项已更新: ${config.menu.items.size}项")
            }
        }
    }
    
    /**
     * 刷新配置
     */
    fun refreshConfig() {
        viewModelScope.launch {
            try {
                // A failure arrives either as a failed Result or as a thrown exception; both are
                // only logged, and callers get no return value.
                val result = configRepository.downloadAndUpdateConfig(true)
                if (result.isSuccess) {
                    Log.d(TAG, "配置刷新成功")
                } else {
                    Log.e(TAG, "配置刷新失败: ${result.exceptionOrNull()?.message}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "配置刷新异常", e)
            }
        }
    }
    
    /**
     * 获取指定ID的菜单项
     */
    fun getMenuItem(id: String): MenuItem? {
        // Returns the first item with a matching id, or null when none matches or the list is
        // still empty.
        return menuItems.value.find { it.id == id }
    }
    
    /**
     * 检查功能是否启用
     */
    fun isFeatureEnabled(featureName: String): Boolean {
        // Only these three exact names map to flags; any other name, including a different case,
        // yields false.
        return when (featureName) {
            "darkMode" -> appConfig.value.features.darkMode
            "notifications" -> appConfig.value.features.notifications
            "analytics" -> appConfig.value.features.analytics
            else -> false
        }
    }
}
