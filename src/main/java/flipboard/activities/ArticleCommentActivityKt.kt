package flipboard.activities

import flipboard.util.FlipboardUtil
import flipboard.util.Log

/**
 * File-level logger shared by this package; its debug flag is set from
 * FlipboardUtil.isDebugMode().
 */
val log: Log = Log.getLog("ArticleCommentActivity", FlipboardUtil.isDebugMode())
