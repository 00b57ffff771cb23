/*
 * Shared "Grouper" logger, created once with the CDN-log setting passed in.
 */
@file:JvmName("GrouperKt")

package flipboard.gui.section

import flipboard.util.FlipboardUtil
import flipboard.util.Log

val LOG = Log.getLog("Grouper", FlipboardUtil.isCdnLogEnabled())
