package flipboard.activities

import flipboard.util.FlipboardUtil
import flipboard.util.Log

/**
 * Shared by the activity's network callbacks; CDN logging is on only when FlipboardUtil allows it.
 */
val log: Log = Log.create("WebVideoActivity", FlipboardUtil.isCdnLogEnabled())
