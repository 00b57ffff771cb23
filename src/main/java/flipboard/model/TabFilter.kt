/*
 * Pairs a filter id with its name; neither can be null.
 */
package flipboard.model

data class TabFilter(val id: String = "", val name: String = "")
