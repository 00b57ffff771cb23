/*
 * Holds a parsed hashtag list response and, once setHashtags runs, splits its hashtags into
 * followed and not-followed lists that reference the same mutated Hashtag objects. The derived
 * lists stay empty until that call, and each call appends again because they are never cleared.
 */
package flipboard.model

data class ListAllHashtagsResponse(
        val code: Int = 0,
        val hashtags: MutableList<Hashtag> = mutableListOf(),
        val success: Boolean = false,
        val time: Long = 0
) {

    /**
     * Declared in the class body, so these lists are left out of the data class equals, hashCode,
     * toString and copy.
     */
    val isFollowedHashtags = ArrayList<Hashtag>()
    val notFollowedHashtags = ArrayList<Hashtag>()

    // Splits the hashtags into followed and not-followed groups and marks the group edges for wider padding.
    fun setHashtags() {
        for (hashtag in hashtags) {
            if (hashtag.isFollowed) {
                hashtag.isShowFollowButton = false
                hashtag.tag = TAG_TITLE_IS_FOLLOW
                isFollowedHashtags.add(hashtag)
            } else {
                hashtag.isShowFollowButton = true
                hashtag.tag = TAG_TITLE_NO_FOLLOW
                notFollowedHashtags.add(hashtag)
            }
        }
        // The size check is needed because first() and last() throw on an empty list; a single
        // followed hashtag gets both top and bottom wide padding.
        if (isFollowedHashtags.size > 0) {
            isFollowedHashtags.last().isShowWidePaddingBottom = true
            isFollowedHashtags.first().isShowWidePaddingTop = true
        }

        // The not-followed group only gets top padding; its last item keeps the default bottom
        // padding.
        if (notFollowedHashtags.size > 0) {
            notFollowedHashtags.first().isShowWidePaddingTop = true
        }
    }

    data class Hashtag(
            val createdAt: Long = 0,
            var description: String = "",
            var displayName: String = "",
            val feedId: String = "",
            val hashtagId: String = "",
            val lastPostAt: Long = 0,
            val name: String = "",
            val sectionId: String = "",
            val updatedAt: Long = 0,
            var logoImage: String? = "",
            var flMemberCount: Int = 0,
            var isFollowed: Boolean = false,
            val unreadCount: Int = 0,
            var isAllHashtags: Boolean = false,
            var statusCount: Int? = 0,
            val userLogo: MutableList<String> = mutableListOf(),
            val coverImages: MutableList<String> = mutableListOf(),
            var notificationSwitch: Boolean = false,
            var layout: String? = "",
            val ownerObj: User? = null,
            val isShowPublicationBadge: Boolean = false
    ) : BaseListAllHashTag() {

        /**
         * These flags live outside the constructor, so two Hashtags that differ only in padding or
         * button state still compare equal.
         */
        var isShowWidePaddingBottom: Boolean = false
        var isShowWidePaddingTop: Boolean = false
        var isShowFollowButton: Boolean = true
    }
}

const val TAG_TITLE_IS_FOLLOW = "tag_title_is_follow"
const val TAG_TITLE_NO_FOLLOW = "tag_title_no_follow"
