/*
 * Defines one logger, visible only inside this module, for code in this package.
 */
package flipboard.activities

import flipboard.util.Log

/**
 * Top-level property, created once when this file's generated class first loads.
 */
internal val logger = Log.create("JsWebViewActivity")
