/*
 * Lists the three bottom-tab destinations, pairing each tab's icons and label resource with the
 * Screen class it opens. The route is a KClass rather than a route string.
 */
package flipboard.cn.ui.navigation

import androidx.annotation.StringRes
import flipboard.cn.R
import flipboard.cn.ui.theme.AppIcons
import kotlin.reflect.KClass

enum class TopLevelDestination(
    val selectedIcon: Int,
    val unselectedIcon: Int,
    @StringRes val iconTextId: Int,
    val route: KClass<*>,
) {
    /**
     * Each entry passes the same icon for the selected and unselected states.
     */
    HOME(
        selectedIcon = AppIcons.tabHome,
        unselectedIcon = AppIcons.tabHome,
        iconTextId = R.string.tab_home,
        route = Screen.Home::class
    ),
    COMMUNITY(
        selectedIcon = AppIcons.tabCommunity,
        unselectedIcon = AppIcons.tabCommunity,
        iconTextId = R.string.tab_community,
        route = Screen.Community::class
    ),
    PROFILE(
        selectedIcon = AppIcons.tabProfile,
        unselectedIcon = AppIcons.tabProfile,
        iconTextId = R.string.tab_profile,
        route = Screen.Profile::class
    )
}
