/*
 * Splits every category's hashtags into followed and not-followed lists for display. setHashtags
 * walks the categories and sets each hashtag's follow-button flag and tag string in place. It then
 * sets padding flags on the list edges. Each call appends again without clearing.
 */
package flipboard.model

import flipboard.util.isNotNullOrEmpty

data class ListAllCategoryHashtagsResponse(
    val code: Int = 0,
    val categories: List<Category>? = null,
    val success: Boolean = false,
    val time: Long = 0
) {
    var isFollowedHashtags: ArrayList<ListAllHashtagsResponse.Hashtag> = ArrayList()
    val notFollowedHashtags: ArrayList<ListAllHashtagsResponse.Hashtag> = ArrayList()

    fun setHashtags() {
        // Followed hashtags are gathered here and appended after the loop, while not-followed ones
        // go straight into notFollowedHashtags.
        val list: ArrayList<ListAllHashtagsResponse.Hashtag> = ArrayList()
        if (categories.isNotNullOrEmpty()) {
            categories!!.forEach { category ->
                if (category.hashtags.isNotNullOrEmpty()) {
                    category.hashtags!!.forEach { hashtag ->
                        if (hashtag.isFollowed) {
                            hashtag.isShowFollowButton = false
                            hashtag.tag = "tag_title_is_follow"
                            list.add(hashtag)
                        } else {
                            hashtag.isShowFollowButton = true
                            hashtag.tag = "tag_title_no_follow"
                            notFollowedHashtags.add(hashtag)
                        }
                    }
                }
            }
        }
        isFollowedHashtags.addAll(list)
        // The first followed entry gets wide top padding and the last gets wide bottom padding, so
        // a single entry gets both.
        if (isFollowedHashtags.isNotNullOrEmpty()) {
            isFollowedHashtags.first().isShowWidePaddingTop = true
            isFollowedHashtags.last().isShowWidePaddingBottom = true
        }
        if (notFollowedHashtags.isNotNullOrEmpty()) {
            // Only the last not-followed entry is flagged, and it gets top padding.
            notFollowedHashtags.last().isShowWidePaddingTop = true
        }

    }

    data class Category(
        val _id: String = "",
        val name: String = "",
        val createdAt: String = "",
        val updatedAt: String = "",
        val hashtags: List<ListAllHashtagsResponse.Hashtag>? = null,
        var isSelected: Boolean = false
    )
}
