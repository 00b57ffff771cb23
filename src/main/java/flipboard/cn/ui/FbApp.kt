/*
 * Root composable that takes the config view model from Hilt and exposes it and its current config
 * to all content through composition locals. Inside the app background it stacks the navigation
 * host, a snackbar host and an optional splash ad overlay. The offline flag from appState drives
 * an indefinite snackbar. The splash ad appears only when the flag, the ad and the cache manager
 * are all present.
 */
package flipboard.cn.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import flipboard.cn.R
import flipboard.cn.data.remote.dto.ad.AdItem
import flipboard.cn.ui.components.FbBackground
import flipboard.cn.ui.components.SplashAdOverlay
import flipboard.cn.ui.config.ConfigViewModel
import flipboard.cn.ui.config.LocalAppConfig
import flipboard.cn.ui.config.LocalConfigViewModel
import flipboard.cn.ui.navigation.AppNavHost
import flipboard.cn.ui.theme.AppDimens
import flipboard.cn.util.AdCacheManager

@Composable
fun FbApp(
    appState: FbAppState,
    modifier: Modifier = Modifier,
    splashAd: AdItem? = null,
    showSplashAd: Boolean = false,
    onDismissSplashAd: () -> Unit = {},
    onSplashAdLinkClick: (String) -> Unit = {},
    adCacheManager: AdCacheManager? = null,
) {
    val configViewModel: ConfigViewModel = hiltViewModel()
    // collectAsState recomposes on every new config, so LocalAppConfig below carries the latest
    // value rather than the first one.
    val appConfig by configViewModel.appConfig.collectAsState()

    CompositionLocalProvider(
        LocalConfigViewModel provides configViewModel,
        LocalAppConfig provides appConfig,
    ) {
        FbBackground(modifier = modifier) {
            val snackBarHostState = remember { SnackbarHostState() }

            val isOffline by appState.isOffline.collectAsStateWithLifecycle()
            // Resolved here because stringResource is composable and cannot be called inside the
            // LaunchedEffect coroutine.
            val notConnectedMessage = stringResource(R.string.error_not_connected)
            // Keyed on isOffline, so each change restarts the effect. Going back online cancels
            // the running showSnackbar call, which dismisses the indefinite message.
            LaunchedEffect(isOffline) {
                if (isOffline) {
                    snackBarHostState.showSnackbar(
                        message = notConnectedMessage,
                        duration = SnackbarDuration.Indefinite,
                    )
                }
            }

            // Box draws children in order, so the snackbar sits over the navigation host and the
            // splash overlay over both.
            Box(contentAlignment = Alignment.TopStart) {
                AppNavHost(
                    state = appState,
                    modifier = modifier,
                )
                // Above the main screen's bottom bar, so the offline message leaves the tabs usable.
                SnackbarHost(
                    snackBarHostState,
                    Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = AppDimens.height48),
                )
                // Splash ad overlay
                if (showSplashAd && splashAd != null && adCacheManager != null) {
                    // A link click also dismisses the overlay before the link is forwarded, so
                    // dismissal happens on both exit paths.
                    SplashAdOverlay(
                        adItem = splashAd,
                        adCacheManager = adCacheManager,
                        onDismiss = onDismissSplashAd,
                        onDeeplinkClick = { link ->
                            onDismissSplashAd()
                            onSplashAdLinkClick(link)
                        },
                    )
                }
            }
        }
    }
}
