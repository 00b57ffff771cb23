/*
 * Pairs a search type with its query text as BaseSearchData.
 */
package flipboard.model

data class SearchShowMoreData(
        val type: SearchType,
        val searchText: String): BaseSearchData
