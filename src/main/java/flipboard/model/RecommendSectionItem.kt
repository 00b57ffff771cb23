/*
 * One item in a recommended section, with its creation time, link and inline image.
 */
package flipboard.model

data class RecommendSectionItem(
        val dateCreated: Long,
        val id: String,
        val title: String,
        val url: String,
        val inlineImage: Image
)
