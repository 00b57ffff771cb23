/*
 * A single list row that pairs a view type with a heading and the payload to bind.
 */
package flipboard.gui.followings

data class DataWrapper(val type: Int, val title:String, val realData: Any)
