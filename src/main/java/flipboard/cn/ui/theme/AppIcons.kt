package flipboard.cn.ui.theme

import flipboard.cn.R

/**
 * Icon resource IDs used across the app.
 */
object AppIcons {
    // Tab bar
    val tabHome: Int = R.drawable.tab_home
    /**
     * These are drawable resource IDs and only resolve against this app's resources.
     */
    val tabCommunity: Int = R.drawable.tab_community
    val tabProfile: Int = R.drawable.tab_profile
}
