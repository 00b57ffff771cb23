/*
 * Lists three reading themes, each pairing a stored string with a display label; the companion
 * maps a string back to a theme and cycles through themes in order.
 */
package flipboard.cn.ui.screens.webview

/**
 * WebView 主题枚举
 *
 * 支持浅色、护眼、夜间三种阅读模式
 */
enum class WebViewTheme(val value: String, val displayName: String) {
    LIGHT("light", "浅色"),
    SEPIA("sepia", "护眼"),
    DARK("dark", "夜间");

    companion object {
        fun fromValue(value: String?): WebViewTheme {
            // Null or unmatched strings fall back to LIGHT.
            return entries.find { it.value == value } ?: LIGHT
        }

        fun next(current: WebViewTheme): WebViewTheme {
            return when (current) {
                LIGHT -> SEPIA
                SEPIA -> DARK
                DARK -> LIGHT
            }
        }
    }
}
