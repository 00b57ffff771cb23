/*
 * Holds a list of TabNewsFeed entries as one tab-setting update.
 */
package flipboard.model

data class UpdateCustomizedTabsSetting(
        val tabs: List<TabNewsFeed>
)
