/*
 * Heading entry with a title; title defaults empty and isRecent to true.
 */
package flipboard.gui.discovery.search.data

data class RecentTrendingDataTitle(val title:String = "", val isRecent:Boolean = true):BaseRecentTrendingData
