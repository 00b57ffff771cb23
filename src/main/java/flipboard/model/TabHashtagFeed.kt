/*
 * Groups a hashtag tab's id, name, greyRegex, default filter and filter options.
 */
package flipboard.model

data class TabHashtagFeed(
    val greyRegex: String = "",
    val id: String = "",
    val name: String = "",
    val defaultFilter: String = "",
    val filters: List<TabFilter> = arrayListOf()
)
