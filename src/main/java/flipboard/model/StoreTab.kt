/*
 * Holds a store tab's banners, filters, id and name; only lp lacks a default.
 */
package flipboard.model

data class StoreTab(
    val banners: MutableList<BannerInfo> = mutableListOf(),
    val filters: ArrayList<StoreTabFilter> = arrayListOf(),
    val id: String? = "",
    val lp: Boolean,
    val name: String? = ""
)
