/*
 * Holds one page of tab feed items with its page key; every field must be passed.
 */
package flipboard.model

data class HomefeedTab(
    val code: Int,
    val items: List<TabNewsFeed>,
    val pageKey: String,
    val success: Boolean,
    val time: Int
)
