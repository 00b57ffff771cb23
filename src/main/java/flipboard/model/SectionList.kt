package flipboard.model

/**
 *
 * @property categories List<Category>
 * @property version Long
 */
data class SectionList(
    val categories: List<Category>,
    val version: Long
)
