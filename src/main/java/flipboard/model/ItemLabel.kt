/*
 * Immutable label whose three properties each default to an empty string.
 */
package flipboard.model

data class ItemLabel(val title: String = "", val icon_white: String = "", val icon_black: String = "")
