/*
 * Holds one search result section; all five string fields are required and non-null.
 */
package flipboard.model

data class SearchSection(
        val description: String,
        val imageURL: String,
        val remoteid: String,
        val title: String,
        val type: String)
