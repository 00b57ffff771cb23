/*
 * Single string field; backticks let its property name begin with a dollar sign.
 */
package flipboard.model

data class Itemcreated(
    val `$date`: String)
