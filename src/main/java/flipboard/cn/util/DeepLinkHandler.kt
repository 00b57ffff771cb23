/*
 * Routes incoming links to app screens and builds links in the app's own scheme. handleIntent and
 * handleExternalDeepLink both feed handleDeepLink, which sorts a Uri by scheme and host into three
 * kinds: open links that navigate through the NavController, callback links for social account
 * binding, and http or https links opened in a WebView. Open and callback links are dispatched on
 * their path with the leading slash removed, and then read query parameters named by the companion
 * constants. Callers must set socialAccountHelper and the active binding view model beforehand;
 * without them, callback and mini program links only log or are dropped.
 */
package flipboard.cn.util

import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.navigation.NavController
import flipboard.cn.ui.navigation.navigateToArticleDetail
import flipboard.cn.ui.navigation.navigateToFeed
import flipboard.cn.ui.navigation.navigateToVoteDetail
import flipboard.cn.ui.navigation.navigateToWebView
import flipboard.cn.ui.screens.profile.AccountBindingViewModel
import javax.inject.Inject
import javax.inject.Singleton

/**
 * DeepLink处理器
 * 处理flipboardcn://协议链接
 */
@Singleton
class DeepLinkHandler @Inject constructor() {

    /**
     * Scheme, hosts, paths and parameter names are shared by the parsers below and the create
     * methods, so a link built here matches what handleDeepLink expects.
     */
    companion object {
        private const val TAG = "DeepLinkHandler"
        
        // 协议常量
        const val SCHEME_FLIPBOARD = "flipboardcn"
        const val HOST_OPEN = "open"
        const val HOST_CALLBACK = "callback"
        
        // open 路径
        const val PATH_PROFILE = "profile"
        const val PATH_ARTICLE = "article"
        const val PATH_FEED = "feed"
        const val PATH_POLL_DETAIL = "poll"
        const val PATH_LINK = "link"
        const val PATH_MINIPROGRAM = "miniprogram"
        
        // callback 路径
        const val PATH_SOCIAL_BINDING = "social_binding"
        
        // 参数名
        const val PARAM_URL = "url"
        const val PARAM_TITLE = "title"
        const val PARAM_LAYOUT = "layout"
        const val PARAM_TYPE = "type"
        const val PARAM_ID = "id"
        const val PARAM_CODE = "code"
        const val PARAM_STATE = "state"
        const val PARAM_PATH = "path"
    }

    // 用于跳转微信小程序
    internal var socialAccountHelper: SocialAccountHelper? = null

    /**
     * 当前活跃的 AccountBindingViewModel 引用（用于处理社交账号回调）
     */
    private var activeAccountBindingViewModel: AccountBindingViewModel? = null

    /**
     * Callers register the view model that should receive social binding codes; passing null
     * detaches it, after which valid callbacks are silently ignored because of the safe call in
     * handleSocialBindingCallback.
     */
    fun setActiveAccountBindingViewModel(viewModel: AccountBindingViewModel?) {
        activeAccountBindingViewModel = viewModel
    }

    /**
     * 处理Intent中的DeepLink（推送点击带来的链接在 deeplink 附加参数里）
     */
    fun handleIntent(intent: Intent?, navController: NavController) {
        // Only ACTION_VIEW intents carry the link in their data; any other action is checked for a
        // string extra named deeplink, and a null intent does nothing.
        if (intent?.action == Intent.ACTION_VIEW) {
            val uri = intent.data
            if (uri != null) {
                handleDeepLink(uri, navController)
            }
        } else {
            intent?.getStringExtra("deeplink")?.let { handleExternalDeepLink(it, navController) }
        }
    }

    /**
     * 处理DeepLink
     */
    fun handleDeepLink(uri: Uri, navController: NavController) {
        Log.d(TAG, "处理DeepLink: $uri")

        // Branches are tried in order, but the scheme tests keep them exclusive: a flipboardcn
        // link whose host is neither open nor callback falls through to the log branch.
        when {
            isOpenDeepLink(uri) -> {
                handleOpenDeepLink(uri, navController)
            }
            isCallbackDeepLink(uri) -> {
                handleCallbackDeepLink(uri)
            }
            isHttpUrl(uri) -> {
                // HTTP/HTTPS链接统一用WebView打开
                handleHttpUrl(uri, navController)
            }
            else -> {
                Log.d(TAG, "未知的DeepLink: $uri")
            }
        }
    }

    /**
     * 检查是否是open协议
     */
    private fun isOpenDeepLink(uri: Uri): Boolean {
        return uri.scheme == SCHEME_FLIPBOARD && uri.host == HOST_OPEN
    }

    /**
     * 检查是否是callback协议
     */
    private fun isCallbackDeepLink(uri: Uri): Boolean {
        return uri.scheme == SCHEME_FLIPBOARD && uri.host == HOST_CALLBACK
    }

    /**
     * 检查是否是HTTP/HTTPS链接
     */
    private fun isHttpUrl(uri: Uri): Boolean {
        return uri.scheme == "http" || uri.scheme == "https"
    }

    /**
     * 处理open协议（结构化跳转）
     */
    private fun handleOpenDeepLink(uri: Uri, navController: NavController) {
        // Uri.path keeps the leading slash, so /article becomes article; a trailing slash such as
        // /article/ matches no branch, and a link without a path returns with no log.
        val path = uri.path?.removePrefix("/") ?: return
        Log.d(TAG, "处理open路径: $path")

        when (path) {
            PATH_LINK -> handleOpenLink(uri, navController)
            PATH_PROFILE -> handleOpenProfile(uri, navController)
            PATH_ARTICLE -> handleOpenArticle(uri, navController)
            PATH_FEED -> handleOpenFeed(uri, navController)
            PATH_POLL_DETAIL -> handleOpenPollDetail(uri, navController)
            PATH_MINIPROGRAM -> handleOpenMiniProgram(uri)
            else -> Log.d(TAG, "未知的open路径: $path")
        }
    }

    /**
     * 处理callback协议（回调处理）
     */
    private fun handleCallbackDeepLink(uri: Uri) {
        val path = uri.path?.removePrefix("/") ?: return

        when (path) {
            PATH_SOCIAL_BINDING -> handleSocialBindingCallback(uri)
            else -> Log.d(TAG, "未知的callback路径: $path")
        }
    }

    /**
     * 处理社交账号绑定回调
     * flipboardcn://callback/social_binding?code=xxx&state=xxx&type=xxx
     */
    private fun handleSocialBindingCallback(uri: Uri) {
        val code = uri.getQueryParameter(PARAM_CODE)
        val state = uri.getQueryParameter(PARAM_STATE)
        val type = uri.getQueryParameter(PARAM_TYPE)

        // code and state are both required; type is only logged and plays no part in choosing the
        // platform.
        if (code != null && state != null) {
            Log.d(TAG, "社交账号绑定回调: state=$state, type=$type")
            
            // Example: state wechat_xyz equal to the helper's authState yields wechat, and a state
            // containing both words picks wechat because that test comes first. A null helper
            // makes authState null, which never equals the non-null state, so the link is dropped.
            val platform = when {
                // Only the state that SocialAccountHelper sent with its request is taken.
                state != socialAccountHelper?.authState -> return
                state.contains("wechat") -> "wechat"
                state.contains("qq") -> "qq"
                else -> return
            }
            
            // 使用当前活跃的 AccountBindingViewModel 处理回调
            activeAccountBindingViewModel?.bindSocialAccount(platform, code)
        } else {
            Log.e(TAG, "社交账号绑定回调参数缺失")
        }
    }

    /**
     * 处理open协议（内置HTTP链接）
     * flipboardcn://open/link?url=encoded_url
     */
    private fun handleOpenLink(uri: Uri, navController: NavController) {
        val url = uri.getQueryParameter(PARAM_URL)
        if (url != null) {
            // getQueryParameter has already decoded the url.
            Log.d(TAG, "打开链接: $url")
            navController.navigateToWebView(url)
        } else {
            Log.e(TAG, "链接参数缺失")
        }
    }

    /**
     * 处理打开个人资料
     * flipboardcn://open/profile?id=user_id
     */
    private fun handleOpenProfile(uri: Uri, navController: NavController) {
        val userId = uri.getQueryParameter(PARAM_ID)
        if (userId != null) {
            Log.d(TAG, "打开个人资料: $userId")
        } else {
            Log.e(TAG, "个人资料ID缺失")
        }
    }

    /**
     * 处理打开文章
     * flipboardcn://open/article?id=article_id&link=xxx
     */
    private fun handleOpenArticle(uri: Uri, navController: NavController) {
        val articleId = uri.getQueryParameter(PARAM_ID)
        val link = uri.getQueryParameter("link")
        if (articleId != null) {
            // A missing link parameter is passed as an empty string; without an id nothing happens
            // and nothing is logged, as in the poll and feed handlers.
            navController.navigateToArticleDetail(articleId, link ?: "")
        }
    }

    /**
     * 处理打开投票详情
     * flipboardcn://open/poll?id=poll_id
     */
    private fun handleOpenPollDetail(uri: Uri, navController: NavController) {
        val pollId = uri.getQueryParameter(PARAM_ID)
        if (pollId != null) {
            navController.navigateToVoteDetail(pollId)
        }
    }

    /**
     * 处理打开Feed Tab
     * flipboardcn://open/feed?id=feed_id
     */
    private fun handleOpenFeed(uri: Uri, navController: NavController) {
        val feedId = uri.getQueryParameter(PARAM_ID)
        if (feedId != null) {
            navController.navigateToFeed(feedId)
        }
    }

    /**
     * 处理打开微信小程序
     * flipboardcn://open/miniprogram?username=xxx&path=xxx
     */
    private fun handleOpenMiniProgram(uri: Uri) {
        val userName = uri.getQueryParameter("username")
        // Null and empty usernames both stop here, before the helper is touched.
        if (userName.isNullOrEmpty()) {
            Log.e(TAG, "小程序原始ID缺失")
            return
        }

        val path = uri.getQueryParameter(PARAM_PATH)
        val type = 0 // 默认为正式版

        Log.d(TAG, "跳转微信小程序: userName=$userName, path=$path, type=$type")
        
        // With no helper set, the safe call yields null and the elvis branch logs the error
        // instead of launching.
        socialAccountHelper?.launchWeChatMiniProgram(userName, path, type)
            ?: Log.e(TAG, "SocialAccountHelper 未初始化，无法跳转小程序")
    }

    /**
     * 处理HTTP/HTTPS链接
     */
    private fun handleHttpUrl(uri: Uri, navController: NavController) {
        // The whole URI, including its query and fragment, is handed to the WebView unchanged.
        val url = uri.toString()
        Log.d(TAG, "打开HTTP链接: $url")
        navController.navigateToWebView(url)
    }

    /**
     * 从外部应用收到的URL字符串处理
     * 用于处理第三方应用跳转回来的协议
     */
    fun handleExternalDeepLink(uri: String, navController: NavController) {
        // Any exception from parsing or from the navigation calls is logged and swallowed, so the
        // caller never sees it.
        try {
            val parsedUri = Uri.parse(uri)
            handleDeepLink(parsedUri, navController)
        } catch (e: Exception) {
            Log.e(TAG, "解析DeepLink失败: $uri", e)
        }
    }

    /**
     * 创建DeepLink
     */
    fun createDeepLink(
        host: String,
        path: String,
        params: Map<String, String>
    ): Uri {
        val builder = Uri.Builder()
            .scheme(SCHEME_FLIPBOARD)
            .authority(host)
            .path(path)

        // appendQueryParameter encodes each value, so getQueryParameter on the parsing side
        // returns it decoded; an empty map gives a link with no query.
        params.forEach { (key, value) ->
            builder.appendQueryParameter(key, value)
        }

        return builder.build()
    }

    /**
     * 创建open链接
     */
    fun createOpenLinkDeepLink(
        url: String,
        title: String = ""
    ): Uri {
        val params = mutableMapOf<String, String>()
        params[PARAM_URL] = url
        // An empty title is left out of the query entirely rather than sent as title=.
        if (title.isNotEmpty()) params[PARAM_TITLE] = title
        
        return createDeepLink(HOST_OPEN, PATH_LINK, params)
    }

    /**
     * 创建社交账号绑定回调DeepLink
     */
    fun createSocialBindingCallbackDeepLink(type: String): Uri {
        // The type is lowercased, so QQ becomes type=qq; the link carries no code or state, which
        // handleSocialBindingCallback requires.
        return createDeepLink(
            host = HOST_CALLBACK,
            path = PATH_SOCIAL_BINDING,
            params = mapOf(PARAM_TYPE to type.lowercase())
        )
    }
}
