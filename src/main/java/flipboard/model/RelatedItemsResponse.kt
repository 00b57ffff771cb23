/*
 * Valid only with at least one item and code exactly 200.
 */
package flipboard.model

data class RelatedItemsResponse(val items: List<RelatedFeedItem>, val code: Int) {
    fun isValid() = items.isNotEmpty() && code == 200
}
