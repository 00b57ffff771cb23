/*
 * Builds the app's one Compose navigation graph on the controller held by FbAppState, starting at
 * the main screen, and maps each screen's callbacks onto navController calls. Two Hilt entry
 * points supply a social share helper and a deep link handler. These, together with the app config
 * and context, are keys of the remembered builder, so the graph is rebuilt only when one of them
 * changes. Routes with arguments read them from the back stack entry's Bundle and fall back to
 * defaults when a value is missing. Article, web page and vote deeplinks all go to the same
 * handler along with the navController, so the handler can push the target screen.
 */
package flipboard.cn.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import dagger.hilt.android.EntryPointAccessors
import flipboard.cn.extension.copyTextToClipboard
import flipboard.cn.extension.findActivity
import flipboard.cn.extension.saveImageToGallery
import flipboard.cn.extension.toastShort
import flipboard.cn.model.SectionMeta
import flipboard.cn.ui.FbAppState
import flipboard.cn.ui.components.AlgorithmExplanationDialog
import flipboard.cn.ui.config.LocalAppConfig
import flipboard.cn.ui.screens.MainScreen
import flipboard.cn.ui.screens.article.ArticleDetailScreen
import flipboard.cn.ui.screens.comment.CommentScreen
import flipboard.cn.ui.screens.debate.VoteDetailScreen
import flipboard.cn.ui.screens.feed.FeedScreen
import flipboard.cn.ui.screens.home.MyFollowScreen
import flipboard.cn.ui.screens.login.LoginScreen
import flipboard.cn.ui.screens.notifications.NotificationScreen
import flipboard.cn.ui.screens.privacy.DeviceInformationScreen
import flipboard.cn.ui.screens.privacy.PermissionManagementScreen
import flipboard.cn.ui.screens.privacy.PersonalInformationCollectionScreen
import flipboard.cn.ui.screens.privacy.PrivacyManagementScreen
import flipboard.cn.ui.screens.privacy.UsageProcessInformationScreen
import flipboard.cn.ui.screens.privacy.UserBasicInformationScreen
import flipboard.cn.ui.screens.profile.AboutScreen
import flipboard.cn.ui.screens.profile.AccountBindingScreen
import flipboard.cn.ui.screens.profile.EditProfileItemScreen
import flipboard.cn.ui.screens.profile.NotificationSettingsScreen
import flipboard.cn.ui.screens.profile.ProfileEditScreen
import flipboard.cn.ui.screens.profile.SettingsScreen
import flipboard.cn.ui.screens.records.UserReadRecordsScreen
import flipboard.cn.ui.screens.search.SearchScreen
import flipboard.cn.ui.screens.share.ShareScreen
import flipboard.cn.ui.screens.video.VideoDetailScreen
import flipboard.cn.ui.screens.webview.WebViewScreen
import flipboard.cn.util.DeepLinkHandlerEntryPoint
import flipboard.cn.util.SocialAccountHelperEntryPoint

/**
 * Duration in milliseconds shared by all four slide-and-fade transitions, so push and pop
 * animations stay in step.
 */
private const val ANIMATION_DURATION = 300

/**
 * Must run under a Hilt-enabled application, because both helper lookups go through the
 * application context. It also needs a composition that provides LocalAppConfig.
 */
@Composable
fun AppNavHost(
    state: FbAppState,
    modifier: Modifier = Modifier
) {
    // The controller comes from the shared app state, so code holding the same FbAppState drives
    // this same back stack.
    val navController = state.navController
    // The composition's local context is used for toasts, the clipboard, saving to the gallery and
    // finding the Activity for sharing. The application context below is used only for the entry
    // point lookups.
    val context = LocalContext.current
    val applicationContext = context.applicationContext
    // A composable cannot take constructor injection, so the helper is fetched through an entry
    // point. Keying on the application context means it is fetched once and reused across
    // recompositions. Only the share destination uses it.
    val socialAccountHelper = remember(applicationContext) {
        EntryPointAccessors.fromApplication(
            applicationContext,
            SocialAccountHelperEntryPoint::class.java
        ).getSocialAccountHelper()
    }
    // Same lookup for the deep link handler. The main, feed, web view, article and vote
    // destinations use it.
    val deepLinkHandler = remember(applicationContext) {
        EntryPointAccessors.fromApplication(
            applicationContext,
            DeepLinkHandlerEntryPoint::class.java
        ).getDeepLinkHandler()
    }
    // Read here so the WebView destination can turn config key names into URLs. It is also a key
    // of the builder's remember, so a new config rebuilds the whole graph.
    val appConfig = LocalAppConfig.current
    
    // 路由分发：定义所有页面的导航路由
    NavHost(
        navController = navController,
        startDestination = Screen.Main.route,
        modifier = modifier,
        enterTransition = remember {
            {
                // Forward navigation: the new screen slides in moving left while fading in.
                slideIntoContainer(
                    AnimatedContentTransitionScope.SlideDirection.Left,
                    animationSpec = tween(ANIMATION_DURATION)
                ) + fadeIn(animationSpec = tween(ANIMATION_DURATION))
            }
        },
        exitTransition = remember {
            {
                // The screen being covered slides off to the left and fades out, matching the
                // enter motion.
                slideOutOfContainer(
                    AnimatedContentTransitionScope.SlideDirection.Left,
                    animationSpec = tween(ANIMATION_DURATION)
                ) + fadeOut(animationSpec = tween(ANIMATION_DURATION))
            }
        },
        popEnterTransition = remember {
            {
                // On back, the revealed screen slides in moving right, which reverses the forward
                // motion.
                slideIntoContainer(
                    AnimatedContentTransitionScope.SlideDirection.Right,
                    animationSpec = tween(ANIMATION_DURATION)
                ) + fadeIn(animationSpec = tween(ANIMATION_DURATION))
            }
        },
        popExitTransition = remember {
            {
                // The popped screen leaves toward the right while fading out.
                slideOutOfContainer(
                    AnimatedContentTransitionScope.SlideDirection.Right,
                    animationSpec = tween(ANIMATION_DURATION)
                ) + fadeOut(animationSpec = tween(ANIMATION_DURATION))
            }
        },
        builder = remember(state, navController, deepLinkHandler, context, appConfig, socialAccountHelper) {
        {
        // Main Screen
        composable(Screen.Main.route) {
            // 缓存回调，避免每次重组都创建新实例
            val onProfileEdit = remember(navController) { { navController.navigateToProfileEdit() } }
            // Each callback captures only navController, so it is rebuilt only if the controller
            // instance changes.
            val onAbout = remember(navController) { { navController.navigateToAbout() } }
            val onSettings = remember(navController) { { navController.navigateToSettings() } }
            val onAccountBinding = remember(navController) { { navController.navigateToAccountBinding() } }
            val onLogin = remember(navController) { { navController.navigateToLogin() } }
            val onNotifications = remember(navController) { { navController.navigate(Screen.Notifications.route) } }
            // The history and to-do entries receive these do-nothing lambdas, so tapping them has
            // no effect.
            val onEmpty1 = remember { {} }
            val onEmpty2 = remember { {} }
            // Opens the support page inside the in-app WebView destination. The full query string
            // is handed to navigateToWebView unchanged.
            val onSupport = remember(navController) { 
                { navController.navigateToWebView("https://support.qq.com/product/YOUR_PRODUCT_ID?d-wx-push=1&nickname=nickname&avatar=https%3A%2F%2Fs.newsreader.example%2Fuploads%2Flogo.jpg&openid=andriod0") }
            }
            val onPrivacy = remember(navController) { { navController.navigateToPrivacyManagement() } }
            // Likes and collects both use the generic feed destination and differ only in the feed
            // id string: "users:likes" here and "users:collects" below.
            val onLikes = remember(navController) { { navController.navigateToFeed("users:likes") } }
            val onSeenArticles = remember(navController) { { navController.navigateToMySeenArticles() } }
            val onCollects = remember(navController) { { navController.navigateToFeed("users:collects") } }
            // The second String argument is ignored; only the URL reaches the WebView route.
            val onWebViewUrl = remember(navController) { { url: String, _: String -> navController.navigateToWebView(url) } }
            // A null vote id is dropped silently, so MainScreen can pass whatever id it has
            // without checking it first.
            val onVoteDetail: (String?) -> Unit = remember(navController) { { voteId: String? -> voteId?.let { navController.navigateToVoteDetail(it) } } }
            // A null deeplink does nothing. Any other value goes to the handler; an exception from
            // it is logged and swallowed, so a bad announcement link cannot crash the main screen.
            val onDeepLink: (String?) -> Unit = remember(deepLinkHandler, navController) { { deeplink: String? -> 
                deeplink?.let { 
                    try {
                        android.util.Log.d("AppNavHost", "公告栏点击deeplink: $it")
                        deepLinkHandler.handleExternalDeepLink(it, navController)
                    } catch (e: Exception) {
                        android.util.Log.e("AppNavHost", "处理公告栏deeplink失败", e)
                    }
                }
            } }
            val onMyFollow = remember(navController) { { navController.navigateToMyFollow() } }
            val onFeed = remember(navController) { { feedId: String -> navController.navigateToFeed(feedId) } }
              // The deeplink is checked first, so an article with both a deeplink and an id opens
              // the deeplink. An article with neither is ignored.
              val onArticle: (flipboard.cn.model.Article) -> Unit = remember(deepLinkHandler, navController) { { article: flipboard.cn.model.Article ->
                  // 有 deeplink 时交给 DeepLinkHandler 处理，否则打开文章详情
                  if (article.deeplink != null) {
                      deepLinkHandler.handleExternalDeepLink(article.deeplink, navController)
                  } else {
                      article.id?.let { navController.navigateToArticleDetail(it) }
                  }
              } }
            
            // Besides the callbacks, MainScreen gets the shared app state directly.
            MainScreen(
                state = state,
                onNavigateToProfileEdit = onProfileEdit,
                onNavigateToAbout = onAbout,
                onNavigateToSettings = onSettings,
                onNavigateToAccountBinding = onAccountBinding,
                onNavigateToLogin = onLogin,
                onNavigateToNotifications = onNotifications,
                onNavigateToHistory = onEmpty1,
                onNavigateToTodo = onEmpty2,
                onNavigateToSupport = onSupport,
                onNavigateToPrivacy = onPrivacy,
                onNavigateToLikes = onLikes,
                onNavigateToSeenArticles = onSeenArticles,
                onNavigateToCollects = onCollects,
                onNavigateToWebViewUrl = onWebViewUrl,
                onNavigateToVoteDetail = onVoteDetail,
                onNavigateToDeepLink = onDeepLink,
                onNavigateToMyFollow = onMyFollow,
                onNavigateToFeed = onFeed,
                  onNavigateToArticle = onArticle
            )
        }
        
        // Profile Edit
        composable(Screen.ProfileEdit.route) {
            // The explicit () -> Unit type lets the lambda end in popBackStack(), which returns a
            // Boolean, while still matching the screen's Unit callback.
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            // Passes the field title, its current value and the length limit into the edit-item
            // route's query. The edited value comes back through the saved state handle written by
            // that destination's onSave.
            val onEditItem = remember(navController) { 
                { title: String, value: String, maxLength: Int -> 
                    navController.navigateToEditProfileItem(title, value, maxLength) 
                } 
            }
            
            // Besides the two callbacks, the screen also receives the navController itself.
            ProfileEditScreen(
                onNavigateBack = onBack,
                onNavigateToEditTextItem = onEditItem,
                navController = navController
            )
        }
        
        // Edit Profile Item
        composable(
            route = "${Screen.EditProfileItem.route}?title={title}&value={value}&max_length={max_length}",
            arguments = listOf(
                navArgument("title") { type = NavType.StringType },
                navArgument("value") { type = NavType.StringType },
                navArgument("max_length") { 
                    // max_length is an Int argument that defaults to 15 when the caller leaves it
                    // out of the query.
                    type = NavType.IntType
                    defaultValue = 15
                }
            )
        ) { backStackEntry ->
            val title = backStackEntry.arguments?.getString("title") ?: ""
            // An empty string stands in for a missing value, so the editor opens blank instead of
            // failing.
            val value = backStackEntry.arguments?.getString("value") ?: ""
            // This fallback of 15 matches the navArgument default and only applies when the whole
            // arguments Bundle is null.
            val maxLength = backStackEntry.arguments?.getInt("max_length") ?: 15
            // Writes the new value into the previous entry's SavedStateHandle under
            // "resultUpdateValue", then pops, so the calling screen can read it when it returns.
            // The write must come first, because after the pop previousBackStackEntry points at a
            // different entry. If there is no previous entry, the value is dropped but the pop
            // still happens.
            val onSave: (String) -> Unit = remember(navController) { 
                { newValue: String ->
                    navController.previousBackStackEntry?.savedStateHandle?.set("resultUpdateValue", newValue)
                    // Returns to the profile edit screen once the result has been stored.
                    navController.popBackStack()
                }
            }
            // Back without saving leaves the previous entry's saved state untouched.
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            
            EditProfileItemScreen(
                title = title,
                initialValue = value,
                maxLength = maxLength,
                onSave = onSave,
                onNavigateBack = onBack
            )
        }
        
        // About Screen
        composable(Screen.About.route) {
            // About offers back, contact, policy, terms and login; each maps to one navigation
            // helper.
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            val onContactUs = remember(navController) { { navController.navigateToContactUs() } }
            val onPrivacyPolicy = remember(navController) { { navController.navigateToPrivacyPolicy() } }
            val onTermsOfService = remember(navController) { { navController.navigateToTermsOfService() } }
            // Login is reachable here, so the login screen may be pushed on top of About.
            val onLogin = remember(navController) { { navController.navigateToLogin() } }
            
            AboutScreen(
                onNavigateBack = onBack,
                onContactUsClick = onContactUs,
                onPrivacyPolicyClick = onPrivacyPolicy,
                onTermsOfServiceClick = onTermsOfService,
                onLoginClick = onLogin
            )
        }
        
        // Settings Screen
        composable(Screen.Settings.route) {
            // Settings reuses the same profile edit and account binding helpers as the main
            // screen.
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            val onProfileEdit = remember(navController) { { navController.navigateToProfileEdit() } }
            val onAccountBinding = remember(navController) { { navController.navigateToAccountBinding() } }
            // Navigates straight to the route string instead of going through an extension helper.
            val onNotificationSettings = remember(navController) { 
                { navController.navigate(Screen.NotificationSettings.route) } 
            }
            // Remembered no-op for the storage cleanup entry, so the same instance is passed each time.
            val onEmpty = remember { {} }
            // Login pushed from settings returns here after success, because login success only
            // pops.
            val onLogin = remember(navController) { { navController.navigateToLogin() } }
            
            SettingsScreen(
                onBackClick = onBack,
                onEditProfileClick = onProfileEdit,
                onAccountSettingsClick = onAccountBinding,
                onNotificationSettingsClick = onNotificationSettings,
                onStorageCleanupClick = onEmpty,
                onLoginClick = onLogin
            )
        }
        
        // Privacy Management Screen
        composable(Screen.PrivacyManagement.route) {
            // 管理算法弹窗状态
            val showAlgorithmDialog = remember { mutableStateOf<Pair<String, String>?>(null) }
            
            // The dialog state above lives only as long as this destination stays in composition.
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            // The personal info entry on the privacy screen opens the same profile edit screen.
            val onProfileEdit = remember(navController) { { navController.navigateToProfileEdit() } }
            // System permission settings opens the in-app permission management destination.
            val onPermissionManagement = remember(navController) { { navController.navigateToPermissionManagement() } }
            val onPrivacyPolicy = remember(navController) { { navController.navigateToPrivacyPolicy() } }
            // Third-party shared info, permission descriptions and minors protection each open a
            // fixed page in the WebView destination.
            val onWebPersonal = remember(navController) { 
                { navController.navigateToWebView("https://s.newsreader.example/webpages/sdk.html") } 
            }
            // Opens the personal information collection hub, which links to the three detail
            // screens below.
            val onPersonalInformation = remember(navController) { { navController.navigateToPersonalInformationCollection() } }
            val onWebPic = remember(navController) { 
                { navController.navigateToWebView("https://s.newsreader.example/webpages/pic.html") } 
            }
            val onWebYs = remember(navController) { 
                { navController.navigateToWebView("https://s.newsreader.example/webpages/ys.html") }
            }
            // Needs no keys, because it only writes to showAlgorithmDialog, which is remembered
            // for this destination. Setting a name-explanation pair shows the dialog on the next
            // recomposition, and the dialog's dismiss resets it to null.
            val onAlgorithmDialog = remember {
                { algorithm: String, explanation: String ->
                    showAlgorithmDialog.value = algorithm to explanation
                }
            }
            
            // The algorithm dialog is composed after the screen, so it appears above it.
            PrivacyManagementScreen(
                onNavigateBack = onBack,
                onPersonalInfoClick = onProfileEdit,
                onSystemPermissionClick = onPermissionManagement,
                onPrivacyPolicyClick = onPrivacyPolicy,
                onThirdPartySharedInfoClick = onWebPersonal,
                onPersonalInformationCollectionClick = onPersonalInformation,
                onPermissionDescriptionClick = onWebPic,
                onProtectionMinorsClick = onWebYs,
                onShowAlgorithmExplanation = onAlgorithmDialog
            )
            
            // 显示算法说明弹窗
            showAlgorithmDialog.value?.let { (algorithmName, explanation) ->
                AlgorithmExplanationDialog(
                    algorithmName = algorithmName,
                    explanation = explanation,
                    onDismiss = remember { { showAlgorithmDialog.value = null } }
                )
            }
        }
        
        // Permission Management Screen
        composable(Screen.PermissionManagement.route) {
            // The permission management screen only needs a way back.
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            
            PermissionManagementScreen(
                onNavigateBack = onBack
            )
        }
        
        // Personal Information Collection Screen
        composable(Screen.PersonalInformationCollection.route) {
            // Hub for the three collected-information categories; each has its own route.
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            val onUserBasicInfo = remember(navController) { { navController.navigateToUserBasicInformation() } }
            val onUsageProcessInfo = remember(navController) { { navController.navigateToUsageProcessInformation() } }
            // Device information is a leaf screen with only a back action.
            val onDeviceInfo = remember(navController) { { navController.navigateToDeviceInformation() } }
            
            PersonalInformationCollectionScreen(
                onNavigateBack = onBack,
                onBasicInformationClick = onUserBasicInfo,
                onUsageProcessClick = onUsageProcessInfo,
                onDeviceInformationClick = onDeviceInfo
            )
        }
        
        // User Basic Information Screen
        composable(Screen.UserBasicInformation.route) {
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            // From the basic info list the user can edit the profile, bind accounts, or log in if
            // required.
            val onProfileEdit = remember(navController) { { navController.navigateToProfileEdit() } }
            val onAccountBinding = remember(navController) { { navController.navigateToAccountBinding() } }
            val onLogin = remember(navController) { { navController.navigateToLogin() } }
            
            UserBasicInformationScreen(
                onNavigateBack = onBack,
                onEditPersonalInfo = onProfileEdit,
                onAccountBinding = onAccountBinding,
                onLoginRequired = onLogin
            )
        }
        
        // Usage Process Information Screen
        composable(Screen.UsageProcessInformation.route) {
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            // Uses the same likes feed id, read records screen and follow list as the main screen,
            // so both entry points open identical destinations.
            val onLikes = remember(navController) { { navController.navigateToFeed("users:likes") } }
            val onSeenArticles = remember(navController) { { navController.navigateToMySeenArticles() } }
            val onMyFollow = remember(navController) { { navController.navigateToMyFollow() } }
            // Login is requested when a record needs an account.
            val onLogin = remember(navController) { { navController.navigateToLogin() } }
            
            UsageProcessInformationScreen(
                onNavigateBack = onBack,
                onLikesClick = onLikes,
                onHistoryClick = onSeenArticles,
                onFollowClick = onMyFollow,
                onLoginRequired = onLogin
            )
        }
        
        // Device Information Screen
        composable(Screen.DeviceInformation.route) {
            // Leaf screen with only back navigation.
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            
            DeviceInformationScreen(
                onNavigateBack = onBack
            )
        }
        
        // Account Binding Screen
        composable(Screen.AccountBinding.route) {
            // Account binding has back plus a phone-change action.
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            // Changing the phone number does not navigate anywhere; it only shows a short toast
            // using the captured context. Keying on context rebuilds the lambda if the context
            // changes.
            val onChangePhone = remember(context) { { toastShort(context, "更换手机号功能开发中") } }
            
            AccountBindingScreen(
                onBackClick = onBack,
                onChangePhoneClick = onChangePhone
            )
        }
        
        // Notification Settings Screen
        composable(Screen.NotificationSettings.route) {
            // Leaf screen with only back navigation.
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            
            NotificationSettingsScreen(
                onBackClick = onBack
            )
        }
        
        // Search Screen
        composable(Screen.Search.route) {
            // Back from search returns to whichever screen opened it.
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            // Search results ignore deeplinks and open article detail by id only; a result with no
            // id does nothing.
            val onArticle: (flipboard.cn.model.Article) -> Unit = remember(navController) { { article: flipboard.cn.model.Article -> article.id?.let { id -> navController.navigateToArticleDetail(id) } } }
            
            SearchScreen(
                onBackClick = onBack,
                onArticleClick = onArticle
            )
        }
        
        // Login Screen
        composable(Screen.Login.route) {
            // popBackStack returns false when Login is the only entry, for example when it was
            // opened directly. In that case Main is navigated to, so the user is not left with an
            // empty host.
            val onBack = remember(navController) { { if (!navController.popBackStack()) { navController.navigateToMain() } } }
            // On success the login screen just pops back to whatever screen asked for login.
            val onClose: () -> Unit = remember(navController) { { navController.popBackStack() } }
            // Agreement links open in the WebView destination; the second argument is ignored.
            val onWebView = remember(navController) { { url: String, _: String -> navController.navigateToWebView(url) } }
            
            LoginScreen(
                onBackClick = onBack,
                onLoginSuccess = onClose,
                onOpenUrl = onWebView
            )
        }
        
        // Feed Screen
        composable(
            route = Screen.Feed.route,
            arguments = listOf(
                navArgument("title") {
                    // Nullable with an empty default, so feed routes may omit the title. The
                    // feedId argument below has no default and must be present.
                    type = NavType.StringType
                    nullable = true
                    defaultValue = ""
                },
                navArgument("feedId") { type = NavType.StringType }
            )
        ) { backStackEntry ->
            val title = backStackEntry.arguments?.getString("title") ?: ""
            // Empty string if the Bundle is missing, so FeedScreen always gets a non-null id.
            val feedId = backStackEntry.arguments?.getString("feedId") ?: ""
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
              // Same deeplink-first dispatch as the main screen. Unlike the main screen's
              // announcement callback, there is no try/catch around the handler here.
              val onArticle: (flipboard.cn.model.Article) -> Unit = remember(deepLinkHandler, navController) { { article: flipboard.cn.model.Article ->
                  // 有 deeplink 时交给 DeepLinkHandler 处理，否则打开文章详情
                  if (article.deeplink != null) {
                      deepLinkHandler.handleExternalDeepLink(article.deeplink, navController)
                  } else {
                      article.id?.let { navController.navigateToArticleDetail(it) }
                  }
              } }
            
            // The title may be empty when the route left it out.
            FeedScreen(
                title = title,
                feedId = feedId,
                onBackClick = onBack,
                onArticleClick = onArticle
            )
        }
        
        // Read Records Screen
        composable(Screen.MySeenArticles.route) {
            // Back from read records.
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            // Read records open article detail by id only; entries without an id are ignored.
            val onArticle: (flipboard.cn.model.Article) -> Unit = remember(navController) { { article: flipboard.cn.model.Article -> article.id?.let { id -> navController.navigateToArticleDetail(id) } } }
            
            UserReadRecordsScreen(
                onNavigateToBack = onBack,
                onNavigateToArticleDetail = onArticle
            )
        }

        // Notifications Screen
        composable(Screen.Notifications.route) {
            // Back from notifications.
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            // Notification clicks already carry an article id string, so it is passed straight
            // through without null checks.
            val onArticleId = remember(navController) { { articleId: String -> navController.navigateToArticleDetail(articleId) } }
            
            NotificationScreen(
                onBackClick = onBack,
                onNotificationClick = onArticleId
            )
        }
        
        // My Follow Screen
        composable(Screen.MyFollow.route) {
            // Back from the follow list.
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            // The search button on the follow list is a no-op.
            val onEmpty = remember { {} }
            // The SectionMeta argument is ignored; only the feedId chooses the feed route.
            val onFeed = remember(navController) { 
                { feedId: String, section: SectionMeta -> navController.navigateToFeed(feedId) } 
            }
            
            MyFollowScreen(
                onBackClick = onBack,
                onSearchClick = onEmpty,
                onSourceClick = onFeed
            )
        }
        
        // Video Detail Screen
        composable(
            route = Screen.VideoDetail.route,
            arguments = listOf(navArgument("videoId") { type = NavType.StringType })
        ) { backStackEntry ->
            val videoId = backStackEntry.arguments?.getString("videoId") ?: ""
            // The video screen receives only the id; an empty string is used when the argument is
            // missing.
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            
            VideoDetailScreen(
                videoId = videoId,
                onBackClick = onBack
            )
        }
        
        // WebView Screen
        composable(
            route = "${Screen.WebView.route}?url={url}",
            arguments = listOf(navArgument("url") { type = NavType.StringType })
        ) { backStackEntry ->
            val key = backStackEntry.arguments?.getString("url") ?: ""
            // URL 常量化：如果是配置名称，从 AppConfig 获取实际值
            val actualUrl = when (key) {
                "privacyPolicyUrl" -> appConfig.privacyPolicyUrl
                "termsOfUseUrl" -> appConfig.termsOfUseUrl
                "helpUrl" -> appConfig.helpUrl
                "websiteUrl" -> appConfig.websiteUrl
                else -> key
            }
            // The resolved URL, not the key, is what the WebView loads.
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            // Reports the outcome to WebViewScreen as a Boolean: true when the handler returns
            // normally, false when it throws. The exception itself is discarded.
            val onDeepLink = remember(deepLinkHandler, navController) { { 
                deepLinkUrl: String -> 
                try {
                    deepLinkHandler.handleExternalDeepLink(deepLinkUrl, navController)
                    true
                } catch (e: Exception) {
                    false
                }
            } }
            
            // actualUrl is either a config value or the raw argument. For example, the key
            // "helpUrl" yields appConfig.helpUrl, while a full page address matches none of the
            // four names and passes through unchanged.
            WebViewScreen(
                url = actualUrl,
                onBackClick = onBack,
                onOpenDeepLink = onDeepLink
            )
        }
        
        // Article Detail Screen
        composable(
            route = Screen.ArticleDetail.route + "?id={id}&fallbackUrl={fallbackUrl}",
            arguments = listOf(
                navArgument("id") { type = NavType.StringType },
                navArgument("fallbackUrl") { 
                    // fallbackUrl defaults to empty, so routes that carry only an id still match.
                    type = NavType.StringType
                    defaultValue = ""
                }
            )
        ) { backStackEntry ->
            val articleId = backStackEntry.arguments?.getString("id") ?: ""
            // An empty fallbackUrl reaches the screen when none was given.
            val fallbackUrl = backStackEntry.arguments?.getString("fallbackUrl") ?: ""
            // Back from article detail.
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            // Forwards the item id and type chosen by the article screen to the comment route.
            val onComment = remember(navController) { 
                { itemId: String, itemType: String -> navController.navigateToComment(itemId, itemType) } 
            }
            // Same true/false deeplink contract as the WebView destination.
            val onDeepLink = remember(deepLinkHandler, navController) { { 
                deepLinkUrl: String -> 
                try {
                    deepLinkHandler.handleExternalDeepLink(deepLinkUrl, navController)
                    true
                } catch (e: Exception) {
                    false
                }
            } }
            // Hands the ShareResponse to navigateToShare. The share destination below rebuilds the
            // object from its shareJson query argument.
            val onShare = remember(navController) { 
                { shareData: flipboard.cn.data.remote.dto.ShareResponse -> navController.navigateToShare(shareData) } 
            }
            // Article actions that need an account push the login screen.
            val onLogin = remember(navController) { { navController.navigateToLogin() } }
            // A section without a feedId is ignored.
            val onSection: (flipboard.cn.model.SectionMeta) -> Unit = remember(navController) { 
                { sectionMeta: flipboard.cn.model.SectionMeta -> sectionMeta.feedId?.let { feedId -> navController.navigateToFeed(feedId) } } 
            }
            
            // The article screen gets the raw id and fallback URL strings.
            ArticleDetailScreen(
                articleId = articleId,
                fallbackUrl = fallbackUrl,
                onBackClick = onBack,
                onCommentClick = onComment,
                onOpenDeepLink = onDeepLink,
                onNavigateToShare = onShare,
                onNavigateToLogin = onLogin,
                onSectionClick = onSection
            )
        }
        
        // Vote Detail Screen
        composable(
            route = Screen.VoteDetail.route,
            arguments = listOf(navArgument("voteId") { type = NavType.StringType })
        ) { backStackEntry ->
            val voteId = backStackEntry.arguments?.getString("voteId") ?: ""
            // Back from the vote screen.
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            val onEmpty1 = remember { {} }
            // Opening a user profile or a user's articles from a vote does nothing.
            val onEmpty2 = remember { {} }
            val onEmpty3 = remember { {} }
            // Vote sharing goes through the same share route as articles.
            val onShare = remember(navController) { 
                { shareData: flipboard.cn.data.remote.dto.ShareResponse -> navController.navigateToShare(shareData) } 
            }
            // Voting actions that need an account push login.
            val onLogin = remember(navController) { { navController.navigateToLogin() } }
            // Unlike the WebView and article destinations, handler exceptions are not caught here.
            val onLink = remember(deepLinkHandler, navController) { { 
                deeplink: String -> deepLinkHandler.handleExternalDeepLink(deeplink, navController) 
            } }
            
            // The comments callback is built inline and opens the comment route with this vote's
            // id and the POLL item type.
            VoteDetailScreen(
                voteId = voteId,
                onNavigateToBack = onBack,
                onNavigateToComments = { navController.navigateToComment(voteId, flipboard.cn.ui.screens.comment.CommentItemType.POLL) },
                onNavigateToUserProfile = onEmpty2,
                onNavigateToUserArticles = onEmpty3,
                onNavigateToShare = onShare,
                onNavigateToLogin = onLogin,
                onNavigateToLink = onLink
            )
        }
        
        // Comment Screen
        composable(
            route = Screen.Comment.route,
            arguments = listOf(
                navArgument("itemId") { type = NavType.StringType },
                navArgument("itemType") { type = NavType.StringType }
            )
        ) { backStackEntry ->
            val itemId = backStackEntry.arguments?.getString("itemId") ?: ""
            // The item type arrives as a string and is passed to CommentScreen as is.
            val itemType = backStackEntry.arguments?.getString("itemType") ?: ""
            // Back from comments.
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            // Sharing from comments uses the same share route.
            val onShare = remember(navController) { 
                { shareData: flipboard.cn.data.remote.dto.ShareResponse -> navController.navigateToShare(shareData) } 
            }
            
            // Comment screen for the given item.
            CommentScreen(
                itemId = itemId,
                itemType = itemType,
                onBackClick = onBack,
                onNavigateToShare = onShare
            )
        }
        
        // Share Screen
        composable(
            route = "${Screen.Share.route}?shareJson={shareJson}",
            arguments = listOf(
                navArgument("shareJson") { type = NavType.StringType }
            )
        ) { backStackEntry ->
            // 从导航参数中获取并反序列化 ShareResponse
            val shareJson = backStackEntry.arguments?.getString("shareJson") ?: ""
            // Decoding runs only for a non-empty argument. A parse exception, or fromJson
            // returning null, leaves shareData null.
            val shareData = if (shareJson.isNotEmpty()) {
                try {
                    // A new Moshi instance and adapter are built each time this destination
                    // recomposes.
                    val moshi = com.squareup.moshi.Moshi.Builder().build()
                    val adapter = moshi.adapter(flipboard.cn.data.remote.dto.ShareResponse::class.java)
                    // Undoes the percent-encoding of the query value before parsing the JSON.
                    adapter.fromJson(android.net.Uri.decode(shareJson))
                } catch (e: Exception) {
                    null
                }
            } else {
                // With an empty argument, nothing below is rendered.
                null
            }
            
            // 如果反序列化失败，不渲染 ShareScreen
            shareData?.let { data ->
                val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                // Copies the link to the clipboard under the label "share_link".
                val onCopyLink = remember(context) { 
                    { link: String -> 
                        context.copyTextToClipboard("share_link", link)
                    } 
                }
                // Saving the share image goes through the context's gallery extension with the
                // image URL.
                val onSaveImage = remember(context) { 
                    { url: String -> context.saveImageToGallery(url)
                    } 
                }
                // The share helper needs an Activity, so the composable's context is unwrapped
                // with findActivity. If none is found, a share-failed toast is shown instead.
                val onWeChatFriend = remember(context, socialAccountHelper) { 
                    { share: flipboard.cn.data.remote.dto.ShareResponse ->
                        val activity = context.findActivity()
                        if (activity != null) {
                            socialAccountHelper.shareToWeChatFriend(activity, share)
                        } else {
                            toastShort(context, context.getString(flipboard.cn.R.string.toast_share_failed))
                        }
                    } 
                }
                // Same Activity lookup and toast fallback for sharing to Moments.
                val onWeChatMoments = remember(context, socialAccountHelper) { 
                    { share: flipboard.cn.data.remote.dto.ShareResponse ->
                        val activity = context.findActivity()
                        if (activity != null) {
                            socialAccountHelper.shareToWeChatMoments(activity, share)
                        } else {
                            toastShort(context, context.getString(flipboard.cn.R.string.toast_share_failed))
                        }
                    } 
                }
                // Same Activity lookup and toast fallback for sharing to a QQ friend.
                val onQQFriend = remember(context, socialAccountHelper) { 
                    { share: flipboard.cn.data.remote.dto.ShareResponse ->
                        val activity = context.findActivity()
                        if (activity != null) {
                            socialAccountHelper.shareToQQFriend(activity, share)
                        } else {
                            toastShort(context, context.getString(flipboard.cn.R.string.toast_share_failed))
                        }
                    } 
                }
                
                // Rendered only when decoding succeeded, with the decoded data.
                ShareScreen(
                    shareData = data,
                    onBackClick = onBack,
                    onShareLinkClick = onCopyLink,
                    onSaveImageClick = onSaveImage,
                    onWeChatFriendClick = onWeChatFriend,
                    onWeChatMomentsClick = onWeChatMoments,
                    onQQFriendClick = onQQFriend
                )
            }
        }
        }
    })
}
