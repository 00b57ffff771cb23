/*
 * Defines the bottom navigation tabs as a sealed set of three singletons, each pairing a
 * navigation Screen with a string resource title and a drawable icon; being sealed, a when over
 * BottomNavItem can cover every tab exhaustively.
 */
package flipboard.cn.ui.components

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import flipboard.cn.R
import flipboard.cn.ui.navigation.Screen

/**
 * Navigation item for bottom navigation
 */
sealed class BottomNavItem(
    val screen: Screen,
    @StringRes val title: Int,
    @DrawableRes val icon: Int
) {
    object Home : BottomNavItem(
        screen = Screen.Home,
        title = R.string.tab_home,
        icon = R.drawable.tab_home
    )

    object Favorites : BottomNavItem(
        screen = Screen.Community,
        title = R.string.tab_community,
        icon = R.drawable.tab_community
    )

    object Profile : BottomNavItem(
        screen = Screen.Profile,
        title = R.string.tab_profile,
        icon = R.drawable.tab_profile
    )

}
