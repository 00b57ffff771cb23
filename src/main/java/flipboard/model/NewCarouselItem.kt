/*
 * One carousel entry: display text, image and icon links, activity tag with its color, and action.
 */
package flipboard.model

data class NewCarouselItem(
        val actionURL: ActionURL,
        val activityTag: String,
        val activityTagColor: String,
        val ad_icon_style: String,
        val iconURL: String,
        val id: String,
        val imageURL: String,
        val label: String,
        val title: String,
        val type: String
)
