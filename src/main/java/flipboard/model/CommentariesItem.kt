/*
 * Holds one comment or user status for the comment views, with constructor fields for server data
 * and body fields for display state. Body fields such as hostComment and replyComments can link
 * items into a thread. The query methods compare stored ids or the verification type.
 * setImageCommentaryByUserStatusDetailV2Response overwrites author, text, time and like fields
 * from a status response.
 */
package flipboard.model

import flipboard.gui.bigvcomment.BaseCommentData
import flipboard.service.FlipboardManager
import flipboard.util.TimeUtil

/**
 * Only the constructor parameters take part in the generated equals, hashCode, copy and toString,
 * so two items that differ only in body fields such as replyComments or isShowAnimate compare
 * equal, and a copy starts with those body fields at their defaults.
 */
data class CommentariesItem(
        var author: BigvAuthor? = null,
        var user: User? = null,
        var authorDisplayName: String? = null,
        var authorImage: Image? = null,
        var authorUsername: String? = "",
        var can_delete: Boolean = false,
        var createTime: Long = 0L,
        var dateCreated: Long = 0L,
        var postedAt: Long = 0L,
        var desc: String? = "",
        var introduction: String? = "",
        var id: String = "",
        var informers: String? = "",
        var is_deleted: Boolean = false,
        var is_liked: Boolean = false,
        var like_count: Int = 0,
        var replyAuthor: BigvAuthor? = null,
        var replyId: String? = "",
        var rootId: String? = "",
        var status: String? = "",
        var text: String? = null,
        var url: String = "",
        var userTags: List<String?>? = null,
        var userid: String? = "",
        var verifiedType: String = "",
        var prime: Boolean = false,
        var homefeed: Boolean = false,
        var decorations: List<Decoration>? = null,
        var collapse: Boolean = false,
        var isFollowing: Boolean = false,
        var isIntroducer: Boolean = false,
        var isLikedByPo: Boolean = false,
        var like_users: ArrayList<User>? = null,
        var keywords: MutableList<String>? = null,
        var replyText: String? = null,
        var repliedCount: Int = 0,
        var title: String? = "",
        var reportType: String? = "",
        var reportCount: Int = 0,
        var statusId: String = "",
        var voteData: VoteData? = null,
        var displayV2: Int = 0,
        var isPublisher: Boolean = false
) : BaseCommentData() {
    var allCommentLikeCount: Int = 0//全部评论下的点赞数
    var circles: List<Circle>? = null

    var displayVoteWhenComment: Boolean = false
    var hostComment: CommentariesItem? = null
    var isAlreadyOpen: Boolean = false
    var isBigVUser: Boolean = false
    var isBigVComment: Boolean = false
    var isSecondLevelComment: Boolean = false        //是否为二级评论
    var isShowAnimate: Boolean = false
    var isShowVoteAnimate: Boolean = false
    var isStickyComment: Boolean = false            //是否为挂载评论
    var isVote: Boolean = false                    //是否为vote
    var isNotShowLine: Boolean = false
    var selectedDiscussion: Boolean = false         //是否为精选讨论
    var replyComments: ArrayList<CommentariesItem> = arrayListOf()
    var needShowLikeAnimate = false//需要展示点赞es动画
    var needShowLikeAnimateFromReply = false//需要展示点赞es动画


    fun isMySelf(): Boolean {
        // Kotlin's == is null-safe here, so a null userid yields false unless the current uid is
        // also null.
        return userid == FlipboardManager.instance.getUser().uid
    }


    /**
     * 判断是否为回复评论
     */
    fun isReplyComment(): Boolean {
        // The result depends only on the two strings being unequal, so a null replyId against a
        // non-null rootId also counts as a reply.
        return replyId != rootId
    }


    /**
     * 获取VIP状态
     */
    fun isVip(): Boolean {
        // The match is exact and case-sensitive, so any other spelling of the type is not treated
        // as VIP.
        return verifiedType == "vip"
    }


    // A null response leaves every field unchanged.
    fun setImageCommentaryByUserStatusDetailV2Response(data: UserStatusDetailV2Response?) {
        data?.let {
            val author = data.user
            // The single avatar URL goes into all four sizes, so whichever size a view reads
            // resolves to the same picture.
            val image = Image()
            image.originalUrl = author.imageUrl
            image.largeURL = author.imageUrl
            image.mediumURL = author.imageUrl
            image.smallURL = author.imageUrl
            this.authorImage = image
            // verifiedType is non-nullable, so the check keeps its previous value instead of
            // assigning null; desc and introduction likewise keep their old values when the
            // response lacks them.
            if (author.verifiedType != null) {
                this.verifiedType = author.verifiedType
            }
            if (author.description != null) {
                this.desc = author.description
            }
            if (author.introduction != null) {
                this.introduction = author.introduction
            }
            // From here on, fields are overwritten unconditionally, even when the response value
            // is null.
            this.userid = author.userid
            this.authorDisplayName = author.displayName
            this.text = data.userStatus.displayText
            // Both timestamps pass through TimeUtil.parseIsoTime; createTime is not touched by
            // this method.
            this.dateCreated = TimeUtil.parseIsoTime(data.userStatus.createdAt)
            this.postedAt = TimeUtil.parseIsoTime(data.userStatus.postedAt)
            this.is_liked = data.userStatus.statusInteractiveData.is_liked
            this.like_count = data.userStatus.statusInteractiveData.like_count
            this.isFollowing = author.isFollowing
            this.like_users = data.userStatus.statusInteractiveData.like_users
            this.displayV2 = data.userStatus.statusInteractiveData.displayV2
            this.isIntroducer = author.isIntroducer
            this.keywords = data.userStatus.keywords
            this.title = data.userStatus.title
            // data.user is the same object as author above.
            this.isPublisher = data.user.isPublisher
        }
    }


    // Wraps the list of vote options, which starts empty.
    data class VoteData(
            var options: ArrayList<VoteOption> = arrayListOf()
    )
}
