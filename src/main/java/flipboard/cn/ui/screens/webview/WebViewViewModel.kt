package flipboard.cn.ui.screens.webview

import android.webkit.WebView
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * WebView 界面的 ViewModel
 *
 * 管理 WebView 实例的生命周期，确保在 ViewModel 销毁时 WebView 也被正确销毁，
 * 防止内存泄漏。
 */
@HiltViewModel
class WebViewViewModel @Inject constructor() : ViewModel() {
    var webView: WebView? = null

    /**
     * The ViewModel outlives configuration changes, so the WebView is kept across rotation and
     * released only when its owner is finally cleared.
     */
    override fun onCleared() {
        super.onCleared()
        webView?.destroy()
        // Drop the reference so nothing reaches the destroyed instance afterwards.
        webView = null
    }
}
