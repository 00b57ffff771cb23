/*
 * One mixed search row; type defaults to -1, payload fields to null.
 */
package flipboard.model

data class MixedSearchItem(
        var type: Int = -1,
        var partnerItem: SearchSection? = null,
        var articleItem: SearchResultItem? = null,
        val topicItems: List<SearchSection>? = null
)
