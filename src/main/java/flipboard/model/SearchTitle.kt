/*
 * Holds a search group heading, defaulting to article type with show-more enabled.
 */
package flipboard.model

data class SearchTitle(
        val title: String = "",
        val isShowMore: Boolean = true,
        val searchType: SearchType = SearchType.ARTICLE,
        val query: String = ""): BaseSearchData
