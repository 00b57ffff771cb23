/*
 * Describes one user-status post whose status is a plain string checked against StatusType values.
 * Every field has a default, so an Item can be built with no arguments; it then starts out
 * published, with empty text and empty lists.
 */
package flipboard.model.userstatus

import flipboard.model.Hashtag
import flipboard.model.UserStatusDetailV2Response

/**
 * stickyForUser is nullable, so callers that read it have to handle null separately from false.
 */
data class Item(
    val id: String = "",
    val displayText: String = "",
    val hashtags: MutableList<Hashtag> = mutableListOf(),
    val postedAt: String = "",
    val previews: MutableList<Preview> = mutableListOf(),
    val uid: Long = 0,
    val isPromoted2Homefeed: Boolean = false,
    val isPromoted2Hashtags: Boolean = false,
    val status: String = StatusType.STATUS_PUBLISHED.type,
    val title: String = "",
    val stickyForUser: Boolean? = false,
    val price: Float = 0.0f,
    val statusInteractiveData: UserStatusDetailV2Response.StatusInteractiveData = UserStatusDetailV2Response.StatusInteractiveData()
): BaseUserStatusInterface {

    /**
     * PUBLISHED and POSTED,PUBLISHING only
     */
    fun canShowInProfile(): Boolean {
        // The check is true only for these three StatusType strings; any other status keeps the
        // item out of the profile.
        return status == StatusType.STATUS_PUBLISHED.type ||
                status == StatusType.STATUS_POSTED.type ||
                status == StatusType.STATUS_PUBLISHING.type
    }

    /**
     * status is STATUS_PUBLISHED
     */
    fun isPublished(): Boolean {
        // Compares the raw string, so any status that differs from STATUS_PUBLISHED.type counts as
        // unpublished.
        return if (status == StatusType.STATUS_PUBLISHED.type) true else false
    }
}
