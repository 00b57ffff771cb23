/*
 * Data for one store entry; every field is required and has no default, including categories and
 * carousel items.
 */
package flipboard.model

data class StoreItemData(
    val actionURL: ActionURL,
    val categories: List<StoreCategory>,
    val cover: String,
    val createdAt: String,
    val description: String,
    val displayTab: String,
    val id: String,
    val items: List<NewCarouselItem>,
    val name: String,
    val updatedAt: String
)
