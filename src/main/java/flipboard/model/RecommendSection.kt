/*
 * Describes one recommended section: text, image, remote id, type, and one sample item.
 */
package flipboard.model

data class RecommendSection(
        val description: String,
        val image: String,
        val item: RecommendSectionItem,
        val remoteid: String,
        val title: String,
        val type: String)
