/*
 * Holds a start, an interval, an enabled switch and a list of FlipboardAd for full-page feed ads.
 */
package flipboard.service.ad

import flipboard.model.FlipboardAd
import flipboard.util.FlipboardUtil
import flipboard.util.Log

class FlipboardFullPageFeedAdProvider(private val start: Int, private val interval: Int) {
    private val log = Log.getLog("FlipboardFeedAdProvider", FlipboardUtil.isDebugBuild())
    private var enabled = true
    private val ads = mutableListOf<FlipboardAd>()
}
