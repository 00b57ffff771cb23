/*
 * Turns a mixed list of profile status entries into RecyclerView rows. getItemViewType maps each
 * entry to a numeric type by its class, and for Item entries also by its first preview type and a
 * parity. onCreateViewHolder inflates the layout for that number, and onBindViewHolder hands the
 * entry, the stored flags and the matching callbacks to the holder. The setters only store state,
 * which is read on the next typing or binding pass, so they need to run before rows are created or
 * refreshed. Rows whose holder needs the user stay unbound while user is null.
 */
package flipboard.gui.bigvprofile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.gui.bigvprofile.holder.ActiveHashtagsItemHolder
import flipboard.gui.bigvprofile.holder.AllHashtagTextHolder
import flipboard.gui.bigvprofile.holder.BattleListHolder
import flipboard.gui.bigvprofile.holder.BigVDynamicHolder
import flipboard.gui.bigvprofile.holder.BigVHeadHolder
import flipboard.gui.bigvprofile.holder.BigVImageDynamicHolder
import flipboard.gui.bigvprofile.holder.BigVNoFollowedTailHolder
import flipboard.gui.bigvprofile.holder.BigVPublisherHeadHolder
import flipboard.gui.bigvprofile.holder.BigVVideoDynamicHolder
import flipboard.gui.bigvprofile.holder.BigVVoteDynamicHolder
import flipboard.gui.bigvprofile.holder.EmptyHolder
import flipboard.gui.bigvprofile.holder.TagListHolder
import flipboard.gui.bigvprofile.holder.TailHolder
import flipboard.model.PublisherInfo
import flipboard.model.User
import flipboard.model.userstatus.ActiveHashtagsData
import flipboard.model.userstatus.AllHashtagTextData
import flipboard.model.userstatus.BaseUserStatusInterface
import flipboard.model.userstatus.BattleListData
import flipboard.model.userstatus.Item
import flipboard.model.userstatus.NoFollowedTail
import flipboard.model.userstatus.TagListData
import flipboard.model.userstatus.TailData

class BigVDynamicAdapter(
    private val dataList: List<BaseUserStatusInterface>,
    private val onUserClick: (User) -> Unit,
    private val onItemClick: (Item) -> Unit,
    private val onItemUserClick: (Item, User) -> Unit,
    private val onTextClick: (String) -> Unit,
    private val onFooterClick: () -> Unit,
    private val onItemLike: (Item) -> Unit,
    private val onItemShare: (Item) -> Unit,
    private val onItemComment: (Item) -> Unit,
    private val onItemViewsBound: (Int, View, View, View, View) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Needed for Item, NoFollowedTail and BattleListData rows; while null those rows are created
     * but not bound.
     */
    private var user: User? = null
    private var showLikes: Boolean = false
    private var compactLayout: Boolean = false
    /**
     * No code here assigns this, so it stays false; it still feeds the parity check and is passed
     * to every Item holder.
     */
    private var rightAligned: Boolean = false
    private var reversedOrder: Boolean = false

    /**
     * Compact layout, like reversed order, drops the one-step parity offset used to choose left or
     * right Item layouts.
     */
    fun setCompactLayout(compactLayout: Boolean) {
        this.compactLayout = compactLayout
    }

    fun setReversedOrder(reversed: Boolean) {
        reversedOrder = reversed
    }

    fun setShowLikes(showLikes: Boolean) {
        this.showLikes = showLikes
    }

    fun setUser(user: User?) {
        this.user = user
    }

    override fun getItemViewType(index: Int): Int {
        if (dataList.isEmpty()) {
            return 4
        } else {
            val item = dataList[index]
            // Parity position is the index plus one unless compact or reversed: index 3 normally
            // gives 4, which is even and picks a right layout, while compact gives 3 and a left
            // one.
            val position = if (compactLayout) index else if (reversedOrder) index else index + 1
            if (item is User) {
                return 0
            } else if (item is PublisherInfo) {
                return 14
            } else if (item is Item) {
                // Even positions take the right-hand layouts (2, 6, 11, 13) and odd ones the left
                // (1, 5, 10, 12); an Item with no previews or an unlisted preview type falls back
                // to the article layout.
                return if ((if (rightAligned) position - 1 else position) % 2 == 0) when (item.previews.firstOrNull()?.type) {
                    "article" -> 2
                    "image" -> 6
                    "video" -> 11
                    "vote" -> 13
                    else -> 2
                } else when (item.previews.firstOrNull()?.type) {
                    "article" -> 1
                    "image" -> 5
                    "video" -> 10
                    "vote" -> 12
                    else -> 1
                }
            } else if (item is NoFollowedTail) {
                return 3
            } else if (item is TailData) {
                return 4
            } else if (item is ActiveHashtagsData) {
                // onCreateViewHolder inflates type 16 as EmptyHolder.
                return  16
            } else if (item is TagListData) {
                return 9
            } else if (item is AllHashtagTextData) {
                return 8
            } else if (item is BattleListData) {
                return 15
            } else {
                // Any other entry class gets the left article type.
                return 1
            }
        }
    }

    /**
     * Binding requires the holder class and entry class to agree; a pair that matches no branch,
     * or a user-dependent row while user is null, gets no new data, so a recycled view keeps what
     * it showed before.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList[position]
        if (holder is BigVDynamicHolder && item is Item && user != null) {
            val bigVDynamicHolder = holder
            // Position here is the raw adapter index, not the shifted parity position; the holder
            // receives the flags separately.
            bigVDynamicHolder.onBindViewHolder(item, user!!, position, showLikes, compactLayout, rightAligned, reversedOrder, onItemClick, onItemUserClick, onItemLike, onItemShare, onItemComment)
        } else if (holder is BigVHeadHolder && item is User) {
            // The head row gets the user-level callbacks, including onItemViewsBound.
            holder.bindUser(item, onUserClick, onTextClick, onFooterClick, onItemViewsBound)
        } else if (holder is BigVPublisherHeadHolder && item is PublisherInfo) {
            holder.onBindViewHolder(item, onTextClick)
        } else if (holder is BigVNoFollowedTailHolder && item is NoFollowedTail && user != null) {
            // This tail row is bound from the stored user, not from the entry itself.
            holder.bindUser(user!!, onTextClick)
        } else if (holder is BigVImageDynamicHolder && item is Item && user != null) {
            holder.onBindViewHolder(
                item,
                user!!,
                position,
                showLikes,
                compactLayout,
                rightAligned,
                reversedOrder,
                onItemClick,
                onItemUserClick,
                onItemLike,
                onItemShare,
                onItemComment
            )
        } else if(holder is ActiveHashtagsItemHolder && item is ActiveHashtagsData){
            holder.bindData(item)
        } else if(holder is TagListHolder && item is TagListData){
            holder.bindTagList(item)
        } else if (holder is BigVVideoDynamicHolder && item is Item && user != null) {
            val bigVVideoDynamicHolder = holder
            // Video and vote holders get neither showLikes nor the item-click and share callbacks.
            bigVVideoDynamicHolder.onBindViewHolder(
                item,
                user!!,
                position,
                compactLayout,
                rightAligned,
                reversedOrder,
                onItemUserClick,
                onItemLike,
                onItemComment
            )
        } else if (holder is BigVVoteDynamicHolder && item is Item && user != null) {
            val bigVVoteDynamicHolder = holder
            bigVVoteDynamicHolder.onBindViewHolder(
                item,
                user!!,
                position,
                compactLayout,
                rightAligned,
                reversedOrder,
                onItemUserClick,
                onItemLike,
                onItemComment
            )
        } else if (holder is BattleListHolder && item is BattleListData && user != null) {
            // Badges need the stored user as well as the entry.
            holder.bindBadges(item, user!!)
        } else if (holder is AllHashtagTextHolder && item is AllHashtagTextData) {
            holder.bindData(item)
        }
    }

    /**
     * Every layout is inflated with attachToRoot false so RecyclerView can attach it; each
     * left/right pair shares one holder class and differs only in layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        return when (viewType) {
            0                -> BigVHeadHolder(inflater.inflate(R.layout.big_v_head_holder, viewGroup, false))
            1                -> BigVDynamicHolder(inflater.inflate(R.layout.big_v_item_holder_article_dynamic_left, viewGroup, false))
            2                -> BigVDynamicHolder(inflater.inflate(R.layout.big_v_item_holder_article_dynamic_right, viewGroup, false))
            3                -> BigVNoFollowedTailHolder(inflater.inflate(R.layout.big_v_no_followed_tail_holder, viewGroup, false))
            // Also used for TailData entries; no bind branch handles TailHolder, so it shows its
            // layout as inflated.
            4                -> TailHolder(inflater.inflate(R.layout.holder_tail, viewGroup, false))
            5                -> BigVImageDynamicHolder(inflater.inflate(R.layout.big_v_item_holder_image_dynamic_left, viewGroup, false))
            6                -> BigVImageDynamicHolder(inflater.inflate(R.layout.big_v_item_holder_image_dynamic_right, viewGroup, false))
            8                -> AllHashtagTextHolder(inflater.inflate(R.layout.holder_all_hashtag_text, viewGroup, false))
            9                -> TagListHolder(inflater.inflate(R.layout.holder_tag_list, viewGroup, false))
            10               -> BigVVideoDynamicHolder(inflater.inflate(R.layout.big_v_item_holder_video_dynamic_left, viewGroup, false))
            11               -> BigVVideoDynamicHolder(inflater.inflate(R.layout.big_v_item_holder_video_dynamic_right, viewGroup, false))
            12               -> BigVVoteDynamicHolder(inflater.inflate(R.layout.big_v_item_holder_vote_dynamic_left, viewGroup, false))
            13               -> BigVVoteDynamicHolder(inflater.inflate(R.layout.big_v_item_holder_vote_dynamic_right, viewGroup, false))
            14               -> BigVPublisherHeadHolder(inflater.inflate(R.layout.big_v_publisher_head_holder, viewGroup, false))
            15               -> BattleListHolder(inflater.inflate(R.layout.holder_battle_list, viewGroup, false))
            // Type 7 has no case and, with any other unknown number, falls to the left article
            // layout below.
            16               -> EmptyHolder(inflater.inflate(R.layout.holder_emptyl, viewGroup, false))
            else             -> BigVDynamicHolder(inflater.inflate(R.layout.big_v_item_holder_article_dynamic_left, viewGroup, false))
        }
    }

    override fun getItemCount(): Int {
        // Row count follows the list passed at construction; the adapter has no method to change
        // it.
        return dataList.size
    }

    companion object
}
