/*
 * Drives a RecyclerView over a caller-owned list of CircleBaseData that this adapter reads by
 * index and never changes. getItemViewType turns each entry into an integer view type from its
 * runtime class and, for feed items, from the item's type string, its first preview's type, its
 * publish state and its vote layout. onCreateViewHolder turns that integer into a holder, picking
 * a "_follow" layout variant when from is "FollowFragment". onBindViewHolder then matches holder
 * class with data class to choose a bind call and which optional callbacks it gets, so a caller
 * that edits the list must notify the adapter.
 */
package flipboard.gui.home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.gui.circle.holder.CircleImageItemHolder
import flipboard.gui.circle.holder.CircleItemHolder
import flipboard.gui.circle.holder.CircleUnKnownItemHolder
import flipboard.gui.circle.holder.CircleVideoItemHolder
import flipboard.gui.circle.holder.CircleVoteItemHolder
import flipboard.gui.circle.holder.CircleVoteV2ItemHolder
import flipboard.gui.home.holder.FollowEmptyHolder
import flipboard.gui.home.holder.FollowFooterHolder
import flipboard.gui.home.holder.FollowHashtagStatusesHolder
import flipboard.gui.home.holder.FollowHeaderHolder
import flipboard.gui.home.holder.FollowSectionPostsHolder
import flipboard.model.CircleBaseData
import flipboard.model.Hashtag
import flipboard.model.HashtagStatusesResponse
import flipboard.model.PostPreview
import flipboard.model.userstatus.FollowEmptyData
import flipboard.model.userstatus.HeadData
import flipboard.model.userstatus.TailData

/**
 *  Adapter for "关注" 使用。
 */
class FollowAdapter(private val from: String, //来源
                    var feedName: String,
                    private val followDataList: List<CircleBaseData>,
                    private val onPreviewAction: ((HashtagStatusesResponse.Item, Hashtag?, PostPreview?, Int) -> Unit)? = null,
                    private val onPreviewClick: ((HashtagStatusesResponse.Item, PostPreview?) -> Unit)? = null,
                    private val onPreviewPositionClick: ((HashtagStatusesResponse.Item, PostPreview?, Int) -> Unit)? = null,
                    private val onPreviewSecondary: ((HashtagStatusesResponse.Item, PostPreview?) -> Unit)? = null,
                    private val onItemClick: ((HashtagStatusesResponse.Item) -> Unit)? = null,
                    private val onItemMore: ((HashtagStatusesResponse.Item) -> Unit)? = null,
                    private val onHeaderAction: ((String?) -> Unit)? = null
) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Entries are checked by class, and any class not listed falls to VIEW_TYPE_DEFAULT. For
     * example, a status Item whose first preview is typed "vote" with layout "v2" and is published
     * yields VIEW_TYPE_VOTE_V2_DEFAULT (15); the same item unpublished yields 16.
     */
    override fun getItemViewType(position: Int): Int {
        val data = followDataList[position]
        return when {
            //头部item
            data is HeadData -> VIEW_TYPE_HEADER
            data is TailData -> VIEW_TYPE_FOOTER
            data is FollowEmptyData -> VIEW_TYPE_EMPTY
            // The item's type string is compared with the FollowDataType values in order; a string
            // matching none gives VIEW_TYPE_UNKNOWN, which onCreateViewHolder sends to its else
            // branch and so to CircleUnKnownItemHolder.
            data is HashtagStatusesResponse.Item -> {
                val type = data.type
                if (type == HashtagStatusesResponse.FollowDataType.TYPE_STATUS.type) {
                    // Only the first preview decides the layout; an item with no previews takes
                    // the default holder, which draws it with an empty preview.
                    when (data.previews.firstOrNull()?.type) {
                        "article" -> if (!data.isPublished()) VIEW_TYPE_POST else VIEW_TYPE_DEFAULT
                        "vote" -> if (data.previews[0].layout == "v2") {
                            // previews[0] exists here because firstOrNull just returned a preview
                            // typed "vote"; any layout other than "v2" uses the older vote view
                            // types 10 and 11.
                            if (data.isPublished()) VIEW_TYPE_VOTE_V2_DEFAULT else VIEW_TYPE_VOTE_V2_DRAFT
                        } else if (data.isPublished()) VIEW_TYPE_VOTE_DEFAULT else VIEW_TYPE_VOTE_DRAFT
                        "image" -> if (data.isPublished()) VIEW_TYPE_IMAGE_DEFAULT else VIEW_TYPE_IMAGE_DRAFT
                        "video" -> if (data.isPublished()) VIEW_TYPE_VIDEO_DEFAULT else VIEW_TYPE_VIDEO_DRAFT
                        else -> VIEW_TYPE_DEFAULT
                    }
                } else if (type == HashtagStatusesResponse.FollowDataType.TYPE_SECTION_POSTS.type) {
                    VIEW_TYPE_SECTION_POSTS
                } else if (type == HashtagStatusesResponse.FollowDataType.TYPE_HASHTAG_STATUSES.type) {
                    VIEW_TYPE_HASHTAG_STATUSES
                } else {
                    VIEW_TYPE_UNKNOWN
                }
            }
            else -> VIEW_TYPE_DEFAULT
        }
    }

    /**
     * A branch runs only when both the holder class and the data class match, so a holder with no
     * listed branch, such as CircleUnKnownItemHolder, receives no bind call and shows its inflated
     * layout as is.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val followData = followDataList[position]
        when {
            holder is FollowHeaderHolder && followData is HeadData -> {
                holder.bindData(onHeaderAction, followData)
            }
            holder is FollowSectionPostsHolder && followData is HashtagStatusesResponse.Item -> {
                holder.bind(followData)
            }
            holder is FollowHashtagStatusesHolder && followData is HashtagStatusesResponse.Item -> {
                holder.bind(followData)
            }
            holder is CircleItemHolder && followData is HashtagStatusesResponse.Item -> {
                // Plain status items, both published articles and drafts, get the full set of
                // preview and item callbacks plus the position and source tag.
                holder.onBindViewHolder(position, from, followData, onPreviewAction, onPreviewClick, onPreviewPositionClick, onPreviewSecondary, onItemClick, onItemMore)
            }
            holder is CircleImageItemHolder && followData is HashtagStatusesResponse.Item -> {
                // Only the image holder also receives feedName; because feedName is a public var,
                // a new value reaches image rows the next time they are bound.
                holder.onBindViewHolder(position, from, feedName, followData, onPreviewAction, onPreviewClick, onPreviewPositionClick, onPreviewSecondary, onItemClick, onItemMore)
            }
            holder is CircleVideoItemHolder && followData is HashtagStatusesResponse.Item -> {
                holder.bindItem(position, from, followData, onPreviewAction, onPreviewClick, onPreviewPositionClick, onPreviewSecondary, onItemClick, onItemMore)
            }
            holder is CircleVoteItemHolder && followData is HashtagStatusesResponse.Item -> {
                holder.bindItem(position, from, followData, onPreviewAction, onPreviewClick, onPreviewPositionClick, onPreviewSecondary, onItemClick, onItemMore)
            }
            holder is CircleVoteV2ItemHolder && followData is HashtagStatusesResponse.Item -> {
                // The v2 vote holder gets only the four preview callbacks and no source tag, so
                // onItemClick and onItemMore never reach these rows.
                holder.bind(position, followData, onPreviewAction, onPreviewClick, onPreviewPositionClick, onPreviewSecondary)
            }
            // The footer branch does not check the data class, so any entry that maps to a footer
            // holder is bound the same way.
            holder is FollowFooterHolder -> {
                holder.bindFooter()
            }
            holder is FollowEmptyHolder && followData is FollowEmptyData -> {
                holder.bindData(followData)
            }
        }
    }


    /**
     * Each integer from getItemViewType must have a branch here or it falls through to the unknown
     * holder. Draft and published variants of image, video, vote and vote v2 build the same holder
     * with the same layout, and differ only as separate recycling pools.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = viewGroup.context
        return when (viewType) {
            VIEW_TYPE_HEADER -> FollowHeaderHolder(LayoutInflater.from(context).inflate(R.layout.holder_follow_header, viewGroup, false))
            VIEW_TYPE_SECTION_POSTS -> FollowSectionPostsHolder(LayoutInflater.from(context).inflate(R.layout.holder_follow_section_posts, viewGroup, false))
            VIEW_TYPE_HASHTAG_STATUSES -> FollowHashtagStatusesHolder(LayoutInflater.from(context).inflate(R.layout.holder_follow_hashtag_statuses, viewGroup, false))
            // Unpublished articles (VIEW_TYPE_POST) and published or unmatched items
            // (VIEW_TYPE_DEFAULT) share CircleItemHolder. Any from other than "FollowFragment"
            // gets the plain layout.
            VIEW_TYPE_DEFAULT, VIEW_TYPE_POST -> CircleItemHolder(LayoutInflater.from(context).inflate(if (from == "FollowFragment") R.layout.circle_item_holder_follow else R.layout.circle_item_holder, viewGroup, false))
            VIEW_TYPE_IMAGE_DRAFT,
            VIEW_TYPE_IMAGE_DEFAULT -> CircleImageItemHolder(LayoutInflater.from(context).inflate(if (from == "FollowFragment") R.layout.circle_image_item_holder_follow else R.layout.circle_image_item_holder, viewGroup, false))
            VIEW_TYPE_VIDEO_DRAFT,
            VIEW_TYPE_VIDEO_DEFAULT -> CircleVideoItemHolder(LayoutInflater.from(context).inflate(if (from == "FollowFragment") R.layout.circle_video_item_holder_follow else R.layout.circle_video_item_holder, viewGroup, false))
            // This branch and the draft one below inflate the same layout into the same holder
            // class.
            VIEW_TYPE_VOTE_DEFAULT -> CircleVoteItemHolder(LayoutInflater.from(context).inflate(if (from == "FollowFragment") R.layout.circle_vote_item_holder_follow else R.layout.circle_vote_item_holder, viewGroup, false))
            VIEW_TYPE_VOTE_DRAFT -> CircleVoteItemHolder(LayoutInflater.from(context).inflate(if (from == "FollowFragment") R.layout.circle_vote_item_holder_follow else R.layout.circle_vote_item_holder, viewGroup, false))
            // Footer, empty and header layouts do not depend on from.
            VIEW_TYPE_FOOTER -> FollowFooterHolder(LayoutInflater.from(context).inflate(R.layout.follow_footer_holder, viewGroup, false))
            VIEW_TYPE_EMPTY -> FollowEmptyHolder(LayoutInflater.from(context).inflate(R.layout.follow_empty_holder, viewGroup, false))
            VIEW_TYPE_VOTE_V2_DEFAULT,
            VIEW_TYPE_VOTE_V2_DRAFT -> CircleVoteV2ItemHolder(LayoutInflater.from(context).inflate(if (from == "FollowFragment") R.layout.circle_vote_v2_item_holder_follow else R.layout.circle_vote_v2_item_holder, viewGroup, false))
            else -> CircleUnKnownItemHolder(LayoutInflater.from(context).inflate(R.layout.circle_unknown_holder, viewGroup, false))
        }
    }


    /**
     * Header, footer and empty markers are entries of the list, so they count as rows here.
     */
    override fun getItemCount(): Int {
        return followDataList.size
    }

    /**
     * These integers act only as view-type keys and must stay distinct. Draft and published
     * variants come in pairs (6/7, 8/9, 10/11, 15/16), and 1 to 3 cover header, section posts and
     * hashtag statuses.
     */
    companion object {
        const val VIEW_TYPE_DEFAULT = 4
        const val VIEW_TYPE_POST = 5 //TYPE_ARTICLE 未发布
        const val VIEW_TYPE_IMAGE_DRAFT = 7
        const val VIEW_TYPE_IMAGE_DEFAULT = 6 //TYPE_IMAGE
        const val VIEW_TYPE_VIDEO_DRAFT = 9
        const val VIEW_TYPE_VIDEO_DEFAULT = 8 //TYPE_VIDEO
        const val VIEW_TYPE_VOTE_DRAFT = 11
        const val VIEW_TYPE_VOTE_DEFAULT = 10 //TYPE_VOTE
        const val VIEW_TYPE_FOOTER = 12
        const val VIEW_TYPE_EMPTY = 13
        const val VIEW_TYPE_UNKNOWN = 14
        const val VIEW_TYPE_VOTE_V2_DRAFT = 16
        const val VIEW_TYPE_VOTE_V2_DEFAULT = 15 //TYPE_VOTE layout v2

        const val VIEW_TYPE_HEADER = 1 //header
        const val VIEW_TYPE_SECTION_POSTS = 2 //section_posts
        const val VIEW_TYPE_HASHTAG_STATUSES = 3 //hashtag_statuses

    }
}
