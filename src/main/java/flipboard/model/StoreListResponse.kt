/*
 * Models one store list reply; Item and the two nested data classes all implement StoreBaseData,
 * so one list can hold any of them.
 */
package flipboard.model

data class StoreListResponse(
    val code: Int,
    val items: List<Item>,
    val pageKey: String? = "",
    val success: Boolean,
    val time: Int
) {
    open class Item(
        val data: StoreItemData,
        val fltype: String
    ) : StoreBaseData

    /**
     * Each constant keeps its raw string, for example TYPE_PRODUCT carries "product".
     */
    enum class FlType(val type: String) {
        TYPE_PRODUCT("product"),
        TYPE_NEW_CAROUSEL_BANNER("newCarousel"),
    }

    data class StoreNewCarouseBanner(val carouseBanner: List<NewCarouselItem>) : StoreBaseData

    data class StoreTabFilterData(
        val filters: List<StoreTabFilter>,
        val currentFilter: String
    ) : StoreBaseData
}
