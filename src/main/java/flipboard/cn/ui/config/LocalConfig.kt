/*
 * Declares two CompositionLocals; reading either without a provider throws IllegalStateException.
 * Changing LocalAppConfig's value recomposes the whole provided subtree, while the ViewModel local
 * recomposes only its readers.
 */
package flipboard.cn.ui.config

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import flipboard.cn.data.config.AppConfig

/**
 * 本地配置CompositionLocal
 * 用于在Compose树中提供配置
 */
val LocalAppConfig: ProvidableCompositionLocal<AppConfig> = staticCompositionLocalOf<AppConfig> {
    error("No AppConfig provided")
}

/**
 * ViewModel CompositionLocal
 */
val LocalConfigViewModel: ProvidableCompositionLocal<ConfigViewModel> = compositionLocalOf<ConfigViewModel> {
    error("No ConfigViewModel provided")
}
