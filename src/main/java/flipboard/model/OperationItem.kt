/*
 * Only actionURL has no default and may be null; the three string fields default to empty.
 */
package flipboard.model

data class OperationItem(
    val actionURL: ActionURL?,
    val imageURL: String = "",
    val romoteid: String = "",
    val title: String = ""
)
