/*
 * Preloads startup data for the main screen by running four requests in parallel: the app config,
 * the menu items, the bulletin board and the splash ad. It holds the Loading state for at least
 * one second. It then switches to Success and, if an ad was fetched, shows it while a countdown
 * runs. uiState, appConfig, splashAd and showSplashAd are the flows the UI observes. splashJob
 * keeps at most one countdown active, so only one timer can hide the ad.
 */
package flipboard.cn

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import flipboard.cn.data.config.AppConfig
import flipboard.cn.data.remote.dto.ad.AdItem
import flipboard.cn.data.repository.AdRepository
import flipboard.cn.data.repository.ConfigRepository
import flipboard.cn.data.repository.UserRepository
import flipboard.cn.util.AdCacheManager
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * MainActivity 的 ViewModel
 * 用于预加载必要的数据
 */
@HiltViewModel
class MainActivityViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val configRepository: ConfigRepository,
    private val adRepository: AdRepository,
    val adCacheManager: AdCacheManager
) : ViewModel() {
    
    /**
     * Starts as Loading and is reset to Loading on every loadInitialData call. It becomes Success
     * only after all four requests have finished, whether they succeeded or failed.
     */
    private val _uiState = MutableStateFlow<MainActivityUiState>(MainActivityUiState.Loading)
    val uiState: StateFlow<MainActivityUiState> = _uiState.asStateFlow()
    
    private val _appConfig = MutableStateFlow<AppConfig?>(null)
    val appConfig: StateFlow<AppConfig?> = _appConfig.asStateFlow()

    private val _splashAd = MutableStateFlow<AdItem?>(null)
    val splashAd: StateFlow<AdItem?> = _splashAd

    private val _showSplashAd = MutableStateFlow(false)
    val showSplashAd: StateFlow<Boolean> = _showSplashAd

    private var splashJob: Job? = null
    
    init {
        loadInitialData()
    }
    
    /**
     * The splash flags are cleared first so that a repeated load cannot show the ad from an
     * earlier run.
     */
    fun loadInitialData() {
        viewModelScope.launch {
            val startAt = System.currentTimeMillis()
            _splashAd.value = null
            _showSplashAd.value = false
            _uiState.value = MainActivityUiState.Loading
            
            // 使用 async 并行执行多个请求
            val configDeferred = async {
                try {
                    val result = configRepository.downloadAndUpdateConfig()
                    if (result.isSuccess) {
                        // Only a successful download replaces the config, so a failure keeps the
                        // previous value.
                        _appConfig.value = result.getOrNull()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            
            val menuDeferred = async {
                try {
                    userRepository.fetchMenuItems()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            
            val bulletinBoardDeferred = async {
                try {
                    userRepository.fetchBulletinBoard()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Unlike the other three requests, this one reports failure through the returned
            // Result, which is logged rather than caught. The ad returned by processAd is stored
            // as it is, and it may be null.
            val splashAdDeferred = async {
                val result = adRepository.fetchSplashAd()
                if (result.isSuccess) {
                    val ad = result.getOrNull()
                    Log.d("SplashAd", "fetchSplashAd success: $ad, action=${ad?.action}")
                    _splashAd.value = adCacheManager.processAd(ad)
                }
                result.exceptionOrNull()?.let {
                    Log.w("SplashAd", "fetchSplashAd error", it)
                }
                result
            }
            
            // 依次等待所有请求完成
            configDeferred.await()
            menuDeferred.await()
            bulletinBoardDeferred.await()
            splashAdDeferred.await()
            // For example, if the requests took 400 ms, the code waits another 600 ms, so Loading
            // lasts 1000 ms in total. If they took 1500 ms, there is no extra wait.
            val elapsed = System.currentTimeMillis() - startAt
            if (elapsed < MIN_SPLASH_TIME_MS) delay(MIN_SPLASH_TIME_MS - elapsed)
            
            // The ad image is loaded into memory before Success is emitted, so it is ready when
            // the ad becomes visible.
            _splashAd.value?.let { adCacheManager.preloadAdImageToMemory(it) }
            _uiState.value = MainActivityUiState.Success
            val activeAd = _splashAd.value
            if (activeAd != null) {
                // A null duration becomes 3 seconds (3000 ms), and zero or a negative value is
                // raised to 1 second (1000 ms).
                val seconds = (activeAd.duration ?: 3).coerceAtLeast(1)
                val duration = seconds * 1000L
                Log.d("SplashAd", "show splash ad, durationMs=$duration")
                _showSplashAd.value = true
                startSplashCountdown(duration)
            } else {
                Log.d("SplashAd", "no splash ad, skip showing")
            }
        }
    }

    fun dismissSplashAd() {
        _showSplashAd.value = false
    }

    /**
     * Restarts the timer only when the ad is still marked visible and no countdown job is active.
     * It uses the 5000 ms default rather than the ad's own duration.
     */
    fun ensureSplashCountdown() {
        if (!_showSplashAd.value) return
        if (splashJob?.isActive == true) return
        Log.d("SplashAd", "ensureSplashCountdown restart")
        startSplashCountdown()
    }

    private fun startSplashCountdown(durationMs: Long = DEFAULT_SPLASH_AD_DURATION_MS) {
        // Cancelling the earlier job ensures that an older timer cannot hide an ad that a newer
        // countdown is still showing.
        splashJob?.cancel()
        splashJob = viewModelScope.launch {
            Log.d("SplashAd", "countdown start ms=$durationMs")
            delay(durationMs)
            _showSplashAd.value = false
            Log.d("SplashAd", "countdown end -> hide ad")
        }
    }

    companion object {
        private const val DEFAULT_SPLASH_AD_DURATION_MS = 5000L
        private const val MIN_SPLASH_TIME_MS = 1000L
    }
}
