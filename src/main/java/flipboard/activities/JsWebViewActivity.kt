package flipboard.activities

import flipboard.util.FlipboardUtil
import flipboard.util.Log

/**
 * Shared logger; CDN logging is decided once when it is created.
 */
val logger = Log.create("JsWebViewActivity", FlipboardUtil.isCdnLogEnabled())
