/*
 * Holds one publication's data and implements the empty PublicationBaseData marker. Author and
 * theme have no defaults, so every construction must supply them.
 */
package flipboard.model

/**
 * isBigStyle is the only var. Slides is a MutableList whose contents can change after
 * construction, which changes data-class equality and hashCode. Each default mutableListOf() call
 * creates a separate list.
 */
data class PublicationItem(val _id: String = "",
                           val author: User,
                           val barCode: String = "",
                           val cover: String = "",
                           val createdAt: String = "",
                           val hashtag: String = "",
                           val issueNumber: Int = 0,
                           val publishedAt: String = "",
                           val slides: MutableList<Slide> = mutableListOf(),
                           val status: String = "",
                           val theme: Theme,
                           val title: String = "",
                           val updatedAt: String = "",
                           val readCount: Int = 0,
                           var isBigStyle: Boolean = false) : PublicationBaseData {
}
