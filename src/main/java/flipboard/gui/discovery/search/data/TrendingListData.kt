/*
 * Serializable holder for a mutable list of TrendingData entries as one entry.
 */
package flipboard.gui.discovery.search.data

import java.io.Serializable
import java.util.ArrayList

class TrendingListData() : BaseRecentTrendingData, Serializable {
    var items = ArrayList<TrendingData>()


}
