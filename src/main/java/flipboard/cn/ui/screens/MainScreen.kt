/*
 * Lays out the main screen as a column: the selected tab's screen fills the space above
 * BottomNavigationBar. The selected tab is a saveable index into state.topLevelDestinations. The
 * bar writes that index and the when block reads it to pick Home, Community or Profile. Most
 * navigation arrives as callbacks from the caller and is forwarded to the tab screens. Video
 * detail and search instead go straight through state.navController, and Profile receives the
 * navController itself. Login state is collected here only to hand to the bottom bar.
 */
package flipboard.cn.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import flipboard.cn.model.Article
import flipboard.cn.ui.FbAppState
import flipboard.cn.ui.components.BottomNavigationBar
import flipboard.cn.ui.navigation.TopLevelDestination
import flipboard.cn.ui.navigation.navigateToSearch
import flipboard.cn.ui.navigation.navigateToVideoDetail
import flipboard.cn.ui.screens.community.CommunityScreen
import flipboard.cn.ui.screens.home.HomeScreen
import flipboard.cn.ui.screens.profile.ProfileScreen

/**
 * The start destination: the three tabs of TopLevelDestination above the bottom bar. The selected
 * tab survives navigating away and back. History and to-do have no entry on these tabs yet.
 */
@Composable
fun MainScreen(
    state: FbAppState,
    onNavigateToProfileEdit: () -> Unit,
    onNavigateToAbout: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToAccountBinding: () -> Unit,
    onNavigateToLogin: () -> Unit,
    onNavigateToNotifications: () -> Unit,
    onNavigateToHistory: () -> Unit,
    onNavigateToTodo: () -> Unit,
    onNavigateToSupport: () -> Unit,
    onNavigateToPrivacy: () -> Unit,
    onNavigateToLikes: () -> Unit,
    onNavigateToSeenArticles: () -> Unit,
    onNavigateToCollects: () -> Unit,
    onNavigateToWebViewUrl: (String, String) -> Unit,
    onNavigateToVoteDetail: (String?) -> Unit,
    onNavigateToDeepLink: (String?) -> Unit,
    onNavigateToMyFollow: () -> Unit,
    onNavigateToFeed: (String) -> Unit,
    onNavigateToArticle: (Article) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Collects with lifecycle awareness, so the flow is not collected while the lifecycle is below
    // STARTED. The value is only passed to the bottom bar; the tab screens do not get it.
    val isLoggedIn by state.isLoggedIn.collectAsStateWithLifecycle()
    // Stores a position in state.topLevelDestinations rather than a destination, so the list's
    // order decides which tab each index means; 0 selects the first entry. The index must stay
    // within the list's size or the lookup below throws.
    var selectedTabIndex by rememberSaveable { mutableIntStateOf(0) }

    Column(modifier = modifier.fillMaxSize()) {
        // weight(1f) gives this Box all the height left after the bottom bar is measured, so the
        // bar stays pinned at the bottom.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        ) {
            // Reading selectedTabIndex here means a tab change recomposes this block and swaps in
            // the other screen. The previous tab's composable leaves composition.
            when (state.topLevelDestinations[selectedTabIndex]) {
                // Home forwards article, follow, feed, web and deep-link clicks to the caller's
                // callbacks. Video and search navigate on state.navController directly.
                TopLevelDestination.HOME -> HomeScreen(
                    onArticleClick = onNavigateToArticle,
                    onMyFollowClick = onNavigateToMyFollow,
                    onSourceClick = onNavigateToFeed,
                    onWebViewClick = onNavigateToWebViewUrl,
                    onVideoClick = { videoId -> state.navController.navigateToVideoDetail(videoId) },
                    onCoverDeeplinkClick = onNavigateToDeepLink,
                    onSearchClick = { state.navController.navigateToSearch() },
                )

                // Debate taps pass the vote id to onNavigateToVoteDetail, and announcement taps
                // reuse the deep-link callback.
                TopLevelDestination.COMMUNITY -> CommunityScreen(
                    onDebateItemClick = onNavigateToVoteDetail,
                    onAnnouncementItemClick = onNavigateToDeepLink,
                )

                // Profile gets navController directly, in addition to its callbacks, so it can
                // navigate to places this screen does not route.
                TopLevelDestination.PROFILE -> ProfileScreen(
                    onProfileEditClick = onNavigateToProfileEdit,
                    onAboutClick = onNavigateToAbout,
                    onSettingsClick = onNavigateToSettings,
                    onAccountBindClick = onNavigateToAccountBinding,
                    onNotificationClick = onNavigateToNotifications,
                    onHelpClick = onNavigateToSupport,
                    onPrivacyManagementClick = onNavigateToPrivacy,
                    onLoginClick = onNavigateToLogin,
                    onMyLikedArticlesClick = onNavigateToLikes,
                    onMySeenArticlesClick = onNavigateToSeenArticles,
                    onMyCollectedArticlesClick = onNavigateToCollects,
                    onWebViewClick = onNavigateToWebViewUrl,
                    navController = state.navController,
                )
            }
        }
        // onTabSelected only overwrites the saved index. The when block above then shows the
        // matching screen on the next recomposition.
        BottomNavigationBar(
            selectedTabIndex = selectedTabIndex,
            onTabSelected = { selectedTabIndex = it },
            isLoggedIn = isLoggedIn,
        )
    }
}
