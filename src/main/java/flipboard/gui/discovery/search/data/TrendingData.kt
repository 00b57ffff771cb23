/*
 * Trending entry pairing display text with an ActionURL; both have empty defaults.
 */
package flipboard.gui.discovery.search.data

import flipboard.model.ActionURL

data class TrendingData(val itemText:String="",val actionURL:ActionURL=ActionURL("","","")):BaseRecentTrendingData
