/*
 * Extension functions on NavController that turn typed arguments into route strings and pass them
 * to navigate. Graph-level destinations take their route from NavGraph. Screen destinations take
 * theirs from Screen, either as the bare route, as the route plus a query string built here with
 * Uri.encode, or through Screen's createRoute helpers. Most functions forward an optional
 * NavOptions unchanged. navigateToMain builds its own options to clear the back stack, and
 * navigateToShare serializes its argument to JSON before it goes into the route.
 */
package flipboard.cn.ui.navigation

import android.net.Uri
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavOptions
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.navOptions
import com.squareup.moshi.Moshi
import flipboard.cn.data.remote.dto.ShareResponse

/**
 * 导航到社区页面的扩展函数。
 */
fun NavController.navigateToCommunity(navOptions: NavOptions) {
    this.navigate(NavGraph.Community.route, navOptions)
}

fun NavController.navigateToHome(navOptions: NavOptions) {
    this.navigate(NavGraph.Home.route, navOptions)
}

fun NavController.navigateToProfile(navOptions: NavOptions) {
    this.navigate(NavGraph.Profile.route, navOptions)
}

/**
 * The builder lambda runs after the default popUpTo, so a caller can add options on top of it. If
 * the caller also calls popUpTo, that later call replaces the default target.
 */
fun NavController.navigateToMain(builder: NavOptionsBuilder.() -> Unit = {}) {
    val options = navOptions {
        // Pops the back stack up to and including the graph's start destination
        popUpTo(graph.findStartDestination().id) {
            // Inclusive also pops the start destination itself, so pressing back from Main leaves
            // the graph instead of returning to the old start screen.
            inclusive = true
        }
        builder()
    }
    navigate(Screen.Main.route, options)
}

fun NavController.navigateToLogin(navOptions: NavOptions? = null) {
    navigate(Screen.Login.route, navOptions)
}

fun NavController.navigateToProfileEdit(navOptions: NavOptions? = null) {
    navigate(Screen.ProfileEdit.route, navOptions)
}

fun NavController.navigateToAbout(navOptions: NavOptions? = null) {
    navigate(Screen.About.route, navOptions)
}

fun NavController.navigateToSettings(navOptions: NavOptions? = null) {
    navigate(Screen.Settings.route, navOptions)
}

fun NavController.navigateToAccountBinding(navOptions: NavOptions? = null) {
    navigate(Screen.AccountBinding.route, navOptions)
}

fun NavController.navigateToMySeenArticles(navOptions: NavOptions? = null) {
    navigate(Screen.MySeenArticles.route, navOptions)
}

fun NavController.navigateToMyFollow(navOptions: NavOptions? = null) {
    navigate(Screen.MyFollow.route, navOptions)
}

fun NavController.navigateToPrivacyManagement(navOptions: NavOptions? = null) {
    navigate(Screen.PrivacyManagement.route, navOptions)
}

fun NavController.navigateToPermissionManagement(navOptions: NavOptions? = null) {
    navigate(Screen.PermissionManagement.route, navOptions)
}

fun NavController.navigateToPersonalInformationCollection(navOptions: NavOptions? = null) {
    navigate(Screen.PersonalInformationCollection.route, navOptions)
}

fun NavController.navigateToUserBasicInformation(navOptions: NavOptions? = null) {
    navigate(Screen.UserBasicInformation.route, navOptions)
}

fun NavController.navigateToUsageProcessInformation(navOptions: NavOptions? = null) {
    navigate(Screen.UsageProcessInformation.route, navOptions)
}

fun NavController.navigateToDeviceInformation(navOptions: NavOptions? = null) {
    navigate(Screen.DeviceInformation.route, navOptions)
}

fun NavController.navigateToEditProfileItem(title: String, value: String, maxLength: Int) {
    // Each string argument is percent-encoded so it cannot break the query string. For example, a
    // value of "a&b" becomes "a%26b" and is not split into a second parameter. maxLength is an
    // Int, so it is appended as is, and no NavOptions are passed.
    navigate("${Screen.EditProfileItem.route}?title=${Uri.encode(title)}&value=${Uri.encode(value)}&max_length=$maxLength")
}

/**
 * These three pass fixed strings as the url argument. navigateToWebView encodes them like any
 * other url.
 */
fun NavController.navigateToContactUs(navOptions: NavOptions? = null) = navigateToWebView("helpUrl", navOptions)
fun NavController.navigateToPrivacyPolicy(navOptions: NavOptions? = null) = navigateToWebView("privacyPolicyUrl", navOptions)
fun NavController.navigateToTermsOfService(navOptions: NavOptions? = null) = navigateToWebView("termsOfUseUrl", navOptions)

fun NavController.navigateToWebView(url: String, navOptions: NavOptions? = null) {
    navigate("${Screen.WebView.route}?url=${Uri.encode(url)}", navOptions)
}

fun NavController.navigateToArticleDetail(articleId: String, fallbackUrl: String = "", navOptions: NavOptions? = null) {
    // An empty fallbackUrl still produces the parameter, as "&fallbackUrl=" with no value.
    navigate("${Screen.ArticleDetail.route}?id=${Uri.encode(articleId)}&fallbackUrl=${Uri.encode(fallbackUrl)}", navOptions)
}

fun NavController.navigateToVoteDetail(voteId: String, navOptions: NavOptions? = null) {
    navigate(Screen.VoteDetail.createRoute(voteId), navOptions)
}

fun NavController.navigateToComment(itemId: String, itemType: String, navOptions: NavOptions? = null) {
    navigate(Screen.Comment.createRoute(itemId, itemType), navOptions)
}

fun NavController.navigateToFeed(feedId: String, navOptions: NavOptions? = null) {
    navigate(Screen.Feed.createRoute(feedId), navOptions)
}

fun NavController.navigateToVideoDetail(videoId: String, navOptions: NavOptions? = null) {
    navigate(Screen.VideoDetail.createRoute(videoId), navOptions)
}

fun NavController.navigateToSearch(navOptions: NavOptions? = null) {
    navigate(Screen.Search.route, navOptions)
}

fun NavController.navigateToShare(shareData: ShareResponse, navOptions: NavOptions? = null) {
    // A new Moshi instance and adapter are built on every call. Any serialization exception is
    // caught and turns shareJson into an empty string, so navigation still happens.
    val shareJson = try {
        val moshi = Moshi.Builder().build()
        val adapter = moshi.adapter(ShareResponse::class.java)
        // The JSON is encoded because its quotes, braces and ampersands would otherwise corrupt
        // the route's query string.
        Uri.encode(adapter.toJson(shareData))
    } catch (e: Exception) {
        ""
    }
    navigate("${Screen.Share.route}?shareJson=$shareJson", navOptions)
}
