/*
 * Groups search items, sections and topics; isValid requires success plus all three lists
 * non-null.
 */
package flipboard.model

data class MixedSearchResult(
        val items: List<SearchResultItem>,
        val sections: List<SearchSection>,
        val topics: List<SearchSection>,
        val success: Boolean
) {
    fun isValid(): Boolean {
        return items != null && sections != null && topics != null && success
    }
}
