/*
 * Pairs a publisher category's id with its name; equality compares both.
 */
package flipboard.model

data class PublisherCategory(
        val id: String,
        val name: String)
