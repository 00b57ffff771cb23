package flipboard.cn.ui.analytics

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The analytics helper for composables. MainActivity provides the injected one; outside it
 * (previews, tests) a stub is used.
 */
val LocalAnalyticsHelper = staticCompositionLocalOf<AnalyticsHelper> {
    StubAnalyticsHelper()
}
