/*
 * Stores the WebView theme string in the caller's MutablePreferences, replacing any previous
 * theme.
 */
package flipboard.cn.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * 保存WebView主题
 */
internal suspend fun saveWebViewTheme(
    preferences: MutablePreferences,
    value: String
) {
    preferences[UserPreferences.WEBVIEW_THEME] = value
}
