/*
 * Describes one sharp tag entry; omitted arguments default to empty strings or an ActionURL of
 * three empty strings, while explicit nulls stay null.
 */
package flipboard.model

data class SharptagItem(
    val actionURL: ActionURL? = ActionURL("", "", ""),
    val activityTag: String? = "",
    val activityTagColor: String? = "",
    val description: String? = "",
    val iconURL: String? = "",
    val id: String? = "",
    val imageURL: String? = "",
    val name: String? = "",
    val sharpTagName: String? = "",
    val statusId: String? = "",
    val subtitle: String? = "",
    val type: String? = ""
)
