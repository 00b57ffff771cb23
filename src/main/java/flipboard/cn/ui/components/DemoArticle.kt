/*
 * Immutable article display record; data-class equality compares all seven fields.
 */
package flipboard.cn.ui.components

internal data class DemoArticle(
    val id: String,
    val title: String,
    val summary: String,
    val source: String,
    val timeText: String,
    val likes: Int,
    val thumbnailUrl: String
)
