/*
 * Holds a mutable, serializable list of recent search strings as one entry.
 */
package flipboard.gui.discovery.search.data

import java.io.Serializable
import java.util.ArrayList

class RecentData() : BaseRecentTrendingData, Serializable {
    var recentItems = ArrayList<String>()

}
