package flipboard.activities

import flipboard.util.FlipboardUtil
import flipboard.util.Log

/**
 * Package-level logger of the activities, also used by the picture upload helper in util.
 */
val log: Log = Log.create("activities", FlipboardUtil.isCdnLogEnabled())
