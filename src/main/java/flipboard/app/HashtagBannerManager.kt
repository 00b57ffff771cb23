package flipboard.app

object HashtagBannerManager {
    /**
     * Duplicates are kept; addBannerId does not check for an existing id.
     */
    var bannerIds = mutableListOf<String>()
    fun addBannerId(bannerId: String) {
        bannerIds.add(bannerId)
    }
}
