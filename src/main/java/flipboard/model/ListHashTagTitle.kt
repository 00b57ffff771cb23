/*
 * Describes one hashtag title row under BaseListAllHashTag; the post count defaults to zero and
 * follow state to false.
 */
package flipboard.model

data class ListHashTagTitle(
    /**
     * 标签标题
     */
    val title: String,
    /**
     * 帖子总数
     */
    val hashtagNum: Int = 0,
    /**
     * 是否已订阅
     */
    val isFollowed: Boolean = false
) : BaseListAllHashTag()
