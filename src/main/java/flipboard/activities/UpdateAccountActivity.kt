package flipboard.activities

import flipboard.util.Log

/**
 * File-level logger tagged with the activity name.
 */
val log = Log.m("UpdateAccountActivity")
