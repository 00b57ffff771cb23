/*
 * Shows a web page in a WebView that the view model keeps and reuses, beneath a fixed white title
 * bar holding a back button and the page title. The AndroidView factory either reattaches the
 * cached WebView or takes one from PreloadWebView and loads the url. The update block reloads only
 * when the url differs from webViewUrl or the view is blank. WebViewClient and WebChromeClient
 * callbacks write into shared Compose state (isLoading, webViewVisible, pageTitle,
 * showErrorDialog, pendingDeepLink), which drives the spinner, the WebView's alpha and a dialog
 * offering to open a link externally with ACTION_VIEW. Lifecycle pause and resume are forwarded to
 * the WebView, and on dispose the WebView is only detached from its parent.
 */
package flipboard.cn.ui.screens.webview

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import flipboard.cn.R
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.components.AppIcon
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens
import flipboard.cn.webview.PreloadWebView
import kotlinx.coroutines.delay

/**
 * WebView 页面：顶部自定义标题栏
 */
@Composable
fun WebViewScreen(
    url: String,
    onBackClick: () -> Unit,
    onOpenDeepLink: (String) -> Boolean,
    viewModel: WebViewViewModel = hiltViewModel()
) {
    // These three survive configuration changes through rememberSaveable, while the dialog state
    // below resets. Starting as loading and invisible keeps the WebView hidden until a callback
    // reports that a page is ready.
    var isLoading by rememberSaveable { mutableStateOf(true) }
    var pageTitle by rememberSaveable { mutableStateOf("") }
    var webViewVisible by rememberSaveable { mutableStateOf(false) }
    // showErrorDialog and pendingDeepLink are set together by the WebViewClient and cleared
    // together on every dialog exit path, so an open dialog always has a link to offer.
    var showErrorDialog by remember { mutableStateOf(false) }
    var pendingDeepLink by remember { mutableStateOf<String?>(null) }

    // The confirm button of the dialog starts its ACTION_VIEW intent from this context.
    val context = LocalContext.current

    // 使用 rememberUpdatedState 确保闭包中的 url 始终是最新值
    val currentUrlState = rememberUpdatedState(url)

    // 用于检测 URL 是否变化
    var webViewUrl by remember { mutableStateOf(url) }

    // 生命周期管理：PreloadWebView 常驻，不销毁，但 pause/resume 控制
    DisposableEffect(Unit) {
        // Leaving composition only detaches the WebView and does not destroy it, so the view model
        // keeps it and the next factory call can attach it again. A View can have only one parent,
        // so it must be detached before another container adds it.
        onDispose {
            // viewModel.webView stays null until the factory stores it, so nothing happens if the
            // screen leaves before the first creation.
            viewModel.webView?.let { hotWebView ->
                (hotWebView.parent as? ViewGroup)?.removeView(hotWebView)
            }
        }
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner, so a new owner registers a fresh observer and onDispose removes the
    // old one.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            viewModel.webView?.let { hotWebView ->
                when (event) {
                    // pauseTimers and resumeTimers act on every WebView in the process, not only
                    // this one.
                    Lifecycle.Event.ON_PAUSE -> {
                        hotWebView.onPause()
                        hotWebView.pauseTimers()
                    }
                    Lifecycle.Event.ON_RESUME -> {
                        hotWebView.onResume()
                        hotWebView.resumeTimers()
                    }
                    else -> {}
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Status bar inset in dp. For example, 24dp plus the 40dp header gives a totalTopBarHeight of
    // 64dp, and the WebView is padded by that plus padding16.
    val statusBarHeight = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()

    // 自定义标题栏高度：状态栏高度 + 自定义栏高度
    val customHeaderHeight = 40.dp
    val totalTopBarHeight = statusBarHeight + customHeaderHeight
    val density = LocalDensity.current

    // 设置状态栏：颜色透明、深色图标
    val view = LocalView.current
    // Null when no Activity lies in the view's context chain, and then the status bar settings
    // below are skipped.
    val window = view.context.getActivity()?.window
    
    // Keyed on Unit, so it runs once per entry into composition. Nothing is restored on dispose,
    // so the transparent bar and dark icons persist after leaving.
    DisposableEffect(Unit) {
        if (window != null) {
            window.statusBarColor = Color.Transparent.toArgb()
            val insetsController = WindowCompat.getInsetsController(window, view)
            insetsController.isAppearanceLightStatusBars = true // 深色图标
        }
        
        onDispose {
            // 不需要恢复
        }
    }

    // Children are drawn in order: the WebView area, then the gradient, then the title row and the
    // dialog on top. The title row's padding comes before its 40dp height, so it spans the status
    // bar plus padding16 plus 40dp, matching the WebView's top padding.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // WebView 占满整屏，顶部预留自定义栏高度
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = totalTopBarHeight + AppDimens.padding16)
        ) {
            // factory runs when the AndroidView first enters composition. update runs after it and
            // again whenever state it reads changes.
            AndroidView(
                factory = { ctx ->
                    // 如果已存在 WebView，复用它（避免重复创建）
                    val cachedWebView = viewModel.webView?.also { existingWebView ->
                        // 移除旧的 parent
                        (existingWebView.parent as? ViewGroup)?.removeView(existingWebView)

                        // 重置可见性，立即显示
                        webViewVisible = true
                        isLoading = false
                    }

                    val hotWebView = cachedWebView ?: PreloadWebView.takeOrCreate(ctx)
                    hotWebView.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )

                    // 安全地移除旧的 interface（如果存在）
                    try {
                        // Removing the bridge first keeps a reused WebView from holding one bound
                        // to an earlier composition's onOpenDeepLink. Any exception is swallowed.
                        hotWebView.removeJavascriptInterface("AppBridge")
                    } catch (_: Throwable) {
                        // 忽略错误，可能不存在
                    }

                    // 供页面 JS 调用的桥接对象
                    class WebAppBridge(private val onOpenDeepLink: (String) -> Boolean) {
                        @JavascriptInterface
                        fun openDeepLink(link: String): Boolean = onOpenDeepLink(link)
                    }

                    hotWebView.addJavascriptInterface(
                        flipboard.cn.ui.screens.webview.WebAppBridge(onOpenDeepLink = onOpenDeepLink),
                        "AppBridge"
                    )

                    hotWebView.webViewClient = object : WebViewClient() {
                        // Returning true cancels the WebView's own navigation and false lets it
                        // load. Checks run in order: non-web schemes first, then _open_mode, then
                        // a normal load.
                        override fun shouldOverrideUrlLoading(
                            view: WebView,
                            req: android.webkit.WebResourceRequest
                        ): Boolean {
                            // 处理 deeplink（非 HTTP/HTTPS 的 scheme）
                            val requestUrl = req.url?.toString() ?: return false
                            // The scheme is lowercased so that "HTTPS" matches "https". A URL
                            // without a scheme gives null and skips the first branch.
                            val uri = Uri.parse(requestUrl)
                            val scheme = uri.scheme?.lowercase()
                            
                            // 如果是 deeplink（非 HTTP/HTTPS），先交给 onOpenDeepLink 处理，处理不了再询问用户
                            if (scheme != null && scheme != "http" && scheme != "https" && scheme != "javascript" && scheme != "about" && scheme != "data") {
                                // When orig_params is present and not blank, its decoded value is
                                // appended to the full request URL after a "?". Otherwise the
                                // request URL is used unchanged.
                                val orig = uri.getQueryParameter("orig_params")?.takeIf { it.isNotBlank() }
                                val deepLinkUrl = orig?.let { "$requestUrl?$it" } ?: requestUrl

                                // If the host handles the link, navigation is cancelled and no
                                // dialog appears.
                                if (onOpenDeepLink(deepLinkUrl)) {
                                    return true
                                }
                                
                                // 显示对话框询问用户是否要打开 App
                                pendingDeepLink = deepLinkUrl
                                // These are Compose state writes, so the next recomposition shows
                                // the dialog below.
                                showErrorDialog = true
                                return true // 拦截 deeplink，不允许 WebView 加载
                            }
                            
                            // 支持跳转回 originUrl（从 orig_params 参数中获取）
                            val orig = uri.getQueryParameter("orig_params")
                            // Built the same way as for scheme links, but used only when
                            // _open_mode is deep_link. An ordinary load ignores it and the WebView
                            // loads the request as sent.
                            val finalUrl = if (!orig.isNullOrBlank()) {
                                "$requestUrl?$orig"
                            } else {
                                requestUrl
                            }

                            // 检查是否是 deep_link 类型（通过 URL 参数判断）
                            val isDeepLink = uri.getQueryParameter("_open_mode") == "deep_link"
                            if (isDeepLink) {
                                // deep_link 类型：直接弹出提示，不跳转
                                pendingDeepLink = finalUrl
                                showErrorDialog = true
                                return true // 不允许 WebView 加载
                            }

                            // 默认：允许 WebView 正常加载
                            return false
                        }

                        // Visibility is set at once, but isLoading is cleared one posted message
                        // later on the UI thread. The page therefore becomes opaque under the
                        // spinner before the spinner is removed.
                        override fun onPageFinished(view: WebView, url: String) {
                            // 页面加载完成，先显示 WebView，然后隐藏 loading
                            webViewVisible = true
                            // 使用 post 确保在下一帧隐藏 loading，减少闪烁
                            view.post {
                                isLoading = false
                            }
                        }

                        // Errors for subresources such as images or scripts are ignored, so a
                        // failing asset does not end the loading state. A main-frame error reveals
                        // whatever the WebView is showing.
                        override fun onReceivedError(
                            view: WebView,
                            request: android.webkit.WebResourceRequest,
                            error: android.webkit.WebResourceError
                        ) {
                            // 只处理主框架的错误
                            if (request.isForMainFrame) {
                                webViewVisible = true
                                isLoading = false
                            }
                        }
                    }

                    hotWebView.webChromeClient = object : WebChromeClient() {
                        // A null title leaves the previous title shown.
                        override fun onReceivedTitle(view: WebView, title: String?) {
                            title?.let {
                                pageTitle = it
                            }
                        }
                        // Progress of 100 reveals the view even before onPageFinished. isLoading
                        // stays true until onPageFinished or a main-frame error clears it.
                        override fun onProgressChanged(view: WebView, newProgress: Int) {
                            if (newProgress >= 100) {
                                webViewVisible = true
                            }
                        }
                    }
                    
                    if (cachedWebView != null) {
                        // Returning here skips stopLoading and loadUrl, so a reattached WebView
                        // keeps its current page. update then decides whether a reload is needed.
                        return@AndroidView cachedWebView
                    }

                    // loadUrl 之前，确保旧内容立即停止和隐藏
                    hotWebView.stopLoading()
                    webViewVisible = false
                    isLoading = true
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        // Only http and https URLs are loaded. Any other value leaves the WebView
                        // unloaded.
                        hotWebView.loadUrl(url)
                        webViewUrl = url
                    } else {
                        webViewUrl = "" // 标记为空，避免后续更新时重复加载
                        // Nothing will load, so no callback would ever clear the spinner. It is
                        // turned off here instead.
                        isLoading = false
                    }

                    // 保存 WebView 实例到缓存
                    viewModel.webView = hotWebView

                    hotWebView
                },
                modifier = Modifier
                    .matchParentSize()
                    .graphicsLayer {
                        // Alpha 0 keeps the WebView laid out and loading while unseen, which
                        // removing it from the tree would not.
                        alpha = if (webViewVisible) 1f else 0f
                    },
                update = { hotWebView ->
                    // 使用 rememberUpdatedState 获取最新的 url 值
                    val currentUrl = currentUrlState.value
                    val webViewCurrentUrl = hotWebView.url
                    
                    // 只在 URL 真正变化时才更新，减少不必要的重新加载
                    if (currentUrl.startsWith("http://") || currentUrl.startsWith("https://")) {
                        // This branch covers a WebView that is reused but has no page, such as one
                        // showing about:blank. The next branch covers a url parameter that has
                        // changed since the last load.
                        if (webViewCurrentUrl.isNullOrEmpty() || webViewCurrentUrl == "about:blank") {
                            // WebView 是空页面（about:blank 或空），需要加载
                            webViewVisible = false
                            isLoading = true
                            hotWebView.stopLoading()
                            hotWebView.loadUrl(currentUrl)
                            webViewUrl = currentUrl
                        } else if (currentUrl != webViewUrl) {
                            // 当前 URL 与已加载的 URL 不一致，需要重新加载
                            webViewVisible = false
                            isLoading = true
                            hotWebView.stopLoading()
                            hotWebView.loadUrl(currentUrl)
                            webViewUrl = currentUrl
                        } else {
                            // URL 已经相同，如果已经加载完成，保持可见状态
                            if (!isLoading) {
                                // The view is revealed only once loading has finished. Otherwise
                                // onPageFinished or onProgressChanged reveal it later.
                                webViewVisible = true
                            }
                            // 确保 webViewUrl 与当前 URL 一致
                            webViewUrl = currentUrl
                        }
                    }
                    // 注意：对于空 URL，不在这里处理，完全由 factory 处理
                }
            )

            // 加载动画（显示在 WebView 之上）
            if (isLoading) {
                // One loop runs a 1200ms Y spin, a 100ms pause, a 1200ms X spin and another 100ms
                // pause, about 2600ms in all.
                val animDuration = 1200L
                val pauseDuration = 100L
                
                // 使用独立的 Animatable 实现卡顿动画
                val rotationY1 = remember { Animatable(0f) }
                // Both are remembered inside the isLoading branch, so they are dropped when
                // loading ends and start again from 0 next time.
                val rotationX1 = remember { Animatable(0f) }

                // 只在 isLoading 变化时启动动画，避免不必要的重启
                LaunchedEffect(isLoading) {
                    // The effect is cancelled when this branch leaves composition, which stops
                    // animateTo partway through a turn. The while check also ends the loop.
                    while (isLoading) {
                        rotationY1.animateTo(
                            targetValue = 360f,
                            animationSpec = tween(
                                durationMillis = animDuration.toInt(),
                                easing = LinearEasing
                            )
                        )
                        
                        delay(pauseDuration)
                        // Snapping 360 back to 0 looks identical on screen, and it lets the next
                        // animateTo run a full turn instead of none.
                        rotationY1.snapTo(0f)

                        rotationX1.animateTo(
                            targetValue = 360f,
                            animationSpec = tween(
                                durationMillis = animDuration.toInt(),
                                easing = LinearEasing
                            )
                        )
                        
                        delay(pauseDuration)
                        rotationX1.snapTo(0f)
                    }
                }

                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(bottom = 24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    val painter = painterResource(id = R.drawable.ic_app)
                    // cameraDistance is in pixels, so it is scaled by density. For example, a
                    // density of 3.0 gives 24000, which keeps the 3D flip from distorting at high
                    // densities.
                    val cameraDistancePx = LocalResources.current.displayMetrics.density * 8000
                    Image(
                        painter = painter,
                        contentDescription = "loading",
                        modifier = Modifier
                            .size(AppDimens.imageSize48)
                            .graphicsLayer {
                                rotationY = rotationY1.value
                                rotationX = rotationX1.value
                                cameraDistance = cameraDistancePx
                            }
                    )
                }
            }
        }

        // 自定义标题栏（带透明度的渐变遮罩）
        // 顶部从不透明到透明的渐变遮罩，用于 WebView 和标题栏之间的过渡
        Box(
            modifier = Modifier
                .align(Alignment.TopStart)
                .fillMaxWidth()
                .height(totalTopBarHeight)
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color.Black.copy(alpha = 0.5f),
                            Color.Black.copy(alpha = 0.2f),
                            Color.Transparent
                        ),
                        startY = 0f,
                        endY = with(density) { totalTopBarHeight.toPx() }
                    )
                )
        )

        // 标题栏内容（白色背景）
        Row(
            modifier = Modifier
                .background(Color.White)
                .align(Alignment.TopStart)
                .fillMaxWidth()
                .padding(
                    start = AppDimens.padding8,
                    top = statusBarHeight + AppDimens.padding16,
                    end = AppDimens.padding16
                )
                .height(customHeaderHeight),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 返回按钮
            Box(
                modifier = Modifier
                    .size(AppDimens.iconSize40)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.9f))
                    .noRippleClickable { onBackClick() },
                contentAlignment = Alignment.Center
            ) {
                AppIcon(
                    R.drawable.ic_chevron_left_24,
                    modifier = Modifier.size(AppDimens.iconSize24),
                    tint = AppColors.gray900,
                    contentDescription = "返回"
                )
            }

            Spacer(modifier = Modifier.width(AppDimens.padding4))

            // 页面标题
            AppText(
                pageTitle,
                color = AppColors.gray900,
                fontWeight = FontWeight.SemiBold,
                fontSize = AppDimens.textSize16,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

        // 错误对话框（当无法打开应用时显示）
        if (showErrorDialog) {
            // Dismissing by back press or an outside tap clears both fields, the same as Cancel.
            AlertDialog(
                onDismissRequest = {
                    showErrorDialog = false
                    pendingDeepLink = null
                },
                title = {
                    AppText(stringResource(R.string.webview_open_app_title))
                },
                text = {
                    AppText(stringResource(R.string.webview_open_app_message))
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            // 用户选择去打开，尝试打开上游 URL（Intent.ACTION_VIEW）
                            pendingDeepLink?.let { url ->
                                try {
                                    // Uri.parse does not validate the string. Failures surface
                                    // from startActivity, for example ActivityNotFoundException
                                    // when no app handles the scheme, and are logged. The dialog
                                    // closes either way.
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                                        // FLAG_ACTIVITY_NEW_TASK allows the start even when the
                                        // context is not an Activity.
                                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    }
                                    context.startActivity(intent)
                                } catch (e: Exception) {
                                    Log.e("WebViewScreen", "Failed to open URL: $url", e)
                                }
                            }
                            showErrorDialog = false
                            pendingDeepLink = null
                        },
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = Color(0xFF2196F3)
                        )
                    ) {
                        AppText(stringResource(R.string.webview_open_app_confirm))
                    }
                },
                dismissButton = {
                    TextButton(
                        onClick = {
                            showErrorDialog = false
                            pendingDeepLink = null
                        },
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = Color(0xFF2196F3)
                        )
                    ) {
                        AppText(stringResource(R.string.webview_open_app_cancel))
                    }
                }
            )
        }
    }
}

/**
 * Follows baseContext through ContextWrapper layers until it finds an Activity. It returns null
 * once it reaches a context that is not a wrapper, such as an application context.
 */
private fun Context.getActivity(): Activity? {
    var ctx: Context? = this
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}
