/*
 * Keeps one WebView stored in ArticleDetailViewModel and reuses it across compositions.
 * createWebView either reattaches the stored view with a fresh bridge and clients, or takes one
 * from PreloadWebView, starts the load and stores it with setWebView. updateWebView then reloads
 * only when the requested URL differs from what the view holds. The lifecycle observer pauses and
 * resumes that same stored view. Compose states for loaded, loading, error and current URL are
 * shared between these helpers and the web clients, and each tap action in the more menu closes
 * the menu by clearing moreMenuVisible.
 */
package flipboard.cn.ui.screens.article

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Slider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.model.SectionMeta
import flipboard.cn.ui.components.AppDivider
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.screens.follow.FollowViewModel
import flipboard.cn.ui.screens.interaction.InteractionReportViewModel
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens
import flipboard.cn.webview.PreloadWebView

// This file shows part of the article detail screen: lifecycle handling, the web view
// setup and update helpers, the follow action, and the more-menu items with their
// copy, open and report actions.

// Pauses and resumes the cached web view with the lifecycle of the screen.
private fun ArticleDetailViewModel.webViewLifecycleObserver(
    lifecycleOwner: LifecycleOwner,
    scope: DisposableEffectScope
): DisposableEffectResult {
    // The view is looked up at each event instead of being captured, so a view stored later is
    // still handled; with no stored view, events are ignored.
    val observer = LifecycleEventObserver { _, event ->
        getWebView()?.let { wv ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> {
                    wv.onPause()
                    // pauseTimers acts on timers of every WebView in the process, so it is paired
                    // with resumeTimers on ON_RESUME.
                    wv.pauseTimers()
                }

                Lifecycle.Event.ON_RESUME -> {
                    wv.onResume()
                    wv.resumeTimers()
                }

                else -> {}
            }
        }
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    // The observer is removed when the effect leaves composition, so it does not outlive the
    // screen.
    return scope.onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
}

private fun ArticleDetailViewModel.createWebView(
    app: Context,
    url: String,
    pageLoaded: MutableState<Boolean>,
    webViewLoading: MutableState<Boolean>,
    textSize: State<Float>,
    currentWebUrl: MutableState<String>,
    onOpenArticle: (String) -> Unit,
    webViewError: MutableState<Boolean>,
    loginPromptShown: MutableState<Boolean>
): WebView {
    // Reuse the web view kept by the view model, detached from its old parent.
    getWebView()?.let { existing ->
        (existing.parent as? ViewGroup)?.removeView(existing)
        // Point the bridge and clients at this composition's states and callbacks.
        runCatching { existing.removeJavascriptInterface("AppBridge") }
        // The new WebAppBridge binds the current onOpenArticle; runCatching on the removal above
        // ignores any exception thrown by it.
        existing.addJavascriptInterface(WebAppBridge(onOpenArticle), "AppBridge")
        existing.webViewClient = FeedWebViewClient(
            pageLoaded,
            webViewLoading,
            onOpenArticle,
            webViewError,
            loginPromptShown
        )
        existing.webChromeClient = FeedWebChromeClient(pageLoaded)
        // The reused view keeps its page, so the states are set to loaded and idle without
        // reloading; text zoom and currentWebUrl are not touched on this path.
        pageLoaded.value = true
        webViewLoading.value = false
        return existing
    }
    // A new or preloaded view fills its parent and gets the same bridge and clients as the reused
    // path.
    val wv = PreloadWebView.takeOrCreate(app).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        runCatching { removeJavascriptInterface("AppBridge") }
        addJavascriptInterface(WebAppBridge(onOpenArticle), "AppBridge")
        webViewClient = FeedWebViewClient(
            pageLoaded,
            webViewLoading,
            onOpenArticle,
            webViewError,
            loginPromptShown
        )
        webChromeClient = FeedWebChromeClient(pageLoaded)
        // textZoom is an integer percent; toInt truncates, so a slider value of 112.7 becomes 112.
        settings.textZoom = textSize.value.toInt()
        // Halts anything the preloaded view may still be loading before the states are reset for
        // this URL.
        stopLoading()
        pageLoaded.value = false
        webViewLoading.value = true
        // Only http and https URLs are loaded; any other value, including an empty string, clears
        // currentWebUrl and loads nothing.
        when {
            url.startsWith("http://") || url.startsWith("https://") -> {
                loadUrl(url)
                currentWebUrl.value = url
            }

            else -> {
                currentWebUrl.value = ""
            }
        }
    }
    // Storing the view lets the next call take the reuse branch and lets the lifecycle observer
    // find it.
    setWebView(wv)
    return wv
}

/**
 * 更新 WebView 配置
 */
private fun WebView.updateWebView(
    url: String,
    textSize: Float,
    currentWebUrl: MutableState<String>,
    pageLoaded: MutableState<Boolean>,
    webViewLoading: MutableState<Boolean>
) {
    // For a URL that is not http or https, only the text zoom is updated.
    val shouldLoad = url.startsWith("http://") || url.startsWith("https://")
    // The URL the view currently holds; null before anything has been loaded.
    val loadedUrl = this.url
    settings.textZoom = textSize.toInt()
    if (shouldLoad) {
        when {
            // An empty view, or one showing about:blank, gets its first real load.
            loadedUrl.isNullOrEmpty() || loadedUrl == "about:blank" -> {
                pageLoaded.value = false
                webViewLoading.value = true
                stopLoading()
                loadUrl(url)
                currentWebUrl.value = url
            }

            url != loadedUrl -> {
                pageLoaded.value = false
                webViewLoading.value = true
                stopLoading()
                loadUrl(url)
                currentWebUrl.value = url
            }

            else -> {
                // Same URL: loaded is set only when no load is running, so a load in progress is
                // not reported as done early; currentWebUrl takes the view's own URL.
                if (!webViewLoading.value) {
                    pageLoaded.value = true
                }
                currentWebUrl.value = loadedUrl
            }
        }
    }
}

// Follows or unfollows the article's section, asking for login first when needed.
private fun ArticleDetailViewModel.toggleSectionFollow(
    sectionMeta: SectionMeta,
    onLoginRequired: () -> Unit,
    followViewModel: FollowViewModel
) {
    if (isUserLoggedIn()) {
        // The login check comes first, so a logged-out user always gets onLoginRequired; a section
        // with a null id is skipped without any call.
        sectionMeta.id?.let { followViewModel.toggleSectionFollow(it) }
    } else {
        onLoginRequired()
    }
}

@Composable
private fun ColumnScope.ArticleMoreMenuItems(
    textSize: MutableState<Float>,
    context: Context,
    href: String,
    bareItemId: String,
    reportViewModel: InteractionReportViewModel,
    moreMenuVisible: MutableState<Boolean>
) {
    Column(
        modifier = Modifier
            .padding(horizontal = AppDimens.padding12, vertical = AppDimens.padding4)
            .width(160.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AppText(
            text = "字体大小",
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = AppDimens.padding4),
            color = AppColors.gray900,
            fontSize = AppDimens.textSize12
        )
        // The slider writes textSize directly; its 75 to 150 range is used as the textZoom percent
        // when the web view helpers next read it.
        Slider(
            value = textSize.value,
            onValueChange = { textSize.value = it },
            valueRange = 75f..150f
        )
        AppDivider()
        AppText(
            text = "复制链接",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = AppDimens.padding4)
                .noRippleClickable {
                    // Copies href as plain text under the label link.
                    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.setPrimaryClip(ClipData.newPlainText("link", href))
                    moreMenuVisible.value = false
                },
            color = AppColors.gray900,
            fontSize = AppDimens.textSize14
        )
        AppDivider()
        AppText(
            text = "复制 Deeplink",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = AppDimens.padding4)
                .noRippleClickable {
                    val deeplink = "flipboardcn://article/$bareItemId"
                    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.setPrimaryClip(ClipData.newPlainText("deeplink", deeplink))
                    moreMenuVisible.value = false
                },
            color = AppColors.gray900,
            fontSize = AppDimens.textSize14
        )
        AppDivider()
        AppText(
            text = "在浏览器中打开",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = AppDimens.padding4)
                .noRippleClickable {
                    // NEW_TASK lets startActivity run from a context that is not an Activity; any
                    // exception, such as no app handling the URI, is swallowed so the menu still
                    // closes.
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(href))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    } catch (_: Exception) {
                    }
                    moreMenuVisible.value = false
                },
            color = AppColors.gray900,
            fontSize = AppDimens.textSize14
        )
        AppDivider()
        AppText(
            text = "举报",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = AppDimens.padding4)
                .noRippleClickable {
                    // The report is sent with the article_detail_report source tag, and the menu
                    // closes without waiting for a result.
                    reportViewModel.reportArticle(bareItemId, "article_detail_report")
                    moreMenuVisible.value = false
                },
            color = AppColors.gray900,
            fontSize = AppDimens.textSize14
        )
    }
}
