/*
 * Describes a publisher's user; the nullable profile fields default to empty strings, and badges
 * default to null.
 */
package flipboard.model

import flipboard.model.userstatus.BaseUserStatusInterface
import flipboard.service.FlipboardManager

data class PublisherInfoUser(
        val email: String,
        val sectionId: String,
        val uid: String,
        var followersCount: Int = 0,
        var profileBackgroundImage: String? = "",
        var displayName: String? = "",
        var imageUrl: String? = "",
        var badges: List<User.Badge>? = null,

        ): BaseUserStatusInterface {

    /**
     * Recomputed on each read by comparing uid with the uid of FlipboardManager's current user.
     */
    val isMySelf: Boolean get() = uid == FlipboardManager.instance.user.uid
}
