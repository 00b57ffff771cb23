/*
 * Defines the app's navigation destinations as a sealed hierarchy of singleton objects, each
 * holding a route string. Routes with braced placeholders such as {feedId} are patterns. The
 * matching createRoute helpers build the concrete path that fills those slots.
 */
package flipboard.cn.ui.navigation

import java.nio.charset.StandardCharsets
import kotlinx.serialization.Serializable

@Serializable
sealed class Screen(val route: String) {
    object Login : Screen("login_screen")
    object Main : Screen("main_screen")
    object Home : Screen("home_screen")
    object Search : Screen("search_screen")
    object Community : Screen("community_screen")
    object Notifications : Screen("notifications_screen")
    object Profile : Screen("profile_screen")
    object Settings : Screen("settings")
    object About : Screen("about_screen")
    object AccountBinding : Screen("account_binding")
    object PermissionManagement : Screen("permission_management")
    object Share : Screen("share_screen")

    object NotificationSettings : Screen("notification_settings")
    object PrivacyManagement : Screen("privacy_management")
    object PersonalInformationCollection : Screen("privacy/personal_information_collection")
    object DeviceInformation : Screen("privacy/device_information")
    object UserBasicInformation : Screen("privacy/user_basic_information")
    object UsageProcessInformation : Screen("privacy/usage_process_information")

    /**
     * createRoute URL-encodes the id and swaps the encoder's "+" for spaces to "%20", so an id "a
     * b/c" becomes "feed/a%20b%2Fc" and a slash inside the id cannot split the route into extra
     * segments.
     */
    object Feed : Screen("feed/{feedId}") {
        fun createRoute(feedId: String) =
            "feed/${java.net.URLEncoder.encode(feedId, StandardCharsets.UTF_8.toString()).replace("+", "%20")}"
    }

    /**
     * Unlike the other argument-taking routes, this route string has no placeholders; ARG_ID and
     * ARG_FALLBACK_URL are only argument names, not part of the route.
     */
    object ArticleDetail : Screen("article_detail") {
        const val ARG_ID = "id"
        /** 兜底 URL 参数名 */
        const val ARG_FALLBACK_URL = "fallbackUrl"
    }

    object VideoDetail : Screen("video_detail/{videoId}") {
        /**
         * The id is inserted as given, with no encoding, unlike Feed.createRoute.
         */
        fun createRoute(videoId: String) = "video_detail/$videoId"
    }

    object MySeenArticles : Screen("my_seen_articles")

    object MyFollow : Screen("my_follow")

    object ProfileEdit : Screen("profile/edit")

    object EditProfileItem : Screen("profile_edit_item")

    object Comment : Screen("comment/{itemId}/{itemType}") {
        /**
         * itemId and itemType fill the two placeholders in order, so ("42", "video") gives
         * "comment/42/video".
         */
        fun createRoute(itemId: String, itemType: String): String {
            return "comment/$itemId/$itemType"
        }
    }

    object WebView : Screen("webview_screen")

    object VoteDetail : Screen("vote_detail/{voteId}") {
        fun createRoute(voteId: String): String {
            return "vote_detail/$voteId"
        }
    }
}
