package flipboard.app

object HashtagBannerManager {

    /** The object itself, for callers that name it through instance. */
    @JvmField
    val instance: HashtagBannerManager = this
    /**
     * Duplicates are kept; addBannerId does not check for an existing id.
     */
    var bannerIds = mutableListOf<String>()
    fun addBannerId(bannerId: String) {
        bannerIds.add(bannerId)
    }
}
