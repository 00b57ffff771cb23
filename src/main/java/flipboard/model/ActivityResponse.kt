/*
 * Item commentary data whose optional expiry time decides whether it is still current.
 */
package flipboard.model

data class ActivityResponse(
    val item: CommentaryResult.Item?,
    var commentaryCount: Int = 0,
    val commentDisabled: Boolean,
    var expireTime: Long? = null
) {
    val isValid: Boolean
        get() {
            // A missing expiry time counts as invalid.
            val expire = expireTime ?: return false
            return expire > System.currentTimeMillis()
        }
}
