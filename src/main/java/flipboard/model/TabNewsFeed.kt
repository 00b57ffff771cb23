/*
 * Holds one feed tab's fields; each has a default, so a tab can be built empty, and only
 * unsortable can change later.
 */
package flipboard.model

data class TabNewsFeed(
        val id: String? = "",
        val name: String? = "",
        val title: String = "",
        val type: String? = "",
        val description: String? = "",
        val imageURL: String? = "",
        val publishedAt: Long? = 0,
        val uneditable: Boolean? = false,
        var unsortable: Boolean? = false,
)
