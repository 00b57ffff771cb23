/*
 * Wraps a single date string in a property whose name starts with a dollar sign.
 */
package flipboard.model

data class Expires(val `$date`: String)
