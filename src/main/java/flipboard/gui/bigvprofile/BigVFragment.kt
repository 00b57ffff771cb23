/*
 * Shows one user's profile as a single RecyclerView feed: a header item, optional tag,
 * active-hashtag and badge sections, and then the user's statuses, under a toolbar that reacts to
 * scrolling. loadUserStatuses fetches pages from FlapClient and builds two parallel lists,
 * followedList and unfollowedList. refreshDisplayList copies one of them into displayList, which
 * the adapter holds by reference, depending on the following flag. The toolbar button, the
 * adapter's follow callback, FollowManager listeners and FollowUserEvent posts all end by updating
 * the follow button and calling refreshDisplayList. Listeners and the EventBus registration are
 * set up in onViewCreated and released in onDestroyView.
 */
package flipboard.gui.bigvprofile

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import flipboard.activities.BigVProfileActivity
import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardPageFragment
import flipboard.activities.UpdateAccountActivity
import flipboard.app.ActivityLifecycleMonitor
import flipboard.app.Const
import flipboard.app.R
import flipboard.event.FollowUserEvent
import flipboard.event.FollowUserInterface
import flipboard.event.LikeCommentaryEvent
import flipboard.event.RefreshBigvListEvent
import flipboard.event.RefreshUserStatusEvent
import flipboard.gui.BottomView
import flipboard.gui.BottomViewProfileType
import flipboard.gui.FLToast
import flipboard.gui.ViewItemType
import flipboard.gui.dialog.FLAlertDialog
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.gui.dialog.FLDialogAdapter
import flipboard.model.FeedSectionLink
import flipboard.model.User
import flipboard.model.userstatus.ActiveHashtagsData
import flipboard.model.userstatus.AllHashtagTextData
import flipboard.model.userstatus.BaseUserStatusInterface
import flipboard.model.userstatus.BattleListData
import flipboard.model.userstatus.NoFollowedTail
import flipboard.model.userstatus.StatusType
import flipboard.model.userstatus.TagListData
import flipboard.model.userstatus.TailData
import flipboard.model.userstatus.UserStatusResponse
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.toolbox.usage.UsageEvent
import flipboard.usage.FlipboardUsageManager
import flipboard.util.ActivityUtil
import flipboard.util.FlipboardUtil
import flipboard.util.FollowManager
import flipboard.util.PermissionManager
import flipboard.util.SharePreferencesUtils
import flipboard.util.UsageEventUtils
import flipboard.util.hideView
import flipboard.util.isNotNullOrEmpty
import flipboard.util.isVisibleOnScreen
import flipboard.util.logger
import flipboard.util.runDelayed
import flipboard.util.setTopPadding
import flipboard.util.showView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Implements FollowUserInterface so that the FollowUserEvents it posts carry the fragment as
 * sender, which lets followUser skip its own posts.
 */
class BigVFragment : FlipboardPageFragment() , FollowUserInterface {

    /**
     * Read from the arguments in onCreateView; it picks the layout and decides whether the toolbar
     * follows the scroll offset or the header views' visibility.
     */
    var publisherPage = false
    /**
     * Lets only one userStatuses request run at a time. loadUserStatuses sets it, and only onError
     * or onCompleted clear it, so a call made while a request is running is dropped, not queued.
     */
    var loading = false
    /**
     * Also true on the user's own profile. It selects followedList or unfollowedList for display,
     * and scrollListener loads further pages only while it is true.
     */
    var following = false
    /**
     * Kept so onDestroyView can remove the same listener that onViewCreated registered with
     * FollowManager.
     */
    private var followListener: (() -> Unit)? = null
    var ownProfile = false
    /**
     * Replaced on every refresh load with the response's user; scrollShowToolListener reads it for
     * the VIP check.
     */
    var user: User? = null
    /**
     * These four views are handed over by the adapter's last callback. scrollShowToolListener
     * measures their visible rectangles on each scroll, and stays null-tolerant until the adapter
     * reports them.
     */
    var middleView: View? = null
    var topView: View? = null
    var toolbarAnchorView: View? = null
    var bottomView: View? = null
    /**
     * These flags are set to true when a refresh load finds the matching section.
     * refreshDisplayList passes hasActiveHashtags and hasBattleList on to the adapter's layout
     * switches.
     */
    var hasActiveHashtags = false
    var hasTagList = false
    var hasBattleList = false
    /**
     * Empty when the argument is missing; every request and FollowManager lookup uses it.
     */
    var userId = ""
    /**
     * Paging cursor taken from the last response. A blank value is treated as the last page, and
     * scrollListener does not ask for more.
     */
    var pageKey = ""
    /**
     * The adapter is built with this same list instance, so it must be cleared and refilled in
     * place. Assigning a new list would leave the adapter showing the old one.
     */
    var displayList: ArrayList<BaseUserStatusInterface> = ArrayList()
    /**
     * Header sections, then every loaded status, then a TailData once the end is reached; this
     * list is shown while following is true.
     */
    var followedList: ArrayList<BaseUserStatusInterface> = ArrayList()
    /**
     * The same header sections, then at most four statuses and a NoFollowedTail when there were
     * more; this list is shown while following is false.
     */
    var unfollowedList: ArrayList<BaseUserStatusInterface> = ArrayList()
    /**
     * Keyed by preview item id, so each preview logs its display event at most once for the life
     * of the fragment.
     */
    var itemExposureMap: HashMap<String, Boolean> = HashMap()
    var scrollPosition:Int? = 0
    /**
     * The adapter takes its callbacks by position. The first one opens the tapped user's avatar in
     * the photo viewer, but only when imageUrl is not empty.
     */
    var dynamicAdapter: BigVDynamicAdapter = BigVDynamicAdapter(displayList, {
        user -> if(!TextUtils.isEmpty(user.imageUrl)){ ActivityUtil.openPhotoViewer(context!!, user.imageUrl, arrayOf( user.imageUrl), navFrom = "profile")}
    },{
    },{ item, user ->
        val previews = item.previews
        // The item-click callback looks only at the first preview; items with no previews do
        // nothing.
        if (!previews.isNullOrEmpty()) {
            val preview = previews[0]
            val feedType = UsageEvent.FeedType.profile
            // Image previews always open the post, whatever the item's status.
            if (preview.type == "image") {
                ActivityUtil.openPostItem(context, preview.url,"postfeed", item.id,"",feedType.toString(),"",item.isPublished(),UsageEvent.FeedType.profile.toString(),"profile")
            }else if (preview.type == "video") {
                // Video posts depend on status. Published, posted and publishing open the post;
                // new and preprocessing show a waiting dialog; failed offers withdrawal. Any other
                // status does nothing.
                if(item.status == StatusType.STATUS_PUBLISHED.type || item.status == StatusType.STATUS_POSTED.type || item.status == StatusType.STATUS_PUBLISHING.type){
                    ActivityUtil.openPostItem(context, preview.url,"postfeed", item.id, "", feedType.toString(),"",item.isPublished() ,feedType.toString(),"profile")
                }else if(item.status == StatusType.STATUS_NEW.type || item.status == StatusType.STATUS_PREPROCESSING.type){
                    showVideoPostProcessingDialog()
                }else if(item.status == StatusType.STATUS_POST_FAILED.type){
                    showVideoPostFailedDialog(item.id)
                }
            } else {
                // For other preview types, published items open, and unpublished ones go to
                // deleteStatus, which asks the user before anything is removed.
                if (item.isPublished()) {
                    ActivityUtil.openPostItem(context, preview.url,"postfeed", item.id,"",feedType.toString(),"",item.isPublished() ,feedType.toString())
                }else{//未发布的动态
                    deleteStatus(item.id)
                }
            }
        }
    },{followFrom->
        toggleFollow(followFrom)
    },{
        // Uses the same request code as the toolbar edit button, so onActivityResult reloads the
        // list after either one.
        startActivityForResult(Intent(context, UpdateAccountActivity::class.java), 7747)
    },{
        // Exposure callback: logs a section-item display for the first preview of an item the
        // adapter reports as shown.
        val previews = it.previews

        if (!previews.isNullOrEmpty()) {
            val preview = previews[0]
            val b = itemExposureMap[preview.itemId]
            // b != true covers both an id not yet seen (null) and one stored as false, and the id
            // is marked before logging so a repeat call does not log again.
            if(b != true){
                itemExposureMap[preview.itemId] = true
                UsageEventUtils.logSectionItemDisplay("","profile",preview.type,preview.type,preview.url,it.id)
            }
        }
    },{
        val fragment = FLAlertDialogFragment()
        fragment.setTitle("删除确认")
        fragment.setMessage("确认删除吗？")
        fragment.setPositiveText("删除")
        fragment.setNegativeText("取消")
        fragment.setResponse(object :FLDialogAdapter(){
            override fun onPositiveClicked(fragment: DialogFragment) {
            }
        })
        fragment.show(fragmentManager!!, "delete_confirm")
    },{
        // Takes the first hashtag; it throws if the list is empty or holds another type.
        ActivityUtil.openCircleById(context, it.hashtags[0].hashtagId, "profile")
    },{ index, topView, middleView, toolbarAnchorView, bottomView ->
        this.topView = topView
        // Stored for scrollShowToolListener, which reads them on the next scroll; scrollPosition
        // keeps the index reported with them.
        this.middleView = middleView
        this.toolbarAnchorView = toolbarAnchorView
        this.bottomView = bottomView
        this.scrollPosition = index
    })

    companion object {
        // Bundles the three values under the keys that onCreateView reads back.
        fun newInstance(userId: String, navFrom: String, isPublisher: Boolean): BigVFragment {
            val fragment = BigVFragment()
            val args = Bundle()
            args.putString("intent_user_id", userId)
            args.putString("intent_nav_from",navFrom)
            args.putBoolean("intent_is_publisher",isPublisher)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Resolves who is being viewed before the view exists. ownProfile compares userId with the
     * signed-in uid, and following is then FollowManager's answer or true for the own profile. For
     * example, viewing your own uid gives following = true even if FollowManager has no record.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        userId = arguments?.getString("intent_user_id")?:""
        publisherPage = arguments?.getBoolean("intent_is_publisher")?:false
        ownProfile = userId == FlipboardManager.instance.user.uid
        following = FollowManager.isFollowed(userId) || ownProfile
        // Likes are shown only on the viewer's own profile.
        dynamicAdapter.setShowLikes(userId == FlipboardManager.instance.user.uid)

        val nav = arguments?.getString("intent_nav_from")?:""
        // Two enter events are logged on each view creation, the profile enter and a postfeed
        // enter tagged with feed type profile.
        UsageEventUtils.logProfileEnter(userId,nav_from = nav)

        with(UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.postfeed)) {
            set(UsageEvent.CommonEventData.feed_type, UsageEvent.FeedType.profile.toString())
            set(UsageEvent.CommonEventData.feed_name, UsageEvent.FeedType.profile.toString())
            set(UsageEvent.CommonEventData.nav_from, "profile")
            set(UsageEvent.CommonEventData.circle_name,"")
            set(UsageEvent.CommonEventData.user_id, userId)
            submit()
        }

        // The layout depends on publisherPage; both layouts must contain every view id that this
        // fragment looks up.
        return inflater.inflate(if(publisherPage) flipboard.cn.R.layout.big_v_publisher_fragment_layout else flipboard.cn.R.layout.big_v_fragment_layout, null)
    }

    /**
     * All three scroll listeners are removed whichever ones were added; removing a listener that
     * was never added has no effect on RecyclerView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<RecyclerView>(R.id.rv_dynamic).removeOnScrollListener(scrollListener)
        requireView().findViewById<RecyclerView>(R.id.rv_dynamic).removeOnScrollListener(scrollShowToolListener)
        requireView().findViewById<RecyclerView>(R.id.rv_dynamic).removeOnScrollListener(scrollShowPublisherToolListener)
        EventBus.getDefault().unregister(this)
        followListener?.let { FollowManager.removeFollowListener(it) }
    }

    /**
     * Wires the list, toolbar and refresh controls, registers for EventBus and FollowManager
     * updates, and then asks FollowManager to fetch the follow list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        requireView().findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            val hostActivity = activity
            // With a FlipboardActivity host (or no host) and only one activity alive, goBack is
            // used. Otherwise the host activity is finished.
            if ((hostActivity == null || hostActivity is FlipboardActivity) && ActivityLifecycleMonitor.instance.activityCount == 1) {
                hostActivity?.goBack()
            } else {
                hostActivity?.finish()
            }
        }
        val layoutManager = LinearLayoutManager(context)

        requireView().findViewById<RecyclerView>(R.id.rv_dynamic).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_dynamic).adapter = dynamicAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_dynamic).addOnScrollListener(scrollListener)

        // On the own profile the edit button replaces follow and more, and only publisher pages
        // get a toolbar scroll listener. On other profiles, publisher pages use the offset-based
        // listener and the rest use the visibility-based one.
        if(ownProfile){
            if(publisherPage){
                requireView().findViewById<RecyclerView>(R.id.rv_dynamic).addOnScrollListener(scrollShowPublisherToolListener)
            }
            requireView().findViewById<TextView>(R.id.tv_tool_edit).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_tool_follow).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_tool_more).visibility = View.GONE
        }else{

            if(publisherPage){
                requireView().findViewById<RecyclerView>(R.id.rv_dynamic).addOnScrollListener(scrollShowPublisherToolListener)
            }else{
                requireView().findViewById<RecyclerView>(R.id.rv_dynamic).addOnScrollListener(scrollShowToolListener)
            }
            requireView().findViewById<TextView>(R.id.tv_tool_follow).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_tool_edit).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_tool_follow).isSelected = following
            requireView().findViewById<ImageView>(R.id.iv_tool_more).visibility = View.VISIBLE
            if(following){
                requireView().findViewById<TextView>(R.id.tv_tool_follow).text = getString(flipboard.cn.R.string.already_followed)
            }else{
                requireView().findViewById<TextView>(R.id.tv_tool_follow).text = getString(flipboard.cn.R.string.follow)
            }
            // Permission-driven controls are updated only when viewing someone else.
            updatePermissionUi()
        }
        requireView().findViewById<TextView>(R.id.tv_tool_edit).setOnClickListener {
            //设置签名档
            startActivityForResult(Intent(context, UpdateAccountActivity::class.java), 7747)
        }
        // Pull-to-refresh reloads the first page and rebuilds both lists.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            loadUserStatuses("",true)
            UsageEventUtils.logPostSession(navFrom = "profile")
        }
        requireView().findViewById<TextView>(R.id.tv_tool_follow).setOnClickListener {
            toggleFollow("profile_header")
        }

        requireView().findViewById<ImageView>(R.id.iv_tool_more).setOnClickListener {
            //弹出关注举报弹框
            showBottomView()
        }
        // On every follow-list change this recomputes following. It updates the button only while
        // the button is visible on screen, and it always reloads the first page.
        followListener = FollowManager.addFollowListener {
            following = FollowManager.isFollowed(userId) || ownProfile
            this.view?.findViewById<TextView>(R.id.tv_tool_follow)?.apply {
                if (isVisibleOnScreen(this)) {

                    this.isSelected = following
                    if(following){
                        this.text = getString(flipboard.cn.R.string.already_followed)
                    }else{
                        this.text = getString(flipboard.cn.R.string.follow)
                    }

                }
            }
            loadUserStatuses("", true)//刷新列表
        }
        // The first load runs from the listener once the follow list is fetched.
        FollowManager.getFollowedFromServer(null)
        // Stays visible until loadUserStatuses reaches onError or onCompleted.
        requireView().findViewById<View>(R.id.loadingPage).visibility = View.VISIBLE
    }

    /**
     * Loads the next page when scrolling stops at the end of the list.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Viewers who do not follow the user never page past the first load.
            if(!following){
                //如果未关注就不加载更多数据
                return
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val layoutManager = requireView().findViewById<RecyclerView>(R.id.rv_dynamic).layoutManager!!
                var lastVisibleItemPosition = 0

                if (layoutManager is GridLayoutManager) {
                    lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                } else if (layoutManager is LinearLayoutManager) {
                    lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                }
                val visibleItemCount = layoutManager.childCount
                // All three conditions must hold: some children are laid out, the last item is
                // visible, and the list is longer than what is on screen. With 12 items, 6
                // children and last visible position 11, a page loads. If all 6 items fit on
                // screen, itemCount equals childCount and nothing loads.
                if (visibleItemCount > 0 &&
                        lastVisibleItemPosition >= layoutManager.itemCount - 1 &&
                        layoutManager.itemCount > layoutManager.childCount) {
                    // A NoFollowedTail or TailData at the end marks the list as finished, so no
                    // request is made.
                    if (isNotNullOrEmpty(displayList) && displayList.last() !is NoFollowedTail && displayList.last() !is TailData) {
                        //开始加载更多数据
                        if(pageKey.isNotBlank()){
                            loadUserStatuses(pageKey, false)
                        }
                    }
                    // The session is logged whenever the bottom is reached, even when no request
                    // is made.
                    UsageEventUtils.logPostSession(navFrom = "profile")
                    logger.info("进行加载更多操作")
                }
            }
        }
    }

    /**
     * Used on non-publisher pages of other users. It shows or hides the toolbar info strip, and
     * for VIP users the floating follow button, based on how much of the header views is on
     * screen.
     */
    private val scrollShowToolListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val topLocation = Rect()
            // A null topView leaves the rect at zero, so its top is 0 and the toolbar info is
            // shown.
            topView?.getGlobalVisibleRect(topLocation)
            val middleLocation = Rect()
            // getGlobalVisibleRect returns true when middleView has any visible area; a null
            // middleView counts as false.
            val tabHidden = middleView?.getGlobalVisibleRect(middleLocation)?:false
            // The info strip hides only while middleView is visible and topView's top edge is
            // below the screen's top (top > 0). In every other case it shows.
            if(tabHidden && topLocation.top >0){
                view?.findViewById<FrameLayout>(R.id.fl_toolbar_info)?.visibility = View.GONE
            }else{
                view?.findViewById<FrameLayout>(R.id.fl_toolbar_info)?.visibility = View.VISIBLE
            }
            if(user!=null && user!!.isVip()){
                val bottomLocation = Rect()
                val bottomIsHidden = bottomView?.getGlobalVisibleRect(bottomLocation)?:false
                val followBtn =  view?.findViewById<ImageView>(R.id.iv_follow)
                // For VIP users, iv_follow hides under the same top-edge rule when bottomView is
                // visible, and it shows otherwise.
                if(topLocation.top >0 && bottomIsHidden){
                    followBtn?.let {
                        hideView(it)
                    }
                }else{
                    followBtn?.let {
                        showView(it)
                    }
                }
            }

        }
    };

    /**
     * Passes the list's vertical scroll offset in pixels straight to updateToolbarAlpha as the
     * alpha value.
     */
    private val scrollShowPublisherToolListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            var verticalOffset = requireView().findViewById<RecyclerView>(R.id.rv_dynamic).computeVerticalScrollOffset()
            updateToolbarAlpha(verticalOffset)
        }
    };

    /**
     * Offsets of 255 px or more give a fully opaque toolbar with dark icons and the info strip
     * shown. Smaller offsets use the offset itself as alpha, with white icons and the info strip
     * hidden. For example, offset 100 gives alpha 100 out of 255.
     */
    private fun updateToolbarAlpha(alpha:Int){
        val value: Int
        if (alpha >= 255) {
            value = 255
            requireView().findViewById<ImageView>(R.id.iv_back).setImageResource(flipboard.cn.R.drawable.ic_arrow_back_black_24dp)
            requireView().findViewById<ImageView>(R.id.iv_tool_more).setImageResource(flipboard.cn.R.drawable.ic_profile_more)
            view?.findViewById<FrameLayout>(R.id.fl_toolbar_info)?.visibility = View.VISIBLE

        } else {
            value = alpha
            requireView().findViewById<ImageView>(R.id.iv_back).setImageResource(flipboard.cn.R.drawable.ic_arrow_back_white_24dp)
            requireView().findViewById<ImageView>(R.id.iv_tool_more).setImageResource(flipboard.cn.R.drawable.ic_profile_more_white)
            view?.findViewById<FrameLayout>(R.id.fl_toolbar_info)?.visibility = View.GONE
            // The white background is set before alpha is applied, so the alpha fades a white
            // drawable.
            requireView().findViewById<LinearLayout>(R.id.lyt_toolbar).setBackgroundColor(Color.WHITE)
        }
        // Changing the drawable's alpha changes the toolbar background in place.
        requireView().findViewById<LinearLayout>(R.id.lyt_toolbar).background.alpha = value
    }


    /**
     * Builds the profile bottom sheet. The no-comment and no-post flags come from permissions,
     * with null read as false. Choosing report opens the report dialog; any other choice sends
     * manageUser2 with that choice's action.
     */
    private fun showBottomView(){
        val currentBottom = (activity as BigVProfileActivity).bottomSheet
        val popData = BottomView(activity as BigVProfileActivity,itemType = ViewItemType.PROFILE, isNoComment = PermissionManager.permissionData.instance.permission.MANAGE_USER_NOCOMMENT?:false, isNoPost = PermissionManager.permissionData.instance.permission.MANAGE_USER_NOPOST?:false){reportType->
            currentBottom?.dismissSheet()
            when(reportType){
                BottomViewProfileType.REPORT->{
                    showReportUserDialog()
                }
                else->{
                    FlapClient
                        .manageUser2(userId, reportType.action)
                        .subscribe({ flipboardBaseResponse ->
                            if (flipboardBaseResponse.success) {
                                // The success toast shows the server's display message; a failed
                                // response and a request error show the same fixed failure text.
                                FLToast.showSuccessToast(activity as FlipboardActivity, flipboardBaseResponse.displaymessage)
                            }else {
                                FLToast.showFailureToast(activity as FlipboardActivity,"禁言失败，请稍后重试")
                            }
                        }) { throwable ->
                            FLToast.showFailureToast(activity as FlipboardActivity,"禁言失败，请稍后重试")
                        }
                }
            }

        }
        currentBottom?.showWithSheetView(popData)
    }

    /**
     * The positive button only dismisses the dialog. The negative button dismisses it and sends
     * the report.
     */
    @SuppressLint("CheckResult")
    private fun showReportUserDialog(){
        val builder  = FLAlertDialog.Builder(context!!)
            .setTitle(activity?.resources?.getString(flipboard.cn.R.string.dialog_report_user_content))
                .setPositiveButton(activity?.resources?.getString(flipboard.cn.R.string.dialog_report_user_cancel)){ dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
                .setNegativeButton(activity?.resources?.getString(flipboard.cn.R.string.dialog_report_user_confirm)){
                    dialogInterface, _ ->
                dialogInterface.dismiss()
                // On a successful response, a failed response or an error, the toast is shown only
                // if the host is still a FlipboardActivity.
                FlapClient
                    .reportUser2(userId,"")
                    .subscribe({ flipboardBaseResponse ->
                        if (flipboardBaseResponse.success) {
                            (activity as? FlipboardActivity)?.let { FLToast.showSuccessToast(it, "举报成功，感谢你的反馈") }
                        }else {
                            (activity as? FlipboardActivity)?.let { FLToast.showFailureToast(it, "举报失败，请稍后重试") }
                        }
                    }) { throwable ->
                        (activity as? FlipboardActivity)?.let { FLToast.showFailureToast(it, "举报失败，请稍后重试") }
                    }
                }
        (activity as FlipboardActivity).showAlertDialog(builder)
    }

    /**
     * Shown for failed video posts. The positive button only dismisses; the negative button
     * deletes the status and, on success, reloads the first page so the item disappears.
     */
    @SuppressLint("CheckResult")
    private fun showVideoPostFailedDialog(statusId:String){
        val builder  = FLAlertDialog.Builder(activity as FlipboardActivity)
            .setTitle(activity?.resources?.getString(flipboard.cn.R.string.publishing_status_dialog_video_failed))
            .setPositiveButton(activity?.resources?.getString(flipboard.cn.R.string.button_confirm)){dialog,_->
                dialog.dismiss()
            }
            .setNegativeButton(activity?.resources?.getString(flipboard.cn.R.string.publishing_status_dialog_withdraw_status)){ dialogInterface, _ ->
                dialogInterface.dismiss()
                // A failed response and a request error both show the same delete-failure toast.
                FlapClient.deleteUserStatus2(statusId).subscribe({
                        flipboardBaseResponse ->
                    if(flipboardBaseResponse.success){
                        FLToast.showSuccessToast(activity as FlipboardActivity, activity?.resources?.getString(flipboard.cn.R.string.delete_success))
                        loadUserStatuses("",true)
                    }else{
                        FLToast.showFailureToast(activity as FlipboardActivity, activity?.resources?.getString(flipboard.cn.R.string.delete_failure))
                    }
                }, {
                    //请求失败
                    FLToast.showFailureToast(activity as FlipboardActivity, activity?.resources?.getString(flipboard.cn.R.string.delete_failure))
                })
            }
        (activity as FlipboardActivity).showAlertDialog(builder)
    }

    /**
     * Only informs the user that the video is still processing; its single button dismisses it.
     */
    @SuppressLint("CheckResult")
    private fun showVideoPostProcessingDialog(){
        val builder  = FLAlertDialog.Builder(activity as FlipboardActivity)
            .setTitle(activity?.resources?.getString(flipboard.cn.R.string.publishing_status_dialog_video_processing))
            .setPositiveButton(activity?.resources?.getString(flipboard.cn.R.string.button_confirm)){dialog,_->
                dialog.dismiss()
            }

        (activity as FlipboardActivity).showAlertDialog(builder)
    }

    /**
     * Nothing is deleted straight away. This shows a dialog whose positive button just closes it,
     * and only the negative button calls deleteUserStatus2 and reloads the first page on success.
     */
    @SuppressLint("CheckResult")
    private fun deleteStatus(statusId:String){
        val builder  = FLAlertDialog.Builder(context!!)
            .setTitle(activity?.resources?.getString(flipboard.cn.R.string.publishing_status_dialog_title_profile))
            .setPositiveButton(activity?.resources?.getString(flipboard.cn.R.string.publishing_status_dialog_wait)){dialog,_->
                dialog.dismiss()
            }
            .setNegativeButton(activity?.resources?.getString(flipboard.cn.R.string.publishing_status_dialog_withdraw_status)){ dialogInterface, _ ->
                dialogInterface.dismiss()
                FlapClient.deleteUserStatus2(statusId).subscribe({
                        flipboardBaseResponse ->
                    if(flipboardBaseResponse.success){
                        FLToast.showSuccessToast(activity as FlipboardActivity, activity?.resources?.getString(flipboard.cn.R.string.delete_success))
                        loadUserStatuses("",true)
                    }else{
                        FLToast.showFailureToast(activity as FlipboardActivity, activity?.resources?.getString(flipboard.cn.R.string.delete_failure))
                    }
                }, { //请求失败
                    FLToast.showFailureToast(activity as FlipboardActivity, activity?.resources?.getString(flipboard.cn.R.string.delete_failure))
                })
            }
        (activity as FlipboardActivity).showAlertDialog(builder)
    }


    /**
     * Guests get a toast and the login screen. Otherwise FollowManager's state, not the following
     * field, decides the action: a follow request goes out at once, while an unfollow waits for
     * the confirm dialog.
     */
    private fun toggleFollow(followFrom:String) {
        val user = FlipboardManager.instance.user
        if (user.hasNoFlipboardAccount()) {
            Toast.makeText(context,getString(flipboard.cn.R.string.please_login_register_account),Toast.LENGTH_SHORT).show()
            ActivityUtil.openLogin(context,"profile",false)
        } else {
            if (FollowManager.isFollowed(userId).not()) {
                FlapClient
                    .followFlipboard2(userId,true)
                    .subscribe({ flipboardBaseResponse ->
                        onFollowResult(flipboardBaseResponse.success,userId,followFrom)
                        //仅仅第一次关注时弹窗
                        val firstTime = SharePreferencesUtils.getBoolean2(context, "key_first_follow_user", true)
                        // The preference defaults to true and is set to false after the first
                        // follow response of any kind, so the notification check runs only on the
                        // first one.
                        if (firstTime) {
                            FlipboardUtil.checkNotificationsEnabled(activity as FlipboardActivity)
                        }
                        SharePreferencesUtils.putBoolean(context, "key_first_follow_user", false)

                        //同步修改关注列表
                        if(flipboardBaseResponse.success && isNotNullOrEmpty(flipboardBaseResponse.sections)){
                            val sectionFeed = flipboardBaseResponse.sections
                            val feedSectionLink = FeedSectionLink()
                            feedSectionLink.remoteid = sectionFeed[0].remoteid
                            feedSectionLink.title = sectionFeed[0].title
                            val followSection = flipboard.service.Section(feedSectionLink)
                            FlipboardManager.instance.user.followSectionAsync(followSection,
                                true,
                                true,
                                true, "")
                        }
                    }) {
                        //请求失败
                        onFollowResult(false,userId,followFrom)
                    }

            } else {
                val context = context
                val fragment = FLAlertDialogFragment()
                fragment.setMessage(context?.getString(flipboard.cn.R.string.are_you_sure_cancel_follow))
                fragment.setPositiveText(context?.getString(flipboard.cn.R.string.button_confirm))
                fragment.setNegativeText(context?.getString(flipboard.cn.R.string.button_cancel))
                fragment.setResponse(object : FLDialogAdapter() {
                    // The unfollow request is sent on the confirm button.
                    override fun onPositiveClicked(fragment: DialogFragment) {

                        FlapClient
                            .unfollowFlipboard2(userId)
                            .subscribe({ flipboardBaseResponse ->
                                onCancelFollowResult(flipboardBaseResponse.success,userId,followFrom)

                                //同步修改关注列表
                                if(flipboardBaseResponse.success && isNotNullOrEmpty(flipboardBaseResponse.sections)){
                                    val sectionFeed = flipboardBaseResponse.sections
                                    // Only the first returned section is unfollowed locally, and
                                    // only on success.
                                    FlipboardManager.instance.user.unfollowSectionAsync(sectionFeed[0].remoteid, true, "", null)
                                }

                            }) {
                                //请求失败
                                onCancelFollowResult(false,userId,followFrom)
                            }
                    }
                })
                fragment.show(this.fragmentManager!!, "cancel_follow")
            }
        }
    }

    /**
     * On success this logs the follow, updates the field, FollowManager, the button and the
     * displayed list, and then posts FollowUserEvent with itself as sender. On failure only a
     * toast is shown, and state is unchanged.
     */
    private fun onFollowResult(success: Boolean, userid: String,followFrom:String) {
        if (success) {
            UsageEventUtils.logProfileFollow(userid,nav_from = followFrom)
            if (activity is FlipboardActivity) {
                FLToast.showSuccessToast(activity as FlipboardActivity, context?.getString(flipboard.cn.R.string.follow_success))
            }
            following = true
            FollowManager.setFollowed(userid, true)
            view?.findViewById<TextView>(R.id.tv_tool_follow)?.apply {
                this.isSelected = true
                this.text = getString(flipboard.cn.R.string.already_followed)
            }
            refreshDisplayList()
            // Other screens showing this user get the event, while followUser in this fragment
            // ignores it because the sender is this.
            EventBus.getDefault().post(FollowUserEvent(userid, true, this))
        } else {
            if (activity is FlipboardActivity) {
                FLToast.showFailureToast(activity as FlipboardActivity, context?.getString(flipboard.cn.R.string.follow_fail))
            }
        }
    }

    /**
     * The unfollow counterpart of onFollowResult: on success the state and button revert, the list
     * switches to unfollowedList, and an event is posted.
     */
    private fun onCancelFollowResult(success: Boolean, userid: String,followFrom:String) {
        if (success) {
            UsageEventUtils.logProfileUnfollow(userid,nav_from = followFrom)
            if (activity is FlipboardActivity) {
                FLToast.showSuccessToast(activity as FlipboardActivity, context?.getString(flipboard.cn.R.string.cancel_follow_success))
            }
            following = false
            FollowManager.setFollowed(userid, false)

            view?.findViewById<TextView>(R.id.tv_tool_follow).apply {
                this?.isSelected = following
                this?.text = getString(flipboard.cn.R.string.follow)
            }

            refreshDisplayList()

            EventBus.getDefault().post(FollowUserEvent(userid, false, this))
        } else {
            if (activity is FlipboardActivity) {
                FLToast.showFailureToast(activity as FlipboardActivity, context?.getString(flipboard.cn.R.string.cancel_follow_fail))
            }
        }
    }

    /**
     * Copies the list that matches following into displayList and redraws. For example, when not
     * following, an unfollowedList of header, all-hashtag item, four statuses and NoFollowedTail
     * gives seven rows.
     */
    private fun refreshDisplayList(){
        displayList.clear()
        if(following){
            displayList.addAll(followedList)
        }else{
            displayList.addAll(unfollowedList)
        }
        dynamicAdapter.setCompactLayout(hasActiveHashtags)
        dynamicAdapter.setReversedOrder(hasBattleList)
        dynamicAdapter.notifyDataSetChanged()
    }

    /**
     * An empty pageKey with refresh true rebuilds both lists from scratch. A non-empty key with
     * refresh false appends the next page of up to 20 items to followedList. The request runs on
     * the io scheduler and results arrive on the main thread.
     */
    fun loadUserStatuses(pageKey:String,refresh:Boolean){
        if(loading)return;
        loading = true
        FlapClient.getNetwork()
            .userStatuses(userId,pageKey,20)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :ObserverAdapter<UserStatusResponse>(){
                override fun onNext(response: UserStatusResponse) {
                    logger.info("BigVFragment:加载数据成功了"+response)
                    // Stored before anything else, so scrollListener sees the new cursor, blank on
                    // the last page.
                    this@BigVFragment.pageKey = response.pageKey
                    if(refresh){
                        followedList.clear()
                        unfollowedList.clear()

                        user = response.user

                        // For publishers, the header is publisherInfo with its user fields
                        // overwritten from response.user, so both lists show the same counts and
                        // images. A null background image becomes an empty string.
                        if(response.user.isPublisher){
                            this@BigVFragment.view?.findViewById<TextView>(R.id.tv_tool_edit)?.visibility = View.GONE
                            //隐藏 设置签名按钮
                            response.publisherInfo.user.followersCount = response.user.followersCount
                            response.publisherInfo.user.profileBackgroundImage = response.user.profileBackgroundImage ?: ""
                            response.publisherInfo.user.displayName = response.user.displayName
                            response.publisherInfo.user.imageUrl = response.user.imageUrl
                            response.publisherInfo.user.badges = response.user.badges

                            followedList.add(response.publisherInfo)
                            unfollowedList.add(response.publisherInfo)
                        }else{
                            followedList.add(response.user)
                            unfollowedList.add(response.user)
                        }

                        dynamicAdapter.setUser(response.user)

                        //标签列表
                        if(!response.user.isPublisher){
                            if(response.user.taglist!= null && isNotNullOrEmpty(response.user.taglist)){
                                hasTagList = true
                                followedList.add(TagListData(response.user.taglist,response.user.userid))
                                unfollowedList.add(TagListData(response.user.taglist,response.user.userid))
                            }else if(FlipboardUsageManager.getInstance().userId.toString() == response.user.userid){
                                hasTagList = true
                                followedList.add(TagListData(mutableListOf(),response.user.userid))
                                unfollowedList.add(TagListData(mutableListOf(),response.user.userid))
                            }
                        }

                        //活跃圈子列表
                        if(response.user.activeHashtags!= null && isNotNullOrEmpty(response.user.activeHashtags)){
                            hasActiveHashtags = true
                            followedList.add(ActiveHashtagsData(response.user.activeHashtags))
                            unfollowedList.add(ActiveHashtagsData(response.user.activeHashtags))
                        }

                        // Only badges whose id is in Const.battleTags form the battle list; the
                        // section is added only if at least one matches.
                        val battleList: ArrayList<User.Badge> = ArrayList()
                        for (tag in response.user.badges) {
                            //只显示战斗标签
                            if (Const.battleTags.contains(tag.id)) {
                                battleList.add(tag)
                            }
                        }
                        if(battleList.isNotEmpty()){
                            hasBattleList = true
                            followedList.add(BattleListData(battleList))
                            unfollowedList.add(BattleListData(battleList))
                        }

                        // isWithoutAllHashtag is true when this page has items. The second flag is
                        // true only for a publisher viewing their own profile.
                        val isWithoutAllHashtag = isNotNullOrEmpty(response.items)
                        unfollowedList.add(AllHashtagTextData(isWithoutAllHashtag,response.user !=null && response.user.isPublisher && response.user.isMySelf()))
                        followedList.add(AllHashtagTextData(isWithoutAllHashtag,response.user !=null && response.user.isPublisher && response.user.isMySelf()))
                        //未关注时最多显示4条动态
                        unfollowedList.addAll(response.items.subList(0, 4.coerceAtMost(response.items.size)))
                        if(response.items.size>4){
                            unfollowedList.add(NoFollowedTail())
                        }

                        this@BigVFragment.view?.findViewById<TextView>(R.id.tv_tool_name)?.apply {
                            this.text = response.user.displayName
                        }

                    }

                    // Every page's items go to followedList. TailData is added when pageKey is
                    // blank and the list holds at least 5 entries. For example, user header plus
                    // all-hashtag item plus 3 items is 5 entries, so a blank key adds the tail.
                    if(isNotNullOrEmpty(response.items)){
                        this@BigVFragment.followedList.addAll(response.items)
                        //pageKey为空 当作最后一页
                        if (this@BigVFragment.pageKey.isBlank() && followedList.size >= 5) {
                            this@BigVFragment.followedList.add(TailData())
                        }
                    }else{
                        // An empty page adds TailData whenever followedList already has 5 or more
                        // entries, whatever the pageKey.
                        if (followedList.size >= 5) {
                            this@BigVFragment.followedList.add(TailData())
                        }
                    }

                    refreshDisplayList()

                }

                // Both terminal callbacks clear loading and hide the refresh spinner and loading
                // page; onNext alone leaves loading set.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    loading = false
                    this@BigVFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
                    this@BigVFragment.view?.findViewById<View>(R.id.loadingPage)?.visibility = View.GONE
                }

                override fun onCompleted() {
                    super.onCompleted()
                    loading = false
                    this@BigVFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
                    this@BigVFragment.view?.findViewById<View>(R.id.loadingPage)?.visibility = View.GONE
                }
            })
    }

    /**
     * Reacts only to events about this profile's user that another sender posted, then updates the
     * field, the button and the displayed list.
     */
    @Subscribe(sticky = false,threadMode = ThreadMode.MAIN)
    fun followUser(followUserEvent: FollowUserEvent){
        if(followUserEvent.followUserInterface != this && followUserEvent.uid == userId){
            following = followUserEvent.isFollowed
            view?.findViewById<TextView>(R.id.tv_tool_follow)?.apply {
                isSelected = following
            }
            if(following){
                view?.findViewById<TextView>(R.id.tv_tool_follow)?.text = getString(flipboard.cn.R.string.already_followed)
            }else{
                view?.findViewById<TextView>(R.id.tv_tool_follow)?.text = getString(flipboard.cn.R.string.follow)
            }
            refreshDisplayList()
        }
    }

    /**
     * The reload waits 800 ms after the edit screen returns, whatever the result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //资料修改后延迟刷新列表
        if (requestCode == 7747) {
            runDelayed(800){
                loadUserStatuses("",true)
            }
        }
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun likeCommentaryEvent(likeCommentaryEvent: LikeCommentaryEvent) {
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun refreshEvent(refreshBigvListEvent: RefreshBigvListEvent) {
        // Any RefreshBigvListEvent reloads the first page.
        loadUserStatuses("",true)
    }
    /////关注用户
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun refreshUserStatusEvent(refreshUserStatusEvent: RefreshUserStatusEvent){
        // Each event runs toggleFollow, so it follows an unfollowed user or opens the unfollow
        // confirmation for a followed one.
        toggleFollow("profile_main")
    }

    /**
     * Runs once permissions are loaded. The post-status button shows only when POST_USER_STATUS is
     * true. Either manage permission shows the more button and sets a top padding of 10 on the
     * toolbar info strip.
     */
    fun updatePermissionUi(){
        PermissionManager.doWhenLoaded {
            if(PermissionManager.permissionData.instance.permission.POST_USER_STATUS == true){
                view?.findViewById<TextView>(R.id.tv_post_status)?.visibility = View.VISIBLE
            }else{
                view?.findViewById<TextView>(R.id.tv_post_status)?.visibility = View.GONE
            }
            if (PermissionManager.permissionData.instance.permission.MANAGE_USER_NOCOMMENT == true
                || PermissionManager.permissionData.instance.permission.MANAGE_USER_NOPOST == true) {
                view?.findViewById<ImageView>(R.id.iv_tool_more)?.visibility = View.VISIBLE
                view?.findViewById<FrameLayout>(R.id.fl_toolbar_info)?.apply {
                    this.setTopPadding(10)
                }
            }
        }
    }
}
