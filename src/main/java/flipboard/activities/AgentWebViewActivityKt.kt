package flipboard.activities

import flipboard.util.FlipboardUtil
import flipboard.util.Log

/**
 * One logger at file level is used by the activity and by its web view and chrome clients.
 */
val log: Log = Log.create("AgentWebViewActivity", FlipboardUtil.isCdnLogEnabled())
