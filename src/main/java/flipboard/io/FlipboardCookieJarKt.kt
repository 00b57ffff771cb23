/*
 * Shared cookie logger, created with the CDN log switch.
 */
package flipboard.io

import flipboard.util.FlipboardUtil
import flipboard.util.Log

val cookieLog = Log.getLog("cookies", FlipboardUtil.isCdnLogEnabled())
