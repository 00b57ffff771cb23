/*
 * Backs the article detail screen. load fetches an article once per id: it first publishes the
 * fallback URL with a loading flag, then on success fills the title, URL and interaction flags
 * into the state flow, while a child coroutine stores the article and marks it read. The like,
 * collect and follow updates only change local state. The screen hands in its WebView, which is
 * destroyed when the view model is cleared.
 */
package flipboard.cn.ui.screens.article

import android.webkit.WebView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import flipboard.cn.data.local.SessionManager
import flipboard.cn.data.local.UserPreferences
import flipboard.cn.data.repository.FeedRepository
import flipboard.cn.ui.screens.webview.WebViewTheme
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class ArticleDetailViewModel @Inject constructor(
    val feedRepository: FeedRepository,
    private val userPreferences: UserPreferences,
    private val sessionManager: SessionManager,
) : ViewModel() {

    private val _state = MutableStateFlow(ArticleDetailState())
    val state: StateFlow<ArticleDetailState> = _state.asStateFlow()

    /**
     * Mirrors the stored theme preference, reading LIGHT until the first value arrives, and keeps
     * collecting for five seconds after the last subscriber leaves.
     */
    val webViewTheme: StateFlow<WebViewTheme> = userPreferences.webViewTheme
        .map { WebViewTheme.fromValue(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), WebViewTheme.LIGHT)

    fun toggleWebViewTheme() {
        viewModelScope.launch {
            // The next theme is computed from the cached value, which is still LIGHT if no stored
            // preference has been collected yet.
            val next = WebViewTheme.next(webViewTheme.value)
            userPreferences.saveWebViewTheme(next.value)
        }
    }

    /**
     * Set before the fetch starts, so a second load call with the same id returns at once,
     * whatever the first fetch's outcome.
     */
    private var loadedArticleId: String? = null

    /** 持有的 WebView 实例，在 onCleared 时销毁 */
    private var webView: android.webkit.WebView? = null

    fun getWebView(): android.webkit.WebView? = webView
    fun setWebView(newWebView: android.webkit.WebView?) { webView = newWebView }

    fun load(articleId: String, fallbackUrl: String) {
        if (loadedArticleId == articleId) return
        loadedArticleId = articleId

        viewModelScope.launch {
            _state.value = _state.value.copy(
                articleId = articleId,
                actualUrl = fallbackUrl.ifBlank { null },
                isLoading = true,
                error = null,
            )

            feedRepository.getArticleDetail(articleId)
                .onSuccess { article ->
                    launch {
                        feedRepository.insertArticleToDatabase(article)
                        val userId = userPreferences.userId.firstOrNull()
                        if (!userId.isNullOrBlank() && articleId.isNotBlank()) {
                            feedRepository.markArticleAsRead(userId, articleId)
                        }
                    }
                    _state.value = _state.value.copy(
                        articleId = articleId,
                        title = article.section?.name?.takeIf { it.isNotEmpty() } ?: article.title,
                        actualUrl = fallbackUrl.ifBlank { article.link }.takeIf { !it.isNullOrBlank() },
                        section = article.section,
                        hasFollowedSection = article.hasFollowedSection ?: false,
                        hasLiked = article.hasLiked ?: false,
                        hasCollected = article.hasCollected ?: false,
                        isLoading = false,
                        error = null,
                    )
                }
                .onFailure { error ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        error = error.message,
                    )
                }
        }
    }

    fun updateLikeStatus(hasLiked: Boolean) {
        _state.value = _state.value.copy(hasLiked = hasLiked)
    }

    fun updateCollectStatus(hasCollected: Boolean) {
        _state.value = _state.value.copy(hasCollected = hasCollected)
    }

    fun updateFollowStatus(hasFollowed: Boolean) {
        _state.value = _state.value.copy(hasFollowedSection = hasFollowed)
    }

    /**
     * 离开页面（暂停或退出）时再记一次已读，使浏览记录的时间是最后阅读的时间。
     */
    fun commitReadingHistoryOnExit() {
        // Nothing is recorded if load was never called.
        val articleId = loadedArticleId ?: return
        viewModelScope.launch {
            val userId = userPreferences.userId.firstOrNull()
            if (!userId.isNullOrBlank() && articleId.isNotBlank()) {
                feedRepository.markArticleAsRead(userId, articleId)
            }
        }
    }

    /**
     * Counts as logged in only while the session token is non-blank at the moment of the call.
     */
    fun isUserLoggedIn(): Boolean = !sessionManager.authToken.value.isNullOrBlank()

    override fun onCleared() {
        super.onCleared()
        // Destroys the held WebView and clears the reference, so a cleared view model never hands
        // it out again.
        webView?.destroy()
        webView = null
    }
}
