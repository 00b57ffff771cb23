/*
 * Holds a carousel and collection groups together with an optional expiry time in epoch
 * milliseconds.
 */
package flipboard.model

data class ContentGuide(
        val carousel: Carousel,
        val collectionGroups: MutableList<CollectionGroup>,
        var expireTime: Long? = null
) {
    /**
     * Computed on each read: true only when expireTime is set and later than
     * System.currentTimeMillis().
     */
    var valid: Boolean = false
        get() = carousel != null && collectionGroups != null && expireTime != null && expireTime!! > System.currentTimeMillis()
        set(valid) {
            field = valid
        }
}
