/*
 * Declares the data model for a paged feed response about a hashtag: a top-level result holding a
 * code, the hashtag, a list of entries and paging fields, plus the nested types those entries are
 * built from. One flat, open Item class carries the fields for every entry kind, and its fltype
 * string is meant to be compared with the string values of FlType. ItemX subclasses Item, and
 * several small wrappers mark their data as CircleBaseData. ImageUrl alone implements Parcelable,
 * writing and reading its one string in the same order.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable
import flipboard.model.userstatus.BaseUserStatusInterface
import flipboard.model.userstatus.StatusType
import java.io.Serializable

/**
 * Every parameter has a default, so an instance can be built with no arguments: code 0, an empty
 * item list, pageKey "", no board and neverLoadMore true.
 */
data class HashtagStatusesResponse(
        val code: Int = 0,
        val hashtag: Hashtag = Hashtag(),
        val items: List<Item> = ArrayList<Item>(),
        val pageKey: String? = "",
        val time: Long = 0,
        val board: Board? = null,
        val latestReadTimestamp: Long? = 0,
        val neverLoadMore: Boolean? = true
) {
    /**
     * The default is a mutable list, but the property is typed as a read-only List, so callers see
     * it as read-only.
     */
    data class ParticipatedStatus(val items: List<ItemX> = mutableListOf()) : CircleBaseData

    /**
     * Each constant carries the wire string that Item.fltype holds, so match on type and not on
     * the constant name. For example, TYPE_FOLLOW_HASHTAGS maps to "followingHashtag" while
     * TYPE_FOLLOWING_HASHTAG maps to "followingHashtagV2".
     */
    enum class FlType(val type : String) {
      TYPE_STATUS("status"),
      TYPE_HASHTAG_BANNER("hashtagBanner"),
      TYPE_FOLLOW_HASHTAGS("followingHashtag"),
      TYPE_RECOMMEND_FOLLOW("recommendFollow"),
      TYPE_STICKY_STATUS("stickyStatus"), // 置顶的status
      TYPE_STICKY_HASHTAG("stickyHashtag"), // 置顶的hashtag
      TYPE_STICKY_SHARPTAG("stickySharptag"), // 置顶的sharpTag
      TYPE_FOLLOWING_HASHTAG("followingHashtagV2"), // 已关注的hashtags V2
      TYPE_RECOMMEND_HASHTAG("recommendHashtag"), // 推荐的hashtags
      TYPE_PARTICIPATED_STATUS("participatedStatus"),
      TYPE_SLIDE_SECTIONS("slideSections"),// 横向滑动的sections
      TYPE_ACTIVITY("activity"),
      TYPE_CAROUSEL_BANNER("carousel"),
      TYPE_SUDOKU("sudoku"), // 数独
      TYPE_NEW_CAROUSEL_BANNER("newCarousel")
    }

    /**
     * As with FlType, compare against type, which holds the camel-case strings rather than the
     * constant names.
     */
    enum class FollowDataType(val type: String) {
        TYPE_STATUS("status"),
        TYPE_SECTION_POSTS("sectionPosts"),
        TYPE_HASHTAG_STATUSES("hashtagStatuses")
    }

    /**
     * actionURL is nullable but has no default, so every constructor call must pass it, even if
     * only as null.
     */
    data class Board(
            val title: String? = "",
            val actionURL: ActionURL?
    ): CircleBaseData

    /**
     * Open and not a data class, so ItemX can extend it, and equals compares identity rather than
     * fields. Only a subset of fields applies to a given entry kind, as the inline comments mark,
     * and the rest keep their defaults. fltype is a var so it can be reassigned after
     * construction.
     */
    open class Item(
            val createdAt: String = "",
            val displayText: String = "",
            val hashtags: List<Hashtag> = ArrayList(),
            val id: String = "",
            val postedAt: String = "",
            val previews: List<PostPreview> = ArrayList(),
            val status: String = "",
            val uid: Long = 0,
            val user: User = User(),
            val isPromoted2Hashtags: Boolean = false,
            // 与 likes 相关
            val statusInteractiveData: StatusInteractiveData = StatusInteractiveData(),
            val feedSource: FeedSource? = FeedSource("", "", ""),
            // 列表类型
            var fltype: String = "",
            // status
            val items: List<ItemX> = arrayListOf(),
            // Hashtag or SharpTag
            val forceUser: Boolean = false,
            // 是否要显示 user 相关的信息
            val showFrom: Boolean = false,
            // 是否隐藏内容
            val isDisplayTextHidden: Boolean? = false,

            // ad 广告类型
            val actionURL: ActionURL? = ActionURL("", "", ""),
            val ad_icon_style: String = "",
            val click_tracking_urls: List<String>? = ArrayList(),
            val imageURL: String = "",
            val impression_tracking_urls: List<String>? = ArrayList(),
            val title: String = "",
            // Hashtag or SharpTag
            val keywords: ArrayList<String> = ArrayList(),
            // Hashtag or SharpTag or Section
            val hashtagId: String = "",
            val hashtagName: String = "",
            val images: List<String> = ArrayList(),
            val flMemberCount: Int = 0,
            // Hashtag
            val avatars: List<String> = ArrayList(),
            // Hashtag
            val statuesCount: Int = 0,
            // Status
            val attachments: List<UserStatusDetailV2Response.Attachment> = arrayListOf(),
            val isOriginal: Boolean = false,
            val ownerObj: User? = null,
            // Section
            val freshnessLevel: String = "",
            val insightfulCommentaries: List<CommentariesItem>? = ArrayList(),
            // SharpTag
            val sharpTagName: String = "",
            val userCount: Int = 0,
            val postCount: Int = 0,
            // 商品
            val deepLink: String = "",
            val price: Float = 0f,
            val excerptText: String = "",
            val flitId: String = "",
            val flitTranspiled: Boolean = false,
            val inlineImage: Image = Image(),
            val publisherAvatar: String = "",
            val publisherName: String = "",
            val publisherPrimaryFeed: String = "",
            val sourceURL: String = "",
            val type: String = "",
            val hashtag: Hashtag = Hashtag(),
            val lastUpdateTime: String = "",
            // Group or Section
            val sectionCover: String = "",
            // Group or Kanogawa
            val authorImageURL: String = "",
            // Group or Kanogawa
            val sectionName: String = "",
            val itemId: String = "",   // Group ID or Card ID
            val sectionID: String = "",  // Group ID or Section ID
            val groupId: String = "",  // Group ID or Section ID
            val count: Int = 0,
            val neverLoadMore: Boolean = true,
            val pageKey: String = "",
            val name: String = "",
            val interactiveData: InteractiveData = InteractiveData(),
            // 是否置顶
            val sticky: Boolean = false,

            val activityTag: String = "",
            val isOnline: Boolean = false,
            val selfCommentaries: List<CommentariesItem> = arrayListOf(),
            val label: String = "",
            val data: Data = Data()
    ) : CircleBaseData {

        // Declared in the body rather than the constructor, so it is never set from constructor
        // arguments and starts false on every instance.
        var needShowLikeAnimate: Boolean = false

        // Status
        fun isPublished(): Boolean = status == StatusType.STATUS_PUBLISHED.type
    }

    /**
     * Both counters default to 0 when absent.
     */
    data class InteractiveData(
            val display: Int = 0,
            val displayV2: Int = 0
    )

    /**
     * Calls Item() with no arguments, so every inherited Item field of an ItemX holds its default.
     * Only the fields declared here carry its own data. Several of them are vars, such as
     * isFollowing, notificationSwitch and statusCount, so they can change in place.
     */
    class ItemX(
            val decorations: Any? = null,
            val description: String? = "",
            val displayName: String? = "",
            val imageUrl: String? = "",
            val introduction: String? = "",
            var isFollowing: Boolean? = false,
            val screenName: String? = "",
            val userid: String? = "",
            val verifiedType: String? = "",
            val feedId: String? = "",
            val sectionId: String? = "",
            var logoImage: String? = "",
            var layout: String = "",
            var notificationSwitch: Boolean? = false,
            val unreadCount: Int = 0,
            var isAllHashtags: Boolean = false,
            var statusCount: Int? = 0,
            val userLogo: List<String> = arrayListOf(),
            val coverImages: List<String> = arrayListOf(),
            val isShowPublicationBadge: Boolean = false,
            val activityTagColor: String? = "",
            val iconURL: String? = "",
            val subtitle: String? = "",
            val underlineColor: String? = "",
            val underline: Boolean = false
    ) : Item()
    /**
     * from is a var while type and display are fixed. Item's default instance uses empty strings
     * for all three.
     */
    data class  FeedSource(
            var from: String = "",
            val type: String = "",
            val display: String = ""
    )

    /**
     * Like and participant state is mutable, so it can be changed on an existing instance without
     * copy(); commentCount and the display counters are fixed. Default expressions run on each
     * call, so every instance gets its own participants list.
     */
    data class StatusInteractiveData(
            val commentCount: Int = 0,
            var is_liked: Boolean = false,
            var like_count: Int = 0,
            var unread: Int = 0,
            val display: Int = 0,
            val displayV2: Int = 0,
            val enter: Int = 0,
            var participantCount: Int = 0, // 参与的用户
            var participants: ArrayList<User> = ArrayList(), // 参与用户的数据
    )

    /**
     * Implements both CircleBaseData and BaseUserStatusInterface, so one list of items can be
     * passed where either type is expected. splitItemList can be replaced after construction.
     */
    data class SplitItemsData(
            var splitItemList: List<Item> = arrayListOf()
    ) : CircleBaseData, BaseUserStatusInterface

    // Section
    data class PhotoStatusBanner(val banner: HashtagStatusesResponse.Item) : CircleBaseData

    // Carousel Banner
    data class PhotoStatusCarouseBanner(val carouseBanner: HashtagStatusesResponse.Item) : CircleBaseData

    /**
     * Implements both Parcelable and Serializable, so it can travel either through a Parcel or
     * through Java serialization.
     */
    data class ImageUrl(val imageUrl : String = "") : Parcelable, Serializable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes exactly one string; createFromParcel must read it back in the same order.
            dest.writeString(imageUrl)
        }

        /**
         * Returning 0 reports that the parcel carries no special objects such as file descriptors.
         */
        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ImageUrl> {
                // readString may return null, which is mapped to "" so that imageUrl stays
                // non-null.
                override fun createFromParcel(source: Parcel): ImageUrl = ImageUrl(source.readString() ?: "")

                // Returns an array of the requested size with every slot null.
                override fun newArray(size: Int): Array<ImageUrl?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * aspectRatio defaults to 1.33f but is nullable, so readers must handle null. Not a data
     * class, so equality is by identity.
     */
    class Data(
        var aspectRatio: Float? = 1.33f,
        var promotedList: List<CarouselItem> = arrayListOf(),
        var items: List<CarouselItem> = arrayListOf(),
        val title: String = "",
        var actionText: String? = "",
        var itemList: List<SectionItem> = arrayListOf()
    )
}
