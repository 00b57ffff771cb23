/*
 * Turns action URLs and deep link strings into screen launches. Entry points hand an ActionURL to
 * openActionURL, which first tries a third-party link and otherwise calls routeDeepLink.
 * routeDeepLink falls back to web-safe links, passes links with other schemes to the system, and
 * sends the app's own scheme links by host and then by path to ActivityUtil calls and activity
 * intents. Each launch uses the foreground activity from ActivityLifecycleMonitor or, failing
 * that, the application context, and adds FLAG_ACTIVITY_NEW_TASK in the second case because a
 * non-activity context needs a new task. The builder helpers make post and section links that this
 * router later reads back.
 */
package flipboard.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import flipboard.FlavorModule
import flipboard.activities.AgentWebViewActivity
import flipboard.activities.DailyVideoActivity
import flipboard.activities.DetailActivityShareData
import flipboard.activities.FlipboardActivity
import flipboard.activities.JsWebViewActivity
import flipboard.activities.VideoAdActivity
import flipboard.activities.WorldhotActivity
import flipboard.activities.X5WebViewActivity
import flipboard.cn.R
import flipboard.gui.FLToast
import flipboard.gui.category.CategoryActivity
import flipboard.model.ActionURL
import flipboard.model.FeedItem
import flipboard.model.Hashtag
import flipboard.model.Image
import flipboard.service.FlipboardManager
import flipboard.service.StoreKit
import flipboard.toolbox.AndroidUtil
import flipboard.util.ActivityUtil
import flipboard.util.appContext
import flipboard.util.createSection

/**
 * Holds only vals, so routing keeps no state between calls and reads the foreground activity again
 * on every call.
 */
object DeepLinkRouter {

    /** The router itself, for callers that name it through instance. */
    @JvmField
    val instance: DeepLinkRouter = this

    /**
     * The schemes accepted as web links; isWebUrl lowercases the scheme before checking
     * membership.
     */
    val webSchemes = setOf("http", "https")

    /**
     * Carries an empty q parameter; the /search branch of handleOpenHost reads q and passes an
     * empty string when it is missing.
     */
    val searchUri = Uri.parse("flipboardcn://open/search?q=")
    /**
     * Its type=post query never reaches output, because buildPostDeepLink calls clearQuery before
     * adding its own parameters.
     */
    private val itemUri = Uri.parse("flipboardcn://open/item?type=post")
    private val sectionUri = Uri.parse("flipboardcn://open/section")
    private val tabUri = Uri.parse("flipboardcn://tab")


    fun buildPostDeepLink(url: String?, type: String?, id: String?): String? {
        if (url.isNullOrBlank()) {
            return null
        }
        return itemUri.buildUpon()
            .clearQuery()
            .appendQueryParameter("url", url)
            .appendQueryParameter("type", type ?: "post")
            .appendQueryParameter("id", id.orEmpty())
            .build()
            .toString()
    }

    /**
     * Wraps a section link in an ActionURL with empty other fields, so openActionURL finds no
     * third-party link and routes it straight to the /section branch; appendQueryParameter encodes
     * the remoteId.
     */
    fun sectionActionUrl(remoteId: String): ActionURL {
        val deepLink = sectionUri.buildUpon()
            .appendQueryParameter("remoteid", remoteId)
            .toString()
        return ActionURL(deepLink, "", "")
    }

    /**
     * Yields the url query parameter of the deep link, or null when the ActionURL is invalid or
     * has no such parameter.
     */
    fun extractUrlParam(actionUrl: ActionURL): String? {
        if (!actionUrl.isValid()) {
            return null
        }
        return Uri.parse(actionUrl.deepLink).getQueryParameter("url")
    }

    fun isRefreshLink(link: String?): Boolean {
        if (link == null) return false
        val uri = Uri.parse(link) ?: return false
        return uri.host == "common" && uri.path == "/refresh"
    }

    fun openActionURL(
        actionURL: ActionURL,
        navFrom: String = "",
        extras: Bundle? = null
    ) {
        // An invalid ActionURL is dropped without any message.
        if (!actionURL.isValid()) return
        val thirdDeepLink = actionURL.thirdDeepLink
        if (thirdDeepLink.isNullOrBlank()) {
            routeDeepLink(actionURL, navFrom, extras)
            return
        }
        // A third-party link is tried as a plain VIEW intent before the app's own routing.
        val intent = Intent(Intent.ACTION_VIEW, actionURL.thirdDeepLink?.let { Uri.parse(it) })
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            // An intent that no installed app resolves goes to normal routing. When no activity is
            // in front, the safe call skips the start and nothing opens.
            if (AndroidUtil.canResolveIntent(appContext(), intent)) {
                ActivityLifecycleMonitor.instance.currentActivity?.startActivity(intent)
            } else {
                routeDeepLink(actionURL, navFrom, extras)
            }
        } catch (ex: Exception) {
            // Any exception while resolving or starting also falls back to routeDeepLink, so a
            // broken third-party link still gets in-app handling.
            routeDeepLink(actionURL, navFrom, extras)
        }
    }

    fun routeDeepLink(actionURL: ActionURL, navFrom: String, extras: Bundle?) {
        val context = ActivityLifecycleMonitor.instance.currentActivity ?: appContext()
        val deepLink = actionURL.deepLink
        // With no deep link, only a browserSafeLink with an http or https scheme opens; any other
        // value, null included, returns without doing anything.
        if (deepLink.isNullOrBlank()) {
            val safeLink = actionURL.browserSafeLink?.let { Uri.parse(it) }
            if (safeLink?.scheme in webSchemes) {
                // When extras are present, the link goes through openBrowserLink so that
                // ActivityUtil.openDetailUrl gets them; otherwise the web view activity opens
                // directly.
                if (extras != null) {
                    openBrowserLink(actionURL.browserSafeLink, navFrom, extras)
                } else {
                    val intent = AgentWebViewActivity
                        .createIntent(context, actionURL.browserSafeLink, "", true, false, false)
                    // Starting an activity from the application context requires a new task.
                    if (context !is Activity) {
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    context.startActivity(intent)
                }
            }
            return
        }

        val uri = actionURL.deepLink?.let { Uri.parse(it) }
        // A scheme other than the app's own, including http, https and a missing scheme, is handed
        // to openInAppOrBrowser; only app-scheme links reach the host dispatch below.
        if (uri != null && uri.scheme != "flipboardcn") {
            openInAppOrBrowser(actionURL, navFrom, extras)
            return
        }
        // A nav_from parameter in the link takes priority over the caller's navFrom.
        val resolvedNav = resolveNavFrom(uri, navFrom)
        // A host not listed here is ignored, as is a null uri.
        when (uri?.host) {
            "add" -> handleAddSection(uri, resolvedNav, extras)
            "open" -> handleOpenHost(uri, resolvedNav, extras)
            "common" -> handleCommonHost(uri, resolvedNav)
            "tab" -> handleTabHost(uri, resolvedNav)
        }
    }

    /**
     * Follows a section given by remoteid, with an optional title. Nothing happens for other paths
     * or for a missing or blank remoteid.
     */
    fun handleAddSection(uri: Uri?, navFrom: String, extras: Bundle?) {
        val resolvedNavFrom = resolveNavFrom(uri, navFrom)
        if (uri?.path == "/section") {
            val remoteId = uri.getQueryParameter("remoteid")
            if (!remoteId.isNullOrBlank()) {
                val name = uri.getQueryParameter("title").orEmpty()
                // remoteId is non-null here because of the blank check above; a missing title
                // becomes an empty name.
                val section = createSection(remoteId!!, name)
                FlipboardManager.instance.user.followSectionAsyncLocally(section, true, true, resolvedNavFrom)
                // The success toast shows only when the caller set the
                // extra_toast_when_section_added flag and the foreground activity is a
                // FlipboardActivity.
                if (extras?.getBoolean("extra_toast_when_section_added") == true) {
                    (ActivityLifecycleMonitor.instance.currentActivity as? FlipboardActivity)?.let {
                        FLToast.showSuccessToast(it, "关注 " + name + " 成功")
                    }
                }
                return
            }
        }
    }

    /**
     * Builds the same FeedItem as openFeedItem but also takes a sharing image URL, and passes the
     * share data and share title to the share-aware opener; unlike openFeedItem it does not copy
     * the flit fields.
     */
    fun openFeedItemWithShare(
        id: String?,
        type: String?,
        url: String?,
        navFrom: String?,
        extras: Bundle?,
        shareData: DetailActivityShareData?,
        shareTitle: String?
    ) {
        if (url == null) return
        val item = FeedItem()
        // The id comes from the argument, then from extra.id, then from the absolute hash of the
        // url; for example, url "a" with no id gives "97".
        item.id = id ?: (extras?.getString("extra.id", null) ?: Math.abs(url.hashCode()).toString())
        item.type = type
        item.pushType = type
        item.sourceURL = url
        item.rssText = ""
        item.rssBaseURL = url
        item.title = extras?.getString("extra.title", null)
        // remoteid defaults to "" when extras exist without the key, and is null when extras is
        // null.
        item.remoteid = extras?.getString("extra.remoteid", "")
        item.excerptText = extras?.getString("extra.excerpt", null)
        item.inlineImage = extras?.getParcelable("extra.inline.image")
        item.publisher = extras?.getString("extra.publisher.name", null)
        item.sharingImageUrl = extras?.getString("extra_sharing_image_url")
        val context = ActivityLifecycleMonitor.instance.currentActivity ?: appContext()
        ActivityUtil.openCoverStoryItemWithShare(context, item, false, navFrom, extras, shareData, shareTitle)
    }

    /**
     * Tries the system handler for the deep link first. If none resolves, it uses openDetailUrl
     * when extras exist and otherwise the web view activity with browserSafeLink.
     */
    fun openInAppOrBrowser(actionURL: ActionURL, navFrom: String, extras: Bundle?) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(actionURL.deepLink))
        if (AndroidUtil.canResolveIntent(appContext(), intent)) {
            val activity = ActivityLifecycleMonitor.instance.currentActivity
            // When no activity is in front, a resolvable intent is not started.
            activity?.startActivity(intent)
        } else if (extras != null) {
            openBrowserLink(actionURL.browserSafeLink, navFrom, extras)
        } else {
            val context = ActivityLifecycleMonitor.instance.currentActivity
            val webIntent = AgentWebViewActivity
                .createIntent(context ?: appContext(), actionURL.browserSafeLink, "", true, false, false)
            // The foreground activity is read again for the start call, and NEW_TASK is added when
            // only the application context is available.
            val runtimeContext: Context = ActivityLifecycleMonitor.instance.currentActivity ?: appContext()
            if (runtimeContext !is Activity) {
                webIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            runtimeContext.startActivity(webIntent)
        }
    }

    /**
     * A null url does nothing; otherwise ActivityUtil.openDetailUrl receives the url, navFrom and
     * extras unchanged.
     */
    fun openBrowserLink(url: String?, navFrom: String?, extras: Bundle?) {
        if (url != null) {
            val context = ActivityLifecycleMonitor.instance.currentActivity ?: appContext()
            ActivityUtil.openDetailUrl(context, url, navFrom, extras)
        }
    }

    /**
     * Dispatches "open" links by path, reading each path's parameters from the query. An unknown
     * or null path does nothing.
     */
    fun handleOpenHost(uri: Uri?, navFrom: String, extras: Bundle?) {
        val context: Context = ActivityLifecycleMonitor.instance.currentActivity ?: appContext()
        val resolvedNav = resolveNavFrom(uri, navFrom)
        when (uri?.path) {
            "/search" -> {
                // Search opens only when the context is an Activity; with only the application
                // context, the branch does nothing.
                val query: String? = uri.getQueryParameter("q")
                (context as? Activity)?.let { ActivityUtil.openSearch(it, query.orEmpty()) }
            }
            "/section" -> {
                val remoteId = uri.getQueryParameter("remoteid")

                // Two reserved remote ids open their own screens; any other non-null id opens a
                // generic section intent, and a missing remoteid does nothing.
                if (remoteId == "default_worldhot") {
                    val intent = WorldhotActivity.newIntent(context, "全球热读榜", Image(), "", resolvedNav)
                    if (context !is Activity) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }else if (remoteId == "default_recvideo") {
                    val intent = Intent(context, DailyVideoActivity::class.java)
                    if (context !is Activity) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }else if (remoteId != null) {
                    val intent = ActivityUtil.createSectionIntent(context, remoteId, resolvedNav)
                    if (context !is Activity) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }
            }
            "/item" -> {
                val url = uri.getQueryParameter("url")
                val type = uri.getQueryParameter("type")
                val id = uri.getQueryParameter("id")
                val title = uri.getQueryParameter("title")
                val remoteId = uri.getQueryParameter("remoteid")
                // When the caller passed extras, title and remoteid are written into that same
                // Bundle, so the caller sees the added keys.
                val mergedExtras = extras ?: Bundle()
                if (!title.isNullOrBlank()) {
                    mergedExtras.putString("extra.title", title)
                }
                if (!remoteId.isNullOrBlank()) {
                    mergedExtras.putString("extra.remoteid", remoteId)
                }
                // openFeedItem returns early when the link has no url.
                openFeedItem(id, type, url, resolvedNav, mergedExtras)
            }
            "/link" -> {
                val url = uri.getQueryParameter("url")
                // A url that is present must be http or https, or the branch stops; a missing url
                // still reaches the activities below as null.
                if (url != null && !isWebUrl(url)) return
                // getBooleanQueryParameter gives false when the key is absent or set to "false" or
                // "0", and true for any other value.
                val openWebView = uri.getBooleanQueryParameter("useWebView", false)
                val openJsWebView = uri.getBooleanQueryParameter("useJsWebView", false)
                val openX5WebView =uri.getBooleanQueryParameter("useX5WebView", false)
                val title = uri.getQueryParameter("title")
                val isWebView = extras?.getBoolean("extra.useJsWebView") ?: false
                val isWechatFormat = uri.getBooleanQueryParameter("userAgentFormat", false)
                // Priority order: useX5WebView, then useWebView, then the extra.useJsWebView
                // extra, then useJsWebView, and otherwise the X5 activity; userAgentFormat is
                // passed as the fifth createIntent argument.
                if (openX5WebView) {
                    val intent = X5WebViewActivity.createIntent(context, url, title, true, isWechatFormat, false)
                    if (context !is Activity) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }else if (openWebView) {
                    val intent = AgentWebViewActivity.createIntent(context, url, title, true, isWechatFormat, false)
                    if (context !is Activity) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                } else if (isWebView) {
                    val intent = JsWebViewActivity.createIntent(context, url, title)
                    if (context !is Activity) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                } else if (openJsWebView) {
                    val intent = JsWebViewActivity.createIntent(context, url, title)
                    if (context !is Activity) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                } else {
                    val intent = X5WebViewActivity.createIntent(context, url, title, true, isWechatFormat, false)
                    if (context !is Activity) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }
            }

            // operate vcomment
            "/vcomment" -> {
                // statusId defaults to an empty string; resolvedNav fills every navigation slot of
                // openStatusDetail.
                val url = uri.getQueryParameter("url")
                val id = uri.getQueryParameter("id")
                val statusId = uri.getQueryParameter("statusId")?:""
                ActivityUtil.openStatusDetail(context, url, resolvedNav, statusId, id, resolvedNav,null,null,null,resolvedNav);
            }
            "/detail_status" -> {
                // Same call as /vcomment but with an empty url; the type parameter is read and not
                // used.
                val id = uri.getQueryParameter("id")
                val statusId = uri.getQueryParameter("statusId")?:""
                uri.getQueryParameter("type")
                ActivityUtil.openStatusDetail(context, "", resolvedNav, statusId, id, resolvedNav,null,null,null,resolvedNav);
            }
            "/vcomment_profile" -> {
                // A missing userid becomes an empty string and still opens the profile call.
                val userId = uri.getQueryParameter("userid")?:""
                ActivityUtil.openBigVProfile(context, userId, resolvedNav);
            }
            "/vcomment_circle" -> {
                // Every missing parameter becomes an empty string before openPublicationOrCircle
                // receives it.
                val feed_id = uri.getQueryParameter("id")?:""
                val feed_layout = uri.getQueryParameter("layout")?:""
                val feed_tab = uri.getQueryParameter("tab")?:""
                val default_post_id = uri.getQueryParameter("pid")?:""
                ActivityUtil.openPublicationOrCircle(context, feed_id, feed_layout, feed_tab, default_post_id, resolvedNav);
            }
            "/user_status" -> {
                val userId = uri.getQueryParameter("userid")?:""
                ActivityUtil.openBigVProfile(context, userId, resolvedNav);
            }

            "/settings" -> {
               ActivityUtil.openSettings(context, 0);
            }
            "/edit_profile" -> {
                ActivityUtil.openUpdateAccount(context);
            }
            "/status_list" -> {
                // Uses the application context rather than the foreground activity.
                val hashId = uri.getQueryParameter("id")?:""
                val name = uri.getQueryParameter("name")?:""
                ActivityUtil.openHashtagFeed(appContext(), hashId, name);
            }
            "/sharptag_list" -> {
                val source = uri.getQueryParameter("type")?:""
                ActivityUtil.openSharpTags(appContext(), resolvedNav, source);
            }
            "/comments" -> {
                // Only url and nav_from affect the call; a missing url becomes an empty string.
                val url = uri.getQueryParameter("url")?:""
                val pid = uri.getQueryParameter("id")
                ActivityUtil.openArticleCommentsByUrl(appContext(), url, resolvedNav);
            }

            // register invite
            "/register"->{
                ActivityUtil.startLoginNoInvite(context, resolvedNav);
            }

            // operate login
            "/login"->{
                ActivityUtil.openLogin(context, resolvedNav)
            }

            // operate mini program
            "/mini_program"->{
                // When the WeChat service manager exists and reports itself available, a
                // release-type mini program launch request with name and path is sent. Otherwise
                // the fallback opens in the X5 web view when it is empty or a web URL, and nothing
                // happens for a fallback with another scheme.
                val userName = uri.getQueryParameter("name")?:""
                val miniprogramPath = uri.getQueryParameter("path")?:""
                val fallbackUrl = uri.getQueryParameter("fallback_url")?:""
                val weChatManager = FlavorModule.weChatServiceManager(context)
                if (weChatManager != null && weChatManager.isAvailable()) {
                    val api = WXAPIFactory.createWXAPI(appContext(), "YOUR_WECHAT_APP_ID")
                    val req = WXLaunchMiniProgram.Req()
                    req.userName = userName
                    req.path = miniprogramPath
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                    api.sendReq(req)
                }else if (fallbackUrl.isEmpty() || isWebUrl(fallbackUrl)) {
                    val intent = X5WebViewActivity.createIntent(context, fallbackUrl, "", true, false, false)
                    if (context !is Activity) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }
            }

            "/video"->{
                // url and orientation go through as string extras and are null when absent from
                // the link.
                val url = uri.getQueryParameter("url")
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setClass(context, VideoAdActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("orientation", uri.getQueryParameter("orientation"))
                if (context !is Activity) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }

            "/app"->{
                ActivityUtil.openApp(context, resolvedNav)
            }


            // operate market
            "/market_detail"->{
                // Missing package parameters become empty strings before StoreKit.openMarket
                // receives them.
                val appPackage = uri.getQueryParameter("appPackage")?:""
                val marketPackage = uri.getQueryParameter("marketPackage")?:""
                StoreKit.instance.openMarket(context, appPackage, marketPackage)
            }

            // operate f_rank
            "/f_rank"->{
                ActivityUtil.openCircleRank(context)
            }

            // operate send
            "/send_post"->{
                // An anonymous user gets a login toast and the login screen instead of the
                // publisher.
                val u = FlipboardManager.instance.user;
                if(u.isAnonymous() ) {
                    // Please register
                    Toast.makeText(context,context.getString(R.string.please_login_register_account), Toast.LENGTH_SHORT).show();
                    ActivityUtil.openLogin(context, "web", false, false, false);
                }else {
                    val type = uri.getQueryParameter("type")?:""
                    val fromCircle = uri.getQueryParameter("hId")?:""
                    val fromCircleName = uri.getQueryParameter("hName")?:""
                    val fromCircleIcon = uri.getQueryParameter("hIcon")?:""
                    val fromCircleTag = uri.getQueryParameter("sharptag")?:""
                    var circle:Hashtag ?= null
                    // A circle is attached only when both hId and hName are non-empty; hIcon may
                    // be empty.
                    if(!TextUtils.isEmpty(fromCircle)&&!TextUtils.isEmpty(fromCircleName)){
                        circle = Hashtag(name = fromCircleName, id = fromCircle, logoImage = fromCircleIcon)
                    }

                    // Only video, image and article open a publisher; any other type, an empty one
                    // included, does nothing.
                    if (type == "video") {
                        ActivityUtil.openPublishingVideo(appContext(), "web", circle, fromCircleTag, "activity");
                    } else if (type == "image") {
                        ActivityUtil.openPublishingPicture(appContext(), "web", circle, fromCircleTag, "activity");

                    } else if (type == "article") {
                        ActivityUtil.openCreateArticle(appContext(), circle, false, false,null, "web", fromCircleTag,"activity")
                    }
                }
            }

            // operate contentGuide
            "/contentGuide"->{
                // The category title and resolvedNav go to CategoryActivity as extras.
                val title = uri.getQueryParameter("categoryTitle")?:""
                val intent = Intent(context, CategoryActivity::class.java)
                intent.putExtra("extra_category", title)
                intent.putExtra("source", resolvedNav)
                if (context !is Activity) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }

            // operate sharptag
            "/sharptag"->{
                // Only name and nav_from affect the call; the tab parameter is read and not used.
                val tag = uri.getQueryParameter("name")?:""
                val tab = uri.getQueryParameter("tab")?:""
                ActivityUtil.openSharpTagDetail(context, tag, resolvedNav);
            }

            "/activity_list" ->{
                val title = uri.getQueryParameter("title")?:""
                val passtitle = uri.getQueryParameter("passTitle")?:""
                // title takes priority, and passTitle is used only when title is empty or missing.
                ActivityUtil.openSharpTagComposeList(appContext(), if (title == "") passtitle else title, resolvedNav);
            }

            "/hashtag" -> {
                // Same call as /vcomment_circle; the name parameter is read and not passed on.
                val feed_id = uri.getQueryParameter("id")?:""
                val feed_title = uri.getQueryParameter("name")?:""
                val feed_layout = uri.getQueryParameter("layout")?:""
                val feed_tab = uri.getQueryParameter("tab")?:""
                val default_post_id = uri.getQueryParameter("pid")?:""
                ActivityUtil.openPublicationOrCircle(context, feed_id, feed_layout, feed_tab, default_post_id, resolvedNav);
            }
            "/all_hashtag_list" -> ActivityUtil.openAllCircles(appContext(), resolvedNav);

        }

    }

    /**
     * Returns null for a null item, and through buildPostDeepLink also for a blank sourceURL.
     */
    fun itemDeepLink(item: FeedItem?): String? {
        item ?: return null
        return buildPostDeepLink(item.sourceURL, item.type, item.id)
    }

    fun handleCommonHost(uri: Uri?, navFrom: String) {

    }

    /**
     * home, hashtag and profile pass 0, 1 and 2 to createMainIntent; any other path does nothing.
     */
    fun handleTabHost(uri: Uri?, navFrom: String) {
        val context: Context = ActivityLifecycleMonitor.instance.currentActivity ?: appContext()
        val path = uri?.path
        when (path) {
            "/home" -> {
                val intent = ActivityUtil.createMainIntent(context, 0)
                if (context !is Activity) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
            }
            "/hashtag" -> {
                val intent = ActivityUtil.createMainIntent(context, 1)
                if (context !is Activity) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
            }
            "/profile" -> {
                val intent = ActivityUtil.createMainIntent(context, 2)
                if (context !is Activity) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
            }
        }
    }


    /**
     * For example, "?nav_from=push" with fallback "feed" gives "push", and a link without the
     * parameter gives "feed"; an empty nav_from= gives "", not the fallback.
     */
    fun resolveNavFrom(uri: Uri?, fallbackNavFrom: String): String {
        return uri?.getQueryParameter("nav_from") ?: fallbackNavFrom
    }

    /**
     * Opens a shared URL as a post with no id, so the id comes from extra.id or from the url hash.
     */
    fun openSharedUrl(url: String?, navFrom: String?, extras: Bundle?) {
        openFeedItem(null, "post", url, navFrom, extras)
    }

    /**
     * Builds a minimal FeedItem from the url and the optional extras, then opens it as a cover
     * story; a null url does nothing.
     */
    fun openFeedItem(
        id: String?,
        type: String?,
        url: String?,
        navFrom: String?,
        extras: Bundle?
    ) {
        if (url == null) return
        val item = FeedItem()
        item.id = id ?: (extras?.getString("extra.id", null) ?: Math.abs(url.hashCode()).toString())
        item.type = type
        item.pushType = type
        item.sourceURL = url
        item.rssText = ""
        item.rssBaseURL = url
        item.title = extras?.getString("extra.title", null)
        item.remoteid = extras?.getString("extra.remoteid", "")
        item.excerptText = extras?.getString("extra.excerpt", null)
        item.publisher = extras?.getString("extra.publisher.name", null)
        item.inlineImage = extras?.getParcelable("extra.inline.image")
        item.flitId = extras?.getString("extra.flitd", "")
        // flitTranspiled falls back to false both when extras is null and when the key is missing.
        item.flitTranspiled = extras?.getBoolean("extra.flitTranspiled", false) ?: false
        val context = ActivityLifecycleMonitor.instance.currentActivity ?: appContext()
        ActivityUtil.openCoverStoryItem(context, item, false, navFrom, extras)
    }

    /** Opens an action URL (nothing for null); the short form of [openActionURL]. */
    fun route(actionURL: ActionURL?, navFrom: String = "", extras: Bundle? = null) {
        actionURL?.let { openActionURL(it, navFrom, extras) }
    }

    /** Opens a bare deep link string (nothing for a blank one). */
    fun route(deepLink: String?, navFrom: String = "", extras: Bundle? = null) {
        if (!deepLink.isNullOrBlank()) openActionURL(ActionURL(deepLink, null, null), navFrom, extras)
    }

    /**
     * For example, remoteId "abc" becomes the section link with remoteid=abc and is routed to the
     * /section branch, which opens a generic section intent.
     */
    fun openRemoteSection(remoteId: String, navFrom: String = "") {
        val actionURL = sectionActionUrl(remoteId)
        openActionURL(actionURL, navFrom)
    }

    /**
     * The scheme check is case-sensitive, the same as the one in routeDeepLink.
     */
    fun isFlipboardScheme(uri: Uri?): Boolean {
        return uri != null && uri.scheme == "flipboardcn"
    }

    private fun isWebUrl(url: String): Boolean {
        return Uri.parse(url).scheme?.lowercase() in webSchemes
    }
}
