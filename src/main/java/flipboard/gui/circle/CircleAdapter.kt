/*
 * Feeds a RecyclerView from a fixed list of CircleBaseData rows by turning each row into a numeric
 * view type, a ViewHolder and a bind call. getItemViewType looks at the row's class and, for
 * HashtagStatusesResponse.Item, at its fltype, first preview and publish state. onCreateViewHolder
 * maps that number to a holder class and layout. onBindViewHolder then matches on the holder
 * class, checks the row's class again, and hands the holder its data and callbacks. The numbers
 * returned by getItemViewType and the cases in onCreateViewHolder must agree, and feedName and
 * recommendFlag are the only mutable fields, read when a row is bound.
 */
package flipboard.gui.circle

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.gui.bigvprofile.holder.LoadMoreHolder
import flipboard.gui.bigvprofile.holder.TailHolder
import flipboard.gui.circle.holder.ActivityItemHolder
import flipboard.gui.circle.holder.CarouselBannerViewHolder
import flipboard.gui.circle.holder.CircleImageItemHolder
import flipboard.gui.circle.holder.CircleItemHolder
import flipboard.gui.circle.holder.CircleUnKnownItemHolder
import flipboard.gui.circle.holder.CircleVideoItemHolder
import flipboard.gui.circle.holder.CircleVoteItemHolder
import flipboard.gui.circle.holder.CircleVoteV2ItemHolder
import flipboard.gui.circle.holder.FollowHashtagsItemHolder
import flipboard.gui.circle.holder.FollowingHashtagsHolder
import flipboard.gui.circle.holder.HashtagBannerHolder
import flipboard.gui.circle.holder.MyCircleHeadHolder
import flipboard.gui.circle.holder.NewCarouseBannerViewHolder
import flipboard.gui.circle.holder.ParticipatedStatusHolder
import flipboard.gui.circle.holder.PhotoStatusesItemHolder
import flipboard.gui.circle.holder.RecommendFollowItemHolder
import flipboard.gui.circle.holder.RecommendHashtagsHolder
import flipboard.gui.circle.holder.SlideSectionsHolder
import flipboard.gui.circle.holder.StickyHashtagHolder
import flipboard.gui.circle.holder.StickySharptagHolder
import flipboard.gui.circle.holder.SudokuSectionViewHolder
import flipboard.model.CircleBaseData
import flipboard.model.Hashtag
import flipboard.model.HashtagStatusesResponse
import flipboard.model.HashtagStatusesResponse.FlType
import flipboard.model.PostPreview
import flipboard.model.userstatus.LoadMoreData
import flipboard.model.userstatus.TailData

/**
 * from names the calling screen: it switches on the detail-list rule in getItemViewType and is
 * passed into several holders. Every callback defaults to null and is handed to the holders as
 * given, so a missing one reaches them as null. recommendFlag is nullable and is read as false
 * when null.
 */
class CircleAdapter(
    private val from: String,
    private var feedName: String,
    private val circleDataList: List<CircleBaseData>,
    private val onPreviewClick: ((item: HashtagStatusesResponse.Item, hashtag: Hashtag?, previews: PostPreview, position: Int) -> Unit)? = null,
    private val onPreviewAction: ((item: HashtagStatusesResponse.Item, previews: PostPreview) -> Unit)? = null,
    private val onStatusAction: ((item: HashtagStatusesResponse.Item) -> Unit)? = null,
    private val onPhotoClick: ((item: HashtagStatusesResponse.Item, previews: PostPreview, position: Int) -> Unit)? = null,
    private val onPreviewLongClick: ((item: HashtagStatusesResponse.Item, previews: PostPreview) -> Unit)? = null,
    private val onBannerClick: ((item: HashtagStatusesResponse.Item) -> Unit)? = null,
    private val onMoreClick: ((item: HashtagStatusesResponse.Item) -> Unit)? = null,
    private val onTagAction: ((item: HashtagStatusesResponse.Item) -> Unit)? = null,
    private var recommendFlag: Boolean? = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // These are the callbacks as the holders declare them, with a nullable preview; the holders
    // give a post without previews an empty PostPreview (or no call), never a null one.
    @Suppress("UNCHECKED_CAST")
    private val onPreviewClickNullable = onPreviewClick as ((HashtagStatusesResponse.Item, Hashtag?, PostPreview?, Int) -> Unit)?
    @Suppress("UNCHECKED_CAST")
    private val onPreviewActionNullable = onPreviewAction as ((HashtagStatusesResponse.Item, PostPreview?) -> Unit)?
    @Suppress("UNCHECKED_CAST")
    private val onPhotoClickNullable = onPhotoClick as ((HashtagStatusesResponse.Item, PostPreview?, Int) -> Unit)?
    @Suppress("UNCHECKED_CAST")
    private val onPreviewLongClickNullable = onPreviewLongClick as ((HashtagStatusesResponse.Item, PostPreview?) -> Unit)?
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // RecyclerView binds a holder that onCreateViewHolder built for this position's view type,
        // so the holder class below reflects what getItemViewType chose for this same row.
        val item = circleDataList[position]
        // Each case checks the row's class again before binding, so a row of an unexpected class
        // is skipped. TailHolder, LoadMoreHolder and CircleUnKnownItemHolder have no case and are
        // never bound here.
        when (holder) {
            is CircleItemHolder -> {
                // Types 1 and 7 land here, so published and unpublished articles share this path.
                // This holder gets the nullable-preview forms of the four preview callbacks.
                if (item is HashtagStatusesResponse.Item)
                    holder.onBindViewHolder(
                        position,
                        from,
                        item,
                        onPreviewClickNullable,
                        onPreviewActionNullable,
                        onPhotoClickNullable,
                        onPreviewLongClickNullable,
                        onBannerClick,
                        onMoreClick
                    )
            }
            is MyCircleHeadHolder -> {
                if (item is HashtagStatusesResponse.Board)
                    holder.bindBoard(item)
            }
            is CircleImageItemHolder -> {
                // Image statuses (4 and 6) are the only rows that also receive feedName, so a
                // value set through updateFeedName appears here once the row is bound again.
                if (item is HashtagStatusesResponse.Item)
                    holder.onBindViewHolder(
                        position,
                        from,
                        feedName,
                        item,
                        onPreviewClick,
                        onPreviewAction,
                        onPhotoClick,
                        onPreviewLongClick,
                        onBannerClick,
                        onMoreClick
                    )
            }
            is CircleVideoItemHolder -> {
                // Video statuses get a mix: the preview-action callback in its nullable form, and
                // the other preview callbacks as declared.
                if (item is HashtagStatusesResponse.Item)
                    holder.bindItem(
                        position,
                        from,
                        item,
                        onPreviewClick,
                        onPreviewActionNullable,
                        onPhotoClick,
                        onPreviewLongClick,
                        onBannerClick,
                        onMoreClick
                    )
            }
            is CircleVoteItemHolder -> {
                // Classic vote items (23, 24) take the same nullable-callback set as
                // CircleItemHolder.
                if (item is HashtagStatusesResponse.Item)
                    holder.bindItem(
                        position,
                        from,
                        item,
                        onPreviewClickNullable,
                        onPreviewActionNullable,
                        onPhotoClickNullable,
                        onPreviewLongClickNullable,
                        onBannerClick,
                        onMoreClick
                    )
            }
            is CircleVoteV2ItemHolder -> {
                // v2 votes (26, 27) receive no from, banner or more-click callbacks, only the
                // position, item and four preview callbacks.
                if (item is HashtagStatusesResponse.Item)
                    holder.bind(
                        position,
                        item,
                        onPreviewClick,
                        onPreviewAction,
                        onPhotoClick,
                        onPreviewLongClick
                    )
            }
            is FollowHashtagsItemHolder -> {
                if (item is HashtagStatusesResponse.Item)
                    holder.bind(item)
            }
            is RecommendFollowItemHolder -> {
                if (item is HashtagStatusesResponse.Item)
                    holder.bind(item)
            }
            is HashtagBannerHolder -> {
                if (item is HashtagStatusesResponse.Item)
                    holder.bind(item)
            }
            is StickyHashtagHolder -> {
                if (item is HashtagStatusesResponse.Item)
                    holder.bind(item)
            }
            is StickySharptagHolder -> {
                if (item is HashtagStatusesResponse.Item)
                    holder.bind(item)
            }
            is FollowingHashtagsHolder -> {
                if (item is HashtagStatusesResponse.Item)
                    holder.bind(item)
            }
            is RecommendHashtagsHolder -> {
                if (item is HashtagStatusesResponse.Item)
                    // recommendFlag is a Boolean?, so null is passed as false; the holder sees
                    // whatever updateRecommendFlag last stored when this row binds.
                    holder.bind(item, onTagAction, recommendFlag ?: false)
            }
            is ParticipatedStatusHolder -> {
                // Only ParticipatedStatus rows, view type 16, reach this holder.
                if (item is HashtagStatusesResponse.ParticipatedStatus)
                    holder.bindParticipatedStatus(item)
            }
            is SlideSectionsHolder -> {
                if (item is HashtagStatusesResponse.Item)
                    holder.bind(item)
            }
            is ActivityItemHolder -> {
                if (item is HashtagStatusesResponse.Item)
                    holder.bind(item, onStatusAction)
            }
            is PhotoStatusesItemHolder -> {
                if (item is HashtagStatusesResponse.SplitItemsData)
                    // SplitItemsData rows use this one holder class for both parity layouts (28
                    // and 29); the position goes in with the preview-click and preview-action
                    // callbacks.
                    holder.bindPhotoStatuses(position, item, onPreviewClick, onPreviewAction)
            }
            is CarouselBannerViewHolder -> {
                if (item is HashtagStatusesResponse.Item)
                    holder.bind(item)
            }
            is SudokuSectionViewHolder -> {
                if (item is HashtagStatusesResponse.Item)
                    holder.bind(item)
            }

            is NewCarouseBannerViewHolder -> {
                // Only PhotoStatusCarouseBanner rows (type 30) bind here, while
                // CarouselBannerViewHolder above takes Item rows of type 31.
                if (item is HashtagStatusesResponse.PhotoStatusCarouseBanner)
                    holder.bindBanner(item)
            }

        }
    }

    /**
     * Only stores the name; nothing is notified, so rows already on screen keep the old value
     * until they are bound again.
     */
    fun updateFeedName(feed_name: String) {
        feedName = feed_name
    }

    /**
     * Like updateFeedName, this takes effect only at the next bind of a RecommendHashtagsHolder
     * row.
     */
    fun updateRecommendFlag(recommend: Boolean) {
        recommendFlag = recommend
    }

    /**
     * The count follows the list's size at each call; the adapter itself never adds or removes
     * rows.
     */
    override fun getItemCount(): Int {
        return circleDataList.size
    }


    /**
     * Maps a row to a number that onCreateViewHolder understands. Published and unpublished
     * statuses get paired numbers that share a holder class, such as image 4 and 6 or video 17 and
     * 18.
     */
    override fun getItemViewType(position: Int): Int {
        // SplitItemsData rows alternate by position parity: even positions give 28 (left layout)
        // and odd positions give 29 (right layout). For example, position 5 gives 29.
        when (val item = circleDataList[position]) {
            is HashtagStatusesResponse.Item -> {
                // detail lists show every item as a plain status
                if (from == "CircleDetailListFragment" || from == "SharpTagsDetailListFragment") {
                    // This writes into the row object itself, so its fltype stays TYPE_STATUS for
                    // any other code that reads the same item, and the mapping below then goes
                    // through the preview checks.
                    item.fltype = FlType.TYPE_STATUS.type
                }
                return when (item.fltype) {
                    // A status item with no previews is drawn as an article, whose holder shows
                    // it with an empty preview. An unrecognised preview type is drawn as an
                    // article (1), even when the item is unpublished.
                    FlType.TYPE_STATUS.type,
                    FlType.TYPE_STICKY_STATUS.type -> if (item.previews.isEmpty() || item.previews[0].type == "article") {
                        // Example: a published item whose first preview is "article" gives 1, an
                        // unpublished one gives 7; both become CircleItemHolder.
                        if (item.isPublished()) 1 else 7
                    } else if (item.previews[0].type == "image") {
                        // Example: a published item whose first preview is "image" gives 4 and an
                        // unpublished one gives 6, both building CircleImageItemHolder.
                        if (item.isPublished()) 4 else 6
                    } else if (item.previews[0].type == "video") {
                        if (item.isPublished()) 17 else 18
                    } else if (item.previews[0].type == "vote") {
                        // A vote preview splits on its layout. "v2" gives 26 or 27 for
                        // CircleVoteV2ItemHolder; any other layout, null included, gives 23 or 24
                        // for CircleVoteItemHolder.
                        when (item.previews[0].layout) {
                            "v2" -> {
                                if (item.isPublished()) 26 else 27
                            }
                            else -> {
                                if (item.isPublished()) 23 else 24
                            }
                        }
                    } else {
                        1
                    }

                    // The remaining fltypes each map to one number, whatever the previews or
                    // publish state. Any fltype not listed gives 19, which has no case in
                    // onCreateViewHolder and so builds CircleUnKnownItemHolder.
                    FlType.TYPE_HASHTAG_BANNER.type -> 10
                    FlType.TYPE_STICKY_HASHTAG.type -> 12
                    FlType.TYPE_STICKY_SHARPTAG.type -> 22
                    FlType.TYPE_FOLLOW_HASHTAGS.type -> 8
                    FlType.TYPE_RECOMMEND_HASHTAG.type -> 15
                    FlType.TYPE_SLIDE_SECTIONS.type -> 21
                    FlType.TYPE_FOLLOWING_HASHTAG.type -> 14
                    FlType.TYPE_RECOMMEND_FOLLOW.type -> 9
                    FlType.TYPE_ACTIVITY.type -> 25
                    FlType.TYPE_CAROUSEL_BANNER.type -> 31
                    FlType.TYPE_SUDOKU.type -> 32
                    else -> 19
                }
            }
            is TailData -> return 2
            is HashtagStatusesResponse.Board -> return 3
            is HashtagStatusesResponse.ParticipatedStatus -> return 16
            is LoadMoreData -> return 11
            is HashtagStatusesResponse.PhotoStatusCarouseBanner -> return 30
            is HashtagStatusesResponse.SplitItemsData -> return if (position % 2 == 0) 28 else 29
        }
        // Reached only by a row whose class matches none of the cases above. It is treated like a
        // published article and gets a CircleItemHolder, whose bind step skips any row that is not
        // an Item.
        return 1
    }

    /**
     * Each number from getItemViewType picks a holder class and layout. Most layouts are inflated
     * against the parent with attachToRoot false, leaving RecyclerView to attach the view.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        // Numbers without a case, such as 19 for an unrecognised fltype, fall through to
        // CircleUnKnownItemHolder.
        return when (viewType) {
            1, 7 -> CircleItemHolder(
                inflater.inflate(
                    R.layout.circle_item_holder,
                    viewGroup, false
                )
            )
            4, 6 -> CircleImageItemHolder(
                inflater.inflate(
                    R.layout.circle_image_item_holder,
                    viewGroup, false
                )
            )
            // TailHolder, LoadMoreHolder and CircleUnKnownItemHolder have no bind case, so their
            // views show exactly as inflated.
            2 -> TailHolder(inflater.inflate(R.layout.holder_tail, viewGroup, false))
            // This head layout is inflated with no parent, so it gets no layout params from
            // viewGroup at inflation time.
            3 -> MyCircleHeadHolder(View.inflate(viewGroup.context, R.layout.mycircle_head_holder, null))
            8 -> FollowHashtagsItemHolder(inflater.inflate(R.layout.holder_follow_hashtags, viewGroup, false))
            9 -> RecommendFollowItemHolder(
                inflater.inflate(
                    R.layout.holder_recommend_follow,
                    viewGroup, false
                )
            )
            10 -> HashtagBannerHolder(inflater.inflate(R.layout.hashtag_banner_holder, viewGroup, false))
            11 -> LoadMoreHolder(inflater.inflate(R.layout.holder_load_more, viewGroup, false))
            12 -> StickyHashtagHolder(inflater.inflate(R.layout.sticky_hashtag_holder, viewGroup, false))
            14, 20 -> FollowingHashtagsHolder(inflater.inflate(R.layout.holder_following_hashtags, viewGroup, false))
            15 -> RecommendHashtagsHolder(inflater.inflate(R.layout.holder_recommend_hashtags, viewGroup, false))
            16 -> ParticipatedStatusHolder(inflater.inflate(R.layout.holder_participated_status, viewGroup, false))
            17, 18 -> CircleVideoItemHolder(
                inflater.inflate(
                    R.layout.circle_video_item_holder,
                    viewGroup, false
                )
            )
            21 -> SlideSectionsHolder(inflater.inflate(R.layout.holder_slide_sections, viewGroup, false))
            22 -> StickySharptagHolder(inflater.inflate(R.layout.sticky_sharptag_holder, viewGroup, false))
            23, 24 -> CircleVoteItemHolder(
                inflater.inflate(
                    R.layout.circle_vote_item_holder,
                    viewGroup, false
                )
            )
            25 -> ActivityItemHolder(inflater.inflate(R.layout.holder_activity, viewGroup, false))
            26, 27 -> CircleVoteV2ItemHolder(
                inflater.inflate(
                    R.layout.circle_vote_v2_item_holder,
                    viewGroup, false
                )
            )
            // Same holder class as type 29 but with a different layout. Because the view types
            // differ, RecyclerView never reuses a left-side view for an odd position or a
            // right-side view for an even one.
            28 -> PhotoStatusesItemHolder(
                inflater.inflate(
                    R.layout.photo_status_holder_left,
                    viewGroup, false
                )
            )
            29 -> PhotoStatusesItemHolder(
                inflater.inflate(
                    R.layout.photo_status_holder_right,
                    viewGroup, false
                )
            )
            // Built for PhotoStatusCarouseBanner rows, and bound through bindBanner rather than
            // the bind that CarouselBannerViewHolder uses.
            30 -> NewCarouseBannerViewHolder(
                inflater.inflate(
                    R.layout.holder_new_carousel,
                    viewGroup, false
                )
            )
            31 -> CarouselBannerViewHolder(
                inflater.inflate(
                    R.layout.content_guide_carousel,
                    viewGroup, false
                )
            )
            32 -> SudokuSectionViewHolder(
                inflater.inflate(
                    R.layout.holder_sudoku_section,
                    viewGroup, false
                )
            )


            else -> CircleUnKnownItemHolder(
                inflater.inflate(
                    R.layout.circle_unknown_holder,
                    viewGroup, false
                )
            )
        }
    }

    companion object {

    }
}
