/*
 * Hosts the app's single Compose screen and connects it to injected services. The system splash
 * screen stays up while the view model's UI state asks for it, and then FbApp renders using the
 * splash-ad state from the view model. On first launch a privacy-agreement dialog appears until
 * the user agrees; it hides while a webview route is shown and returns on the next navigation
 * elsewhere. Agreeing saves the choice, disagreeing finishes the activity, and after agreement a
 * WebView preload is scheduled two seconds later. Deep links from the launch intent and later
 * intents go through the nav controller captured from composition, and QQ login results are
 * forwarded from onActivityResult.
 */
package flipboard.cn

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import androidx.navigation.compose.currentBackStackEntryAsState
import dagger.hilt.android.AndroidEntryPoint
import flipboard.cn.data.local.UserPreferences
import flipboard.cn.data.repository.ConfigRepository
import flipboard.cn.data.repository.UserRepository
import flipboard.cn.ui.FbApp
import flipboard.cn.ui.rememberFbAppState
import flipboard.cn.ui.analytics.AnalyticsHelper
import flipboard.cn.ui.analytics.LocalAnalyticsHelper
import flipboard.cn.ui.components.PrivacyAgreementDialog
import flipboard.cn.ui.navigation.navigateToWebView
import flipboard.cn.ui.theme.FbTheme
import flipboard.cn.util.NetworkMonitor
import flipboard.cn.util.SocialAccountHelper
import flipboard.cn.webview.PreloadWebView
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Hilt fills the lateinit fields below during super.onCreate, so none of them may be read earlier
 * in onCreate.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    private val viewModel: MainActivityViewModel by viewModels()
    
    @Inject
    lateinit var socialAccountHelper: SocialAccountHelper
    
    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var sessionManager: flipboard.cn.data.local.SessionManager

    @Inject
    lateinit var networkMonitor: NetworkMonitor

    @Inject
    lateinit var configRepository: ConfigRepository

    @Inject
    lateinit var userPreferences: UserPreferences
    
    @Inject
    lateinit var analyticsHelper: AnalyticsHelper
    
    @Inject
    lateinit var deepLinkHandler: flipboard.cn.util.DeepLinkHandler
    
    /**
     * Set from inside composition so onNewIntent can reach it. It stays null until setContent
     * first composes, and an intent arriving before then is only recorded by setIntent.
     */
    private var navController: androidx.navigation.NavController? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        // 在super.onCreate()之前安装SplashScreen
        val splashScreen = installSplashScreen()
        
        super.onCreate(savedInstanceState)

        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.auto(
                android.graphics.Color.TRANSPARENT,
                android.graphics.Color.TRANSPARENT
            ),
            navigationBarStyle = SystemBarStyle.dark(
                android.graphics.Color.BLACK
            )
        )

        // 在splash期间保持显示，直到初始化完成
        splashScreen.setKeepOnScreenCondition {
            // This lambda is polled while the splash is visible, so it reads the current value
            // directly instead of suspending.
            viewModel.uiState.value.shouldKeepSplashScreen()
        }

        // 收集配置数据
        lifecycleScope.launch {
            // collectLatest runs for the life of lifecycleScope and only logs the version when the
            // config is non-null.
            viewModel.appConfig.collectLatest { config ->
                if (config != null) {
                    Log.d(TAG, "配置已更新: ${config.app.version}")
                }
            }
        }

        setContent {
            val appState = rememberFbAppState(networkMonitor, userRepository, sessionManager)
            navController = appState.navController
            
            // 协程作用域
            val coroutineScope = rememberCoroutineScope()
            
            // 隐私协议相关状态
            val privacyAgreed by userPreferences.privacyAgreed.collectAsState(initial = true)
            // 是否需要显示隐私协议弹窗（尚未同意隐私协议）
            val needShowPrivacyDialog = remember { mutableStateOf(false) }
            // 隐私协议弹窗当前是否可见
            val isPrivacyDialogVisible = remember { mutableStateOf(false) }
            
            // 首次进入应用时，检查是否需要显示隐私协议弹窗
            LaunchedEffect(Unit) {
                // Reads the stored value once with first() instead of using the collectAsState
                // initial value of true, so the dialog decision rests on what is actually
                // persisted.
                val isAgreed = userPreferences.privacyAgreed.first()
                if (!isAgreed) {
                    // 如果没有同意过隐私协议，则显示弹窗
                    needShowPrivacyDialog.value = true
                    // needShowPrivacyDialog marks agreement as still pending, while
                    // isPrivacyDialogVisible can be turned off temporarily when a link opens a
                    // webview.
                    isPrivacyDialogVisible.value = true
                }
            }
            
            // 监听导航状态，确保在WebView页面不显示隐私弹窗
            val navBackStackEntry by appState.navController.currentBackStackEntryAsState()
            
            // 每次导航变化时都检查是否应该显示弹窗
            LaunchedEffect(navBackStackEntry) {
                // This effect restarts on every back stack change. For example, if a link in the
                // dialog opens a webview and the user goes back, the new entry's route does not
                // start with "webview", so the dialog shows again.
                if (needShowPrivacyDialog.value) {
                    val currentRoute = navBackStackEntry?.destination?.route
                    // 如果当前不是WebView页面，则显示弹窗
                    if (currentRoute == null || !currentRoute.startsWith("webview")) {
                        isPrivacyDialogVisible.value = true
                    }
                }
            }

            // The State is unwrapped into currentConfig below so the logging effect is keyed on
            // the config value itself.
            val appConfigState = viewModel.appConfig.collectAsState()
            val splashAd by viewModel.splashAd.collectAsState()
            val showSplashAd by viewModel.showSplashAd.collectAsState()

            LaunchedEffect(showSplashAd) {
                if (showSplashAd) {
                    // Keyed on showSplashAd, so the countdown is requested each time the flag
                    // turns true and never while it is false.
                    viewModel.ensureSplashCountdown()
                }
            }

            // appConfig变化时记录日志
            val currentConfig = appConfigState.value
            LaunchedEffect(currentConfig) {
                if (currentConfig != null) {
                    Log.d(TAG, "在Compose中使用配置: ${currentConfig.app.version}")
                }
            }
            
            // 隐私协议已同意后，延迟加载预创建的WebView
            LaunchedEffect(privacyAgreed) {
                if (privacyAgreed) {
                    // privacyAgreed starts as true before the stored value arrives. If a stored
                    // false arrives within these two seconds, the key change cancels the delay and
                    // no preload is scheduled.
                    kotlinx.coroutines.delay(2000) // 延迟2秒
                    PreloadWebView.schedulePreload(applicationContext)
                }
            }

            // 提供分析助手到CompositionLocal
            CompositionLocalProvider(LocalAnalyticsHelper provides analyticsHelper) {
                // Code inside FbApp can read analyticsHelper through LocalAnalyticsHelper because
                // of the provider wrapping it.
                FbTheme {
                    FbApp(
                        appState = appState,
                        splashAd = splashAd,
                        showSplashAd = showSplashAd,
                        onDismissSplashAd = { viewModel.dismissSplashAd() },
                        onSplashAdLinkClick = { deepLinkHandler.handleExternalDeepLink(it, appState.navController) },
                        adCacheManager = viewModel.adCacheManager
                    )
                    
                    // 显示隐私协议弹窗（如果需要且不在WebView页面）
                    if (needShowPrivacyDialog.value && isPrivacyDialogVisible.value) {
                        // Rendered only while agreement is pending and no link has hidden it.
                        PrivacyAgreementDialog(
                            onAgree = {
                                // 用户同意隐私协议
                                coroutineScope.launch {
                                    // The write runs in the composition's coroutine scope, and the
                                    // flags below are cleared at once without waiting for it to
                                    // finish.
                                    userPreferences.savePrivacyAgreed(true)
                                }
                                needShowPrivacyDialog.value = false
                                isPrivacyDialogVisible.value = false
                            },
                            onDisagree = {
                                // 用户不同意，关闭应用
                                finish()
                            },
                            onOpenUrl = { url, _ ->
                                // 点击链接时，先取消显示弹窗，然后导航到WebView页面
                                isPrivacyDialogVisible.value = false
                                
                                appState.navController.navigateToWebView(url)
                            }
                        )
                    }
                }
            }
            
            // 处理启动时的深度链接
            LaunchedEffect(Unit) {
                // Keyed on Unit, so only the intent present at first composition is handled here.
                // Later intents go through onNewIntent.
                intent?.let { deepLinkHandler.handleIntent(it, appState.navController) }
            }
        }
    }
    
    override fun onNewIntent(intent: android.content.Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent return this one rather than the
        // launch intent.
        setIntent(intent)
        
        // 处理新的深度链接
        navController?.let { deepLinkHandler.handleIntent(intent, it) }
    }
    
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is logged and passed on whatever its requestCode, and socialAccountHelper
        // decides whether it applies.
        Log.d(TAG, "onActivityResult: requestCode=$requestCode, resultCode=$resultCode, data=$data")
        // 处理QQ登录回调
        socialAccountHelper.handleQQActivityResult(requestCode, resultCode, data)
    }

    companion object {
        private const val TAG = "MainActivity"
    }
}
