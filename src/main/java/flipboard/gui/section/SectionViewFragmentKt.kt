/*
 * Constants shared at file level by the section fragment: a named logger, numeric settings, a
 * request code and string keys.
 */
package flipboard.gui.section

import flipboard.util.Log

internal val log = Log.getLog("section_view_fragment")

internal val ratio = .9
internal val useWhiteIconsKey = "use_white_icons"

internal val threshold = 600

internal val requestCode = 20034

internal val sid = "sid"

internal val showToolbar = "show_toolbar"

internal val navFrom = "nav_from"
