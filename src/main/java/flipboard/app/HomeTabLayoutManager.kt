/*
 * Process-wide holder for home tab state. It starts with HOME_FEED selected at index 0 and empty
 * tab lists, and counts as not loaded until isLoaded is set.
 */
package flipboard.app

import flipboard.model.TabNewsFeed

object HomeTabLayoutManager {
    var isLoaded = false
    var isTabsEnabled = true
    var selectedTabId: String? = "HOME_FEED"
    var selectedTabIndex: Int? = 0
    var primaryTabs: List<TabNewsFeed>? = mutableListOf()
    var secondaryTabs: List<TabNewsFeed>? = mutableListOf()
    var tabFeeds: List<TabNewsFeed>? = mutableListOf()
}
