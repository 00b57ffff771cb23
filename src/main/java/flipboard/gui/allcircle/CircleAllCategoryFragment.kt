/*
 * Shows hashtag categories next to the hashtags of the selected category, and lets the user follow
 * or unfollow each hashtag. Both adapters read this fragment's own categoryList and circleList, so
 * every change edits those lists and then calls a notify method. mLastSelectedPosition marks which
 * category fills circleList. Data comes in through updateCategories; a category tap refills
 * circleList from that category's hashtags. A follow tap calls FlapClient, then flips the
 * hashtag's flag, refreshes its row and posts a FollowHashTagEvent; such events from other senders
 * make the hosting AllCircleActivity reload its data.
 */
package flipboard.gui.allcircle

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import flipboard.activities.AllCircleActivity
import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardPageFragment
import flipboard.cn.R
import flipboard.event.FollowHashTagEvent
import flipboard.event.FollowHashTagInterface
import flipboard.event.FollowUserInterface
import flipboard.gui.FLToast
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.gui.dialog.FLDialogAdapter
import flipboard.gui.dialog.HostFollowFragment
import flipboard.model.FlapObjectResult
import flipboard.model.ListAllCategoryHashtagsResponse
import flipboard.model.ListAllHashtagsResponse
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.util.ActivityUtil
import flipboard.util.FollowCircleManager
import flipboard.util.FollowUserManager
import flipboard.util.SharePreferencesUtils
import flipboard.util.UsageEventUtils
import flipboard.util.isNotNullOrEmpty

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CircleAllCategoryFragment : FlipboardPageFragment(), FollowHashTagInterface, FollowUserInterface {

    /**
     * Backing list of categoryAdapter. updateCategories clears or appends to it, and its entries'
     * isSelected flags mark the current selection.
     */
    private val categoryList = ArrayList<ListAllCategoryHashtagsResponse.Category>()
    /**
     * Backing list of circleAdapter. It holds the hashtags of the selected category, or nothing
     * when that category has none.
     */
    private val circleList = ArrayList<ListAllHashtagsResponse.Hashtag>()

    /**
     * Index in categoryList of the selected category. It starts at 0 and falls back to 0 in
     * updateCategories when the list no longer reaches it.
     */
    private var mLastSelectedPosition = 0
    /**
     * Tapping the selected category again does nothing. Otherwise circleList is refilled, the new
     * row is marked and the old one unmarked, and both rows are rebound. Only then does
     * mLastSelectedPosition move, because unmarking and refreshing need the old index. Example:
     * selection 0, tap 2, so rows 2 and 0 are rebound and the selection becomes 2.
     */
    private val categoryAdapter = AllCircleCategoryAdapter(categoryList) { category, pos ->
        if (mLastSelectedPosition != pos) {
            //clear previous circleList
            circleList.clear()

            if (category.hashtags.isNotNullOrEmpty()) {
                // The !! relies on the hashtags check just above.
                circleList.addAll(category.hashtags!!)
            }
            notifyCircleDataChanged()

            //set selected
            categoryList[pos].isSelected = true
            categoryList[mLastSelectedPosition].isSelected = false

            //notify changes
            refreshCategoryAt(pos)
            refreshCategoryAt(mLastSelectedPosition)

            mLastSelectedPosition = pos
        }
    }
    /**
     * A row tap opens the hashtag through ActivityUtil with the source label circlelist. A follow
     * tap goes to followCircle together with the row position.
     */
    private val circleAdapter = AllCircleAdapter(circleList, {
        ActivityUtil.openCircle(context, it.hashtagId, "circlelist")
    }) { hashtag, position ->
        followCircle(hashtag, position)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This registration pairs with the unregister in onDestroyView, so followHashTag receives
        // events only while the view exists.
        EventBus.getDefault().register(this)
        val view = inflater.inflate(R.layout.fragment_circle_all_category, null)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both lists use a vertical LinearLayoutManager. The adapters exist as soon as the
        // fragment does, so data given to updateCategories before the view exists shows up once
        // they are attached here.
        val rcy = requireView().findViewById<RecyclerView>(flipboard.app.R.id.rcy_category)
        rcy.layoutManager = LinearLayoutManager(context)
        rcy.adapter = categoryAdapter
        val rcy2 = requireView().findViewById<RecyclerView>(flipboard.app.R.id.rcy_circle)
        rcy2.layoutManager = LinearLayoutManager(context)
        rcy2.adapter = circleAdapter
    }

    /**
     * With reuse the lists are replaced; otherwise new categories are appended and the previous
     * selection is kept; either way circleList is refilled from the selected category. Example:
     * selection 3, reuse with 2 categories, so selection falls back to 0.
     */
    fun updateCategories(reuse: Boolean, list: List<ListAllCategoryHashtagsResponse.Category>) {
        if (reuse) {
            categoryList.clear()
        }
        circleList.clear()
        categoryList.addAll(list)

        if (categoryList.isNotNullOrEmpty()) {
            // A selection that still fits is kept; for example, selection 1 with 3 categories
            // stays 1. Otherwise the first category is selected.
            mLastSelectedPosition =
                if (categoryList.size > mLastSelectedPosition) mLastSelectedPosition else 0
            val category = categoryList[mLastSelectedPosition]
            // Only the selected entry is marked here. The flags of the other entries are left as
            // they arrived.
            category.isSelected = true
            if (category.hashtags.isNotNullOrEmpty()) {
                circleList.addAll(category.hashtags!!)
            }
        }
        // Both lists may have been replaced wholesale, so full refreshes are used rather than
        // per-item ones.
        categoryAdapter.notifyDataSetChanged()
        notifyCircleDataChanged()
    }

    private fun refreshCategoryAt(pos: Int) {
        categoryAdapter.notifyItemChanged(pos)
    }

    private fun notifyCircleDataChanged() {
        circleAdapter.notifyDataSetChanged()
    }

    /**
     * 当用户在「圈子分类」tab 上对圈子触发关注时，如果有回调，则更新关注状态并刷新该 item，
     * 并且上报和发布关注状态变更事件
     *
     * @param isSuccess 关注操作成功与否
     * @param hashtag [ListAllHashtagsResponse.Hashtag] 被关注的圈子
     * @param position 该 item 属于 adapter 中的列表位置
     */
    private fun followCircleResult(isSuccess: Boolean, hashtag: ListAllHashtagsResponse.Hashtag, position: Int) {
        // 有回调时，针对当前关注事件更新其关注状态，并刷新该 item
        if (isSuccess) {
            // On success, the usage event is logged and the shared FollowCircleManager record is
            // set to followed before the local flag changes.
            UsageEventUtils.logCircleFollow("circlelist", hashtag.hashtagId, hashtag.displayName)
            FollowCircleManager.setFollowed(hashtag.hashtagId, true)

            //set state
            hashtag.isFollowed = !hashtag.isFollowed
            //notify changes
            circleAdapter.notifyItemChanged(position)

            // The event carries this fragment, so followHashTag here ignores it while other
            // subscribers react to it.
            EventBus.getDefault().post(FollowHashTagEvent(this))

            //首先要检查这个非 never asked 状态
            if (SharePreferencesUtils.getBoolean(
                    activity,
                    "key_is_follow_host_never_ask",
                    false
                ).not()
            ) {
                // The owner prompt appears only when all of these hold: the user has not chosen
                // never-ask, the hashtag has an owner, and that owner is neither followed yet nor
                // the current user.
                hashtag.ownerObj?.let { ownerObj ->
                    //首先要检查这个用户是否已经关注了
                    if (!ownerObj.isFollowing
                        && ownerObj.userid != FlipboardManager.instance.user.uid
                    ) {
                        val dialog = HostFollowFragment()
                        dialog.fromCircle = true
                        dialog.user = ownerObj
                        // Both start callbacks flip the owner's isFollowing, keeping the in-memory
                        // owner in step with the request that is begun.
                        dialog.onFollow = {
                            FollowUserManager.followUser(
                                activity as FlipboardActivity,
                                ownerObj.userid,
                                ownerObj.isFollowing,
                                this,
                                onStartFollow = { ownerObj.isFollowing = !ownerObj.isFollowing },
                                onStartCancelFollow = { ownerObj.isFollowing = !ownerObj.isFollowing }
                            )
                        }
                        // If there is no fragment manager, the owner dialog is not shown.
                        fragmentManager?.let {
                            dialog.show(
                                it,
                                "HostFollowFragment"
                            )
                        }
                    }
                }
            }

        } else if (activity is FlipboardActivity) { // FLToast
            // A failure only shows a toast, and only when the host is a FlipboardActivity. The
            // hashtag's flag and row stay unchanged.
            FLToast.showFailureToast(
                activity as FlipboardActivity,
                context?.getString(R.string.follow_fail)
            )
        }
    }

    /**
     * 当用户在「圈子分类」tab 上对圈子触发取消关注时，如果有回调，则更新状态并刷新该 item，
     * 并且发布关注状态变更事件
     *
     * @param isSuccess 每个 item 对应的点击会触发一次取消关注接口 ：1）当接口请求有回调且数据返回成功，则返回 true；否则 false
     * @param hashtag [ListAllHashtagsResponse.Hashtag] 被关注的圈子
     * @param position 该 item 属于 adapter 中的列表位置
     */
    private fun onCancelFollowResult(isSuccess: Boolean, hashtag: ListAllHashtagsResponse.Hashtag, position: Int) {
        // 有回调时，在原来的关注状态上取反，并刷新该 item
        if (isSuccess) {
            // This mirrors the follow path: the shared record is set to not followed, a success
            // toast appears, the flag is flipped, the row is rebound and the event is posted. No
            // usage event is logged here.
            FollowCircleManager.setFollowed(hashtag.hashtagId, false)
            if (activity is FlipboardActivity) {
                FLToast.showSuccessToast(activity as FlipboardActivity, context?.getString(R.string.cancel_follow_success))
            }
            //set state
            hashtag.isFollowed = !hashtag.isFollowed
            //notify changes
            circleAdapter.notifyItemChanged(position)

            EventBus.getDefault().post(FollowHashTagEvent(this))

        } else if (activity is FlipboardActivity) {
            FLToast.showFailureToast(
                activity as FlipboardActivity,
                context?.getString(R.string.cancel_follow_fail),
            )
        }
    }

    /**
     * 当用户在「圈子分类」tab 上对圈子触发关注时，需要检查该圈子是否已经被关注：
     * 1）没被关注，则直接触发关注
     * 2）已被关注，则显示取消关注确认对话框：
     * 确定：触发取消关注
     * 取消：关闭对话框
     *
     * @param hashtag [ListAllHashtagsResponse.Hashtag] 被关注的圈子
     * @param position 该 item 属于 adapter 中的列表位置
     */
    private fun followCircle(hashtag: ListAllHashtagsResponse.Hashtag, position: Int) {
        if (hashtag.isFollowed.not()) {
            // Both the success and the error path go through followCircleResult; an error counts
            // as a failed result.
            FlapClient.followHashtag2(hashtag.hashtagId)
                .subscribe({ result: FlapObjectResult<Any?> ->
                    followCircleResult(result.success, hashtag, position)
                }) { followCircleResult(false, hashtag, position) }
        } else {
            // The nullable context is read once into this local. Each string lookup below yields
            // null if the context is absent.
            val context: Context? = context
            val fragment = FLAlertDialogFragment()
            fragment.setMessage(context?.getString(R.string.are_you_sure_cancel_follow))
            fragment.setPositiveButton(context?.getString(R.string.button_confirm))
            fragment.setNegativeButton(context?.getString(R.string.button_cancel))
            fragment.setResponse(object : FLDialogAdapter() {
                override fun onPositiveClicked(dialogFragment: DialogFragment) {
                    // The unfollow request is started when the confirmation dialog's positive
                    // button (确定) is pressed.
                    FlapClient.unfollowHashtag2(hashtag.hashtagId)
                        .subscribe({ result: FlapObjectResult<Any?> ->
                            onCancelFollowResult(result.success, hashtag, position)
                        }) { onCancelFollowResult(false, hashtag, position) }
                }
            })
            fragment.show(fragmentManager!!, "cancel_follow")
        }
    }

    //其他地方发出的关注状态变更事件，重新加载数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun followHashTag(event: FollowHashTagEvent) {
        // Events posted by this fragment are skipped, since its own row was already updated. Any
        // other sender causes a reload through the host, which must be an AllCircleActivity for
        // the cast to succeed.
        if (event.followHashTagInterface != this) {
            (activity as AllCircleActivity).getData(true)
        }
    }
}
