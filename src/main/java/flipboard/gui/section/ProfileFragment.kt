/*
 * Builds the personal-center screen: the profile header, the score and stat counters, up to three
 * server-supplied menu rows, the notification badge and fixed settings entries. On each view
 * refresh, updateContentView requests the user-info call, the permission data, the metrics and the
 * locally stored notification counts; the responses fill the views on the main thread. The
 * lateinit fields hold the last user-info, publisher and score responses, and click handlers read
 * them only after checking isInitialized. Listeners and subscriptions registered in onCreateView
 * are released in onDestroyView, and several EventBus events and account-change notifications
 * trigger partial or full refreshes.
 */
package flipboard.gui.section

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import flipboard.activities.AboutActivity
import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardPageFragment
import flipboard.activities.FlipboardSettingActivity
import flipboard.activities.NotificationActivity2 as NotificationActivity
import flipboard.activities.PrivacyManagementActivity
import flipboard.activities.UpdateAccountActivity
import flipboard.app.DeepLinkRouter
import flipboard.app.R
import flipboard.event.NotificationNumEvent
import flipboard.event.RefreshUserStatusEvent
import flipboard.gui.dialog.FLAlertDialog
import flipboard.gui.section.component.MetricBarComponent
import flipboard.model.ActionURL
import flipboard.model.FScoreIncr
import flipboard.model.LikedStateSyncedToServerEvent
import flipboard.model.Metric
import flipboard.model.PublisherInfo
import flipboard.model.UserInfo
import flipboard.model.ViewedResult
import flipboard.service.Account
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.settings.SimplePreferenceBlackView
import flipboard.toolbox.Observer
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.ActivityUtil
import flipboard.util.FlipboardUtil
import flipboard.util.Load
import flipboard.util.PermissionManager
import flipboard.util.SharePreferencesUtils
import flipboard.util.UsageEventUtils
import flipboard.util.hide
import flipboard.util.isNotNullOrEmpty
import flipboard.util.isVisible
import flipboard.util.setLeftPosition

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Shows the profile screen of the signed-in user, or a login prompt when no account is found, and
 * routes its taps to the matching screens.
 */
class ProfileFragment : FlipboardPageFragment() {

    /**
     * Names the publisher review states; values are matched by comparing each constant's
     * toString(), which for an enum is its name, against the server's statusEnum string.
     */
    enum class PublisherStatus {
        SIGNCONTRACT, //签约
        INITIAL,//待提交
        WAITING, //待审核
        REFUSED, //拒绝
        PUBLISHED,//都可以用
        BANNED, //被封
    }

    /**
     * Creates the fragment with no arguments; every piece of data is loaded after the view exists.
     */
    companion object {
        fun newInstance(): ProfileFragment {
            return ProfileFragment()
        }
    }

    /**
     * Replaced by a new instance on every updateContentView call, so refreshMetrics always drives
     * the listener bound to the current view; it stays null until the first refresh, and
     * refreshMetrics is then a no-op.
     */
    private var metricBar: MetricBarComponent? = null
    /**
     * Set only by a successful user-info response; click handlers check isInitialized before
     * reading it, since a tap can arrive before the first response.
     */
    private lateinit var mUserInfo: UserInfo
    /**
     * Assigned only when a response carries publisherInfo, so it keeps the last non-null value
     * across later responses that omit it.
     */
    private lateinit var mPublisherInfo: PublisherInfo

    /**
     * Filled only by loadFScoreIncr(false); both score dialogs read it, so their click handlers
     * guard on isInitialized.
     */
    private lateinit var mFScoreData: FScoreIncr

    /**
     * Registration here is paired with removal in onDestroyView, so each created view has exactly
     * one observer and one EventBus subscription.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(flipboard.cn.R.layout.fragment_profile, container, false)
        // The observer refreshes the whole view when the account is created or updated.
        FlipboardManager.instance.addSectionsObserver(sectionsAndAccountObserver)
        // Registers the @Subscribe methods below; they run on the main thread because their
        // ThreadMode is MAIN.
        EventBus.getDefault().register(this)
        return view
    }

    /**
     * Unregistering here stops the observer and the events from touching views after the view is
     * destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        FlipboardManager.instance.removeSectionsObserver(sectionsAndAccountObserver)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Reloads the profile each time the fragment returns to the foreground, so changes made on
     * other screens show up; on first display it runs alongside the load started from
     * onViewCreated.
     */
    override fun onResume() {
        super.onResume()
        loadUserInfo()
    }

    /**
     * The defaults keep the counters from showing blank while the network requests are in flight.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 设置默认值
        requireView().findViewById<TextView>(R.id.tv_f_value).text = "0"
        requireView().findViewById<TextView>(R.id.tv_like_value).text = "0"
        requireView().findViewById<TextView>(R.id.tv_already_read_value).text = "0"
        // Listeners are attached before the first refresh so every row is tappable as soon as the
        // view appears.
        setupClickListeners()
        updateContentView(view)
    }

    /**
     * 获取用户信息，包括用户资料和发布者信息。
     */
    private fun loadUserInfo() {
        // Captured once, before the request, and reused when the response arrives, so an account
        // change in between is not reflected until the next load.
        val successAccount =
            FlipboardManager.instance.user.getAccountForService("flipboard")
        // Sends the stored user-state revision as an int; a null or non-numeric revision such as
        // "abc" falls back to 0. The request runs on the IO scheduler and the result is delivered
        // on the main thread, where views may be touched; errors go to the adapter's default
        // handling.
        FlapClient.api().userInfo(FlipboardManager.instance.user.copyUserState().state.revision?.toIntOrNull() ?: 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverAdapter<UserInfo>() {
                // Uses view?. throughout because the response may arrive after the view is
                // destroyed, in which case each update silently does nothing.
                override fun onNext(next: UserInfo) {
                    super.onNext(next)
                    this@ProfileFragment.mUserInfo = next.get()
                    val info = next.publisherInfo
                    // When no response has ever carried publisher info, mPublisherInfo stays
                    // uninitialized: the "fpublisher" menu rows then show no status label, and
                    // reading it for a publisher user throws.
                    if (info != null) {
                        this@ProfileFragment.mPublisherInfo = info
                    }
                    // Checked at response time, not from the captured account, so a user who
                    // signed out while the request ran sees the login prompt.
                    if (isLoggedOut()) {
                        view?.findViewById<TextView>(R.id.tv_name)?.text = "立即登录"
                        view?.findViewById<TextView>(R.id.tv_description)?.text = "体验更多功能"
                        view?.findViewById<ImageView>(R.id.iv_verified_badge)?.let { it.hide() }
                        view?.findViewById<TextView>(R.id.tv_verify_information)?.let { it.hide() }

                        view?.findViewById<TextView>(R.id.tv_is_recommender)?.let { it.hide() }
                    } else {
                        // Name and description must run before updateAvatar, which only swaps the
                        // badge image and relies on the visibility set here for non-publishers.
                        updateNameAndDescription(successAccount)
                        updateAvatar(successAccount)
                    }

                    //把menus的数据渲染到页面上。
                    val mutableList = mUserInfo.menus
                    // Shows at most three rows, fixed in the layout; for example a list of two
                    // entries fills the first and second rows and hides the third, and an empty or
                    // null list hides the whole menu block and its divider.
                    if (mutableList.isNotNullOrEmpty()) {
                        view?.findViewById<LinearLayout>(R.id.ll_menus)?.setVisibility(View.VISIBLE)
                        view?.findViewById<View>(R.id.v_menu_divider)?.setVisibility(View.VISIBLE)
                        // A null entry at a position hides that row instead of showing stale text
                        // from an earlier response.
                        mutableList?.get(0)?.let {
                            view?.findViewById<SimplePreferenceBlackView>(R.id.pref_menu_first)?.setVisibility(View.VISIBLE)
                            view?.findViewById<SimplePreferenceBlackView>(R.id.pref_menu_first)?.prefTextView?.text =
                                mutableList.get(0)?.title
                            // A publisher row also shows a status label, such as the in-review
                            // text for WAITING, but only once publisher info has been received.
                            if (mutableList.get(0).menuId == "fpublisher" && this@ProfileFragment::mPublisherInfo.isInitialized) {
                                view?.findViewById<SimplePreferenceBlackView>(R.id.pref_menu_first)
                                    ?.setDisplayPublisherStatus(publisherStatusText(mPublisherInfo))
                            }
                        } ?: view?.findViewById<SimplePreferenceBlackView>(R.id.pref_menu_first)
                            ?.setVisibility(View.GONE)
                        // The size check keeps the get call inside the list, so the second row is
                        // hidden when only one entry exists.
                        if (mutableList.size > 1) {
                            mutableList?.get(1)?.let {
                                view?.findViewById<SimplePreferenceBlackView>(R.id.pref_menu_second)?.setVisibility(View.VISIBLE)
                                view?.findViewById<SimplePreferenceBlackView>(R.id.pref_menu_second)?.prefTextView?.text =
                                    mutableList.get(1)?.title
                                if (mutableList.get(1)
                                        .menuId == "fpublisher" && this@ProfileFragment::mPublisherInfo.isInitialized
                                ) {
                                    view?.findViewById<SimplePreferenceBlackView>(R.id.pref_menu_second)
                                        ?.setDisplayPublisherStatus(publisherStatusText(mPublisherInfo))
                                }
                            } ?: view?.findViewById<SimplePreferenceBlackView>(R.id.pref_menu_second)
                                ?.setVisibility(View.GONE)
                        } else {
                            view?.findViewById<SimplePreferenceBlackView>(R.id.pref_menu_second)?.setVisibility(View.GONE)
                        }
                        // Same rule for the third row: it is shown only when the list has at least
                        // three entries.
                        if (mutableList.size > 2) {
                            mutableList?.get(2)?.let {
                                view?.findViewById<SimplePreferenceBlackView>(R.id.pref_menu_third)?.setVisibility(View.VISIBLE)
                                view?.findViewById<SimplePreferenceBlackView>(R.id.pref_menu_third)?.prefTextView?.text =
                                    mutableList.get(2)?.title
                                if (mutableList.get(2)
                                        .menuId == "fpublisher" && this@ProfileFragment::mPublisherInfo.isInitialized
                                ) {
                                    view?.findViewById<SimplePreferenceBlackView>(R.id.pref_menu_third)
                                        ?.setDisplayPublisherStatus(publisherStatusText(mPublisherInfo))
                                }
                            } ?: view?.findViewById<SimplePreferenceBlackView>(R.id.pref_menu_third)
                                ?.setVisibility(View.GONE)
                        } else {
                            view?.findViewById<SimplePreferenceBlackView>(R.id.pref_menu_third)?.setVisibility(View.GONE)
                        }
                    } else {
                        view?.findViewById<LinearLayout>(R.id.ll_menus)?.visibility = View.GONE
                        view?.findViewById<View>(R.id.v_menu_divider)?.visibility = View.GONE
                    }
                }

            })
    }

    /**
     * Maps the server status string to its label through a chain of name comparisons; an
     * unrecognised or differently cased value gives an empty label.
     */
    private fun publisherStatusText(publisherInfo: PublisherInfo): String {
        val statusEnum = publisherInfo.publisherStatus.statusEnum
        return if (statusEnum == PublisherStatus.SIGNCONTRACT.toString()) {
            "阅读并签署合作协议"
        } else if (statusEnum == PublisherStatus.INITIAL.toString()) {
            "请提交资料"
        } else if (statusEnum == PublisherStatus.WAITING.toString()) {
            "资料审核中"
        } else if (statusEnum == PublisherStatus.REFUSED.toString()) {
            "审核未通过"
        } else if (statusEnum == PublisherStatus.PUBLISHED.toString()) {
            "已上架"
        } else if (statusEnum == PublisherStatus.BANNED.toString()) {
            "已下架"
        } else {
            ""
        }
    }

    /**
     * Makes every part of the header open the same profile or login flow.
     */
    private fun setProfileClickListeners(vararg views: View) {
        for (view in views) {
            view.setOnClickListener {
                onProfileClicked()
            }
        }
    }

    /**
     * Menu rows are bound by position 0, 1 and 2, and onMenuClicked looks up the entry at that
     * position in the last loaded menu list.
     */
    private fun setupClickListeners() {
        requireView().findViewById<LinearLayout>(R.id.ll_already_read).setOnClickListener {
            openViewedHistoryPage()
        }

        requireView().findViewById<LinearLayout>(R.id.ll_like).setOnClickListener {
            openCuratorLikesPage()
        }

        requireView().findViewById<RelativeLayout>(R.id.rl_circle_rank).setOnClickListener {
            openCircleRank()
        }

        requireView().findViewById<RelativeLayout>(R.id.rl_notification).setOnClickListener {
            openPushCommentNotifications()
        }

        // 设置菜单项点击监听器
        requireView().findViewById<SimplePreferenceBlackView>(R.id.pref_menu_first).setOnClickListener {
            onMenuClicked(0)
        }

        requireView().findViewById<SimplePreferenceBlackView>(R.id.pref_menu_second).setOnClickListener {
            onMenuClicked(1)
        }

        requireView().findViewById<SimplePreferenceBlackView>(R.id.pref_menu_third).setOnClickListener {
            onMenuClicked(2)
        }

        requireView().findViewById<SimplePreferenceBlackView>(R.id.pref_settings).setOnClickListener {
            openSettings()
        }
        requireView().findViewById<SimplePreferenceBlackView>(R.id.pref_privacy).setOnClickListener {
            openPrivacyManagement()
        }
        requireView().findViewById<SimplePreferenceBlackView>(R.id.pref_feedback).setOnClickListener {
            openSupport()
        }
        requireView().findViewById<SimplePreferenceBlackView>(R.id.pref_about).setOnClickListener {
            openAbout()
        }
        // Covers the avatar, labels, name, description and the go-to-profile row, all handled by
        // onProfileClicked.
        setProfileClickListeners(
            requireView().findViewById<ImageView>(R.id.iv_profile_bg),
            requireView().findViewById<TextView>(R.id.tv_is_recommender),
            requireView().findViewById<TextView>(R.id.tv_verify_information),
            requireView().findViewById<TextView>(R.id.tv_name),
            requireView().findViewById<TextView>(R.id.tv_description),
            requireView().findViewById<LinearLayout>(R.id.ll_go_to_profile)
        )
        // The visibility of the increment label decides the dialog: when it is shown, the gain
        // dialog opens and the increment is marked read, which hides the label; otherwise the
        // plain score dialog opens. Taps before any score has loaded do nothing.
        requireView().findViewById<LinearLayout>(R.id.ll_fscore).setOnClickListener {
            if (::mFScoreData.isInitialized) {
                val rivistoreHasIncr =
                    requireView().findViewById<TextView>(R.id.tv_fscore_value).isVisible()
                if (rivistoreHasIncr) {
                    showFScoreHasIncrDialog()
                    loadFScoreIncr(true)
                } else {
                    showFScoreNoIncrDialog()
                }
            }
        }
        // The read request is sent even before any score has loaded; the dialog needs the loaded
        // data.
        requireView().findViewById<TextView>(R.id.tv_fscore_value).setOnClickListener {
            loadFScoreIncr(true)
            if (::mFScoreData.isInitialized) {
                showFScoreHasIncrDialog()
            }
        }
        // The official-account dialog is only shown for publisher users; for other users the badge
        // tap does nothing.
        requireView().findViewById<ImageView>(R.id.iv_verified_badge).setOnClickListener {
            if (::mUserInfo.isInitialized && mUserInfo.isPublisher) {
                FlipboardUtil.showOfficialAccountDialog(context as FlipboardActivity)
            }
        }
    }

    /**
     * With read false it stores the response and draws the score and increment label; with read
     * true it only hides the increment label, and the fetched data is not stored. Failures are
     * only printed.
     */
    private fun loadFScoreIncr(read: Boolean) {
        FlapClient.getFScoreWithIncr(read).subscribe({ fScoreIncr ->
            fScoreIncr?.let { fi ->
                if (!read) {
                    this@ProfileFragment.mFScoreData = fi
                    view?.findViewById<TextView>(R.id.tv_f_value)?.text = fi.current.toString()
                    //第一个计算长度
                    var leftGap = resources.getDimension(flipboard.cn.R.dimen.fscore_incr).toInt()
                    when (view?.findViewById<TextView>(R.id.tv_f_value)?.text.toString().length) {
                        1, 2, 3 -> {
                            leftGap = resources.getDimension(flipboard.cn.R.dimen.fscore_incr).toInt()
                        }

                        4, 5, 6 -> {
                            leftGap = resources.getDimension(flipboard.cn.R.dimen.fscore_incr_big).toInt()
                        }
                    }
                    // An increment of 0 hides the label; 1 to 99 show, for example, "+5"; above
                    // 99, for example 120, the label shows "99+". Negative values change nothing,
                    // so the label keeps its previous state.
                    if (fi.incr == 0) {
                        requireView().findViewById<TextView>(R.id.tv_fscore_value).setVisibility(View.GONE)
                    } else if (1 <= fi.incr && 99 >= fi.incr) {
                        requireView().findViewById<TextView>(R.id.tv_fscore_value).setVisibility(View.VISIBLE)
                        requireView().findViewById<TextView>(R.id.tv_fscore_value).text = "+" + fi.incr
                        // Places the label just right of the score text: the score view's left
                        // edge plus its width plus the gap. This reads the laid-out size, so it
                        // assumes the score view has been measured.
                        requireView().findViewById<TextView>(R.id.tv_fscore_value)
                            .setLeftPosition(requireView().findViewById<TextView>(R.id.tv_f_value).left
                                    + requireView().findViewById<TextView>(R.id.tv_f_value).width
                                    + leftGap)
                    } else if (fi.incr > 99) {
                        requireView().findViewById<TextView>(R.id.tv_fscore_value).setVisibility(View.VISIBLE)
                        requireView().findViewById<TextView>(R.id.tv_fscore_value).text = "99+"
                        requireView().findViewById<TextView>(R.id.tv_fscore_value)
                            .setLeftPosition(requireView().findViewById<TextView>(R.id.tv_f_value).left
                                    + requireView().findViewById<TextView>(R.id.tv_f_value).width
                                    + leftGap)
                    }
                } else {
                    // After the increment has been read the label is hidden whatever the response
                    // contains.
                    requireView().findViewById<TextView>(R.id.tv_fscore_value).visibility = View.GONE
                }
            }
        }, { throwable ->
            throwable.printStackTrace()
        })
    }

    /**
     * Loads the score each time the page becomes visible to the user; this is the only call that
     * fills mFScoreData.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            loadFScoreIncr(false)
        }
    }

    /**
     * A publisher gets the sheet name, falling back to the account name when it is blank, and the
     * sheet description. Other users are updated only when an account exists, and their VIP state
     * decides badge visibility. The publisher branch reads mPublisherInfo directly.
     */
    private fun updateNameAndDescription(successAccount: Account?) {
        if (mUserInfo.isPublisher) {
            requireView().findViewById<TextView>(R.id.tv_name).text =
                if (mPublisherInfo.sheet.sheetName != null && mPublisherInfo.sheet.sheetName.isNotBlank()) {
                    mPublisherInfo.sheet.sheetName
                } else {
                    successAccount?.name
                }
            if (mPublisherInfo.sheet.sheetDesc != null && mPublisherInfo.sheet.sheetDesc.isNotBlank()) {
                view?.findViewById<TextView>(R.id.tv_description)?.setVisibility(View.VISIBLE)
                view?.findViewById<TextView>(R.id.tv_description)?.text =
                    mPublisherInfo.sheet.sheetDesc
            } else {
                view?.findViewById<TextView>(R.id.tv_description)?.setVisibility(View.GONE)
            }
        } else if (successAccount != null) {
            val userName = successAccount.getName()
            val userService = successAccount.userService

            requireView().findViewById<TextView>(R.id.tv_name).text = userName
            if (userService?.description?.isNotBlank() == true) {
                view?.findViewById<TextView>(R.id.tv_description)?.setVisibility(View.VISIBLE)
                view?.findViewById<TextView>(R.id.tv_description)?.text = userService?.description
            } else {
                view?.findViewById<TextView>(R.id.tv_description)?.setVisibility(View.GONE)
            }

            // Only VIP user services get the verified badge; a missing user service hides it.
            if (userService != null && userService.isVip()) {
                view?.findViewById<ImageView>(R.id.iv_verified_badge)?.setVisibility(View.VISIBLE)
            } else {
                view?.findViewById<ImageView>(R.id.iv_verified_badge)?.setVisibility(View.GONE)
            }

            //用户简介
            if (userService?.introduction?.isNotBlank() == true) {
                // The introduction is shown in the verification line and hidden when blank or
                // missing.
                view?.findViewById<TextView>(R.id.tv_verify_information)?.setVisibility(View.VISIBLE)
                view?.findViewById<TextView>(R.id.tv_verify_information)?.text = userService?.introduction
            } else {
                view?.findViewById<TextView>(R.id.tv_verify_information)?.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Publishers show the sheet logo. Other users show their avatar URL or the default picture
     * when the URL is blank or null.
     */
    private fun updateAvatar(successAccount: Account?) {
        if (mUserInfo.isPublisher) {
            Load.with(context)
                .placeholder(flipboard.cn.R.drawable.avatar_default_rectangle)
                .load(mPublisherInfo.sheet.logo)
                .into(requireView().findViewById<ImageView>(R.id.iv_profile_bg))
            // The publisher badge and the media label appear only when a non-blank section id
            // exists and the status is not BANNED; otherwise both keep whatever state they already
            // had.
            if (mPublisherInfo.user.sectionId != null && mPublisherInfo.user.sectionId.isNotBlank() && mPublisherInfo.publisherStatus.statusEnum != PublisherStatus.BANNED.toString()) {
                view?.findViewById<ImageView>(R.id.iv_verified_badge)?.setVisibility(View.VISIBLE)
                requireView().findViewById<ImageView>(R.id.iv_verified_badge)
                    .setImageResource(flipboard.cn.R.drawable.publisher_icon)
                requireView().findViewById<TextView>(R.id.tv_is_publisher).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tv_is_publisher).text = "媒体"
            }
        } else {
            // With no account the avatar is left untouched, but the badge image below is still
            // replaced.
            if (successAccount != null) {
                if (successAccount.getAvatarUrl()?.isNotBlank() == true) {
                    Load.with(context)
                        .placeholder(flipboard.cn.R.drawable.avatar_default_rectangle)
                        .load(successAccount.getAvatarUrl())
                        .into(requireView().findViewById<ImageView>(R.id.iv_profile_bg))
                } else {
                    view?.findViewById<ImageView>(R.id.iv_profile_bg)
                        ?.setImageResource(flipboard.cn.R.drawable.avatar_default_rectangle)
                }
            }
            // Sets only the image; whether the badge is visible was decided earlier by
            // updateNameAndDescription.
            requireView().findViewById<ImageView>(R.id.iv_verified_badge)
                .setImageResource(flipboard.cn.R.drawable.bigv_icon)
        }
    }

    private fun showFScoreHasIncrDialog() {
        val fi = mFScoreData
        // 按两次时间戳相差的天数描述收割的时段
        val days = (fi.currentTimestamp - fi.oldTimestamp) / 86400
        // Treats the timestamps as seconds: a difference of 259200 gives 3 days and the "past 3
        // days" wording, 0 or a negative difference gives "today", and anything above 9999 days
        // uses the generic "over a while" wording.
        val period = if (days <= 0) {
            "今天"
        } else if (days > 9999) {
            "过去一段时间里"
        } else {
            "过去" + days + "天"
        }
        // Casts the host activity, so this dialog assumes the fragment is attached to a
        // FlipboardActivity.
        val builder = FLAlertDialog.Builder(activity as FlipboardActivity)
            .setMessage("你的引力值是${fi.current}~")
            .setTitle("${period}你收割了${fi.incr}个引力值~")
        // The positive button opens the score-exchange page through the deep-link router and logs
        // the entry before dismissing.
        builder.setPositiveButton("引力值兑换") { dialog, _ ->
            DeepLinkRouter.instance.handleOpenHost(
                Uri.parse("flipboardcn://open/link?url=https%3A%2F%2Fsapp.example%2Factivity%2Froute%23%2Fgravity&useWKWebView=true&useJsWebView=true"),
                "personal_center",
                null
            )
            UsageEventUtils.logFScoreDescriptionEnter()
            dialog.dismiss()
        }
        builder.setNegativeButton("关闭") { dialog, _ ->
            dialog.dismiss()
        }
        // Logs the display before the dialog is shown, so each open counts once whatever button is
        // later pressed.
        UsageEventUtils.logFScoreDialogDisplay()
        (activity as FlipboardActivity).showAlertDialog(builder)
    }

    /**
     * Shares the buttons and logging of the gain dialog but has a fixed title, used when the
     * increment label is hidden.
     */
    private fun showFScoreNoIncrDialog() {
        val fi = mFScoreData

        val builder = FLAlertDialog.Builder(activity as FlipboardActivity)
            .setMessage("你的引力值是${fi.current}~")
            .setTitle("想法/评论被鼓掌可以获得引力值哦: )")
        builder.setPositiveButton("引力值兑换") { dialog, _ ->
            DeepLinkRouter.instance.handleOpenHost(
                Uri.parse("flipboardcn://open/link?url=https%3A%2F%2Fsapp.example%2Factivity%2Froute%23%2Fgravity&useWKWebView=true&useJsWebView=true"),
                "personal_center",
                null
            )
            UsageEventUtils.logFScoreDescriptionEnter()
            dialog.dismiss()
        }
        builder.setNegativeButton("关闭") { dialog, _ ->
            dialog.dismiss()
        }
        UsageEventUtils.logFScoreDialogDisplay()
        (activity as FlipboardActivity).showAlertDialog(builder)
    }

    /**
     * Caps the badge: for example 0 or a negative total hides it, 42 shows "42", and 150 shows
     * "99+".
     */
    private fun updateNotificationBadge(count: Int) {
        if (count <= 0) {
            requireView().findViewById<TextView>(R.id.tv_notification_num).setVisibility(View.GONE)
        } else if (count < 100) {
            view?.findViewById<TextView>(R.id.tv_notification_num)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_notification_num)?.text = count.toString()
        } else {
            view?.findViewById<TextView>(R.id.tv_notification_num)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_notification_num)?.text = "99+"
        }
    }


    /**
     * A user without an account goes to login. An account missing its user service opens the
     * account-update screen with request code 7747, whose result triggers a refresh in
     * onActivityResult; otherwise the user's own profile opens.
     */
    private fun onProfileClicked() {
        if (isLoggedOut()) {
            ActivityUtil.openLogin(
                context, "personal_center",
                true
            )
        } else {
            val successAccount =
                FlipboardManager.instance.user.getAccountForService("flipboard")
            val userService = successAccount?.userService
            if (successAccount == null || userService == null) {
                val intent = Intent(context, UpdateAccountActivity::class.java)
                startActivityForResult(intent, 7747)
            } else {
                ActivityUtil.openBigVProfile(
                    context, userService.userid,
                    "personal_center"
                )
            }
        }
    }

    /**
     * Routes by review status: a contract status opens the signing page, an initial status the
     * info form, waiting and refused the verification page, and published and banned the result
     * page. An unknown status does nothing.
     */
    private fun onPublisherClicked() {
        if (isLoggedOut()) {
            ActivityUtil.openLogin(
                context, "personal_center",
                true, false, false, true
            )
        } else {
            // Without publisher info it falls back to the login flow with the same extra flags as
            // the logged-out case.
            if (::mPublisherInfo.isInitialized) {

                val statusEnum = mPublisherInfo.publisherStatus.statusEnum
                if (statusEnum == PublisherStatus.SIGNCONTRACT.toString()) {
                    ActivityUtil.openPublisherSignContract(activity)
                } else if (statusEnum == PublisherStatus.INITIAL.toString()) {
                    ActivityUtil.openPublisherUpdateInfo(activity)
                } else if (statusEnum == PublisherStatus.WAITING.toString()) {
                    ActivityUtil.openPublisherInfoVerify(activity)
                } else if (statusEnum == PublisherStatus.REFUSED.toString()) {
                    ActivityUtil.openPublisherInfoVerify(activity)
                } else if (statusEnum == PublisherStatus.PUBLISHED.toString()) {
                    ActivityUtil.openPublisherInfoResult(activity)
                } else if (statusEnum == PublisherStatus.BANNED.toString()) {
                    ActivityUtil.openPublisherInfoResult(activity)
                }
            } else {
                ActivityUtil.openLogin(
                    context, "personal_center",
                    true, false, false, true
                )
            }
        }
    }

    /**
     * Logged-out means only that no account is found for the service key; no network state is
     * checked.
     */
    private fun isLoggedOut(): Boolean {
        val successAccount =
            FlipboardManager.instance.user.getAccountForService("flipboard")
        return successAccount == null
    }

    /**
     * Kept in a field so the same instance is passed to both add and remove.
     */
    private val sectionsAndAccountObserver: SectionsAndAccountObserver =
        SectionsAndAccountObserver()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Matches the request code used in onProfileClicked, so the screen is rebuilt after the
        // account-update screen returns, whatever its result code.
        if (requestCode == 7747) {
            updateContentView(view)
        }
    }

    /**
     * Refreshes user info, the recommender label, metrics and the notification count; a null view
     * skips all of it, which covers events that arrive after the view is gone.
     */
    fun updateContentView(view: View?) {
        if (view != null) {
            loadUserInfo()
            // The callback may arrive after the view is gone, so the view is looked up again
            // through the fragment's current view.
            PermissionManager.fetchPermissionData {
                this@ProfileFragment.view?.findViewById<TextView>(R.id.tv_is_recommender)?.let {
                    it.visibility =
                        if (PermissionManager.permissionData.permission
                                .POST_USER_STATUS
                        ) View.VISIBLE else View.GONE
                }
            }
            // Each refresh builds a new metric component and listener; the listener writes only
            // the favorite and viewed counters and their titles.
            metricBar = MetricBarComponent()
            metricBar!!.setMetricListener(object : MetricBarComponent.MetricListener {
                override fun onMetricsLoaded(metrics: List<Metric>) {
                    for (m in metrics) {
                        // Metrics without a type are skipped, and unknown types fall through the
                        // when without effect.
                        val type: String = m.type ?: continue
                        when (type) {
                            // 引力值由 loadFScoreIncr 设置
                            "fScore" -> {
                            }

                            "favorite" -> {
                                this@ProfileFragment.view?.findViewById<TextView>(R.id.tv_like_title)?.text =
                                    m.displayName
                                this@ProfileFragment.view?.findViewById<TextView>(R.id.tv_like_value)?.text = m.value
                            }

                            "viewed" -> {
                                this@ProfileFragment.view?.findViewById<TextView>(R.id.tv_already_read_title)?.text =
                                    m.displayName
                                this@ProfileFragment.view?.findViewById<TextView>(R.id.tv_already_read_value)?.text = m.value
                            }
                        }
                    }
                }
            })
            refreshMetrics()
            updateNotificationCount()
        }
    }

    /**
     * Reloads metrics through the component made by the latest updateContentView; the listener
     * above then writes the results.
     */
    private fun refreshMetrics() {
        metricBar?.loadPostMetrics(FlipboardManager.instance.user.uid)
    }

    /**
     * Sums four stored counters that default to 0, for example 2 comments and 1 like make a badge
     * of 3.
     */
    private fun updateNotificationCount() {
        val totalCount = (
                SharePreferencesUtils.getInt2(context, "key_push_comment_num", 0) +
                        SharePreferencesUtils.getInt2(context, "key_push_system_num", 0) +
                        SharePreferencesUtils.getInt2(context, "key_push_like_num", 0) +
                        SharePreferencesUtils.getInt2(context, "key_push_follow_num", 0)
                )
        updateNotificationBadge(totalCount)
    }

    /**
     * Recomputes the badge from the stored counts whenever a count-change event is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun checkShowNotificationNumEvent(notificationNumEvent: NotificationNumEvent) {
        updateNotificationCount()
    }

    private fun openCircleRank() {
        ActivityUtil.openCircleRank(context)
    }

    /**
     * Only the badge view is hidden; the stored counters are not changed here, so the next
     * updateNotificationCount recomputes the badge from them.
     */
    private fun openPushCommentNotifications() {
        val commentBadge = requireView().findViewById<TextView>(R.id.tv_notification_num)

        // 点进通知后设置小红点消失
        commentBadge.visibility = View.GONE
        ActivityUtil.openNotifications(
            context,
            "personal_center",
            NotificationActivity.PushType.PUSH_COMMENT
        )
    }

    private fun openSettings() {
        startActivity(Intent(activity, FlipboardSettingActivity::class.java))
    }

    /**
     * Does nothing while the user has no uid.
     */
    private fun openViewedHistoryPage() {
        val uid = FlipboardManager.instance.user.uid
        if (uid != null) {
            ActivityUtil.openViewedHistory(context, uid, "personal_center")
        }
    }

    /**
     * Same uid guard as the viewing history page.
     */
    private fun openCuratorLikesPage() {
        val uid = FlipboardManager.instance.user.uid
        if (uid != null) {
            ActivityUtil.openCuratorLikes(context, uid, "personal_center")
        }
    }

    private fun openPrivacyManagement() {
        startActivity(Intent(activity, PrivacyManagementActivity::class.java))
    }

    private fun openSupport() {
        ActivityUtil.openTucaoWebView(context, "https://support.qq.com/product/43904")
    }

    private fun openAbout() {
        val intent = Intent(context, AboutActivity::class.java)
        startActivity(intent)
    }

    /**
     * Taps before the first user-info response are ignored; a publisher row opens the publisher
     * flow, any other row its action URL with its title.
     */
    private fun onMenuClicked(index: Int) {
        if (::mUserInfo.isInitialized) {
            // The index comes from the fixed row position; rows past the end of the list are
            // hidden when it is rendered.
            if (mUserInfo.menus?.get(index)?.menuId == "fpublisher") {
                onPublisherClicked()
            } else {
                openMenuUrl(
                    mUserInfo.menus?.get(index)?.actionURL,
                    mUserInfo.menus?.get(index)?.title ?: "",
                )
            }
        }
    }

    /**
     * The bundle asks the router for the JS web view; a null action URL does nothing and logs no
     * click.
     */
    private fun openMenuUrl(actionURL: ActionURL?, title: String) {
        val bundle = Bundle()
        bundle.putBoolean("extra.useJsWebView", true)
        actionURL?.let {
            // 流量统计
            UsageEventUtils.logPersonalCenterBarClick(title)
            DeepLinkRouter.instance.openActionURL(actionURL, "personal_center", bundle)
        }
    }

    /**
     * A like synced to the server changes the favorite count, so only the metrics are reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLikeStateSyncedToServer(event: LikedStateSyncedToServerEvent) {
        refreshMetrics()
    }

    /**
     * Performs a full rebuild, including user info and the permission-based label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshUserStatusEvent(event: RefreshUserStatusEvent?) {
        updateContentView(view)
    }

    /**
     * A viewing result changes the viewed count, so only the metrics are reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun subscribeViewResult(result: ViewedResult) {
        refreshMetrics()
    }

    /**
     * An inner class so it can reach the fragment's activity, isAdded and view.
     */
    private inner class SectionsAndAccountObserver :
        Observer<FlipboardManager, FlipboardManager.SectionsAndAccountMessage, Any?> {
        override fun onChanged(
            flipboardManager: FlipboardManager,
            sectionsAndAccountMessage: FlipboardManager.SectionsAndAccountMessage,
            o: Any?
        ) {
            // Only account creation or update triggers a refresh; all other section messages are
            // ignored.
            if (sectionsAndAccountMessage == FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_UPDATED || sectionsAndAccountMessage == FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED) {
                val activity = activity
                if (activity != null) {
                    // Posts the refresh to the UI thread because it touches views; the isAdded
                    // check skips it if the fragment was detached before the posted block runs.
                    activity.runOnUiThread {
                        if (isAdded) {
                            updateContentView(view)
                        }
                    }
                }
            }
        }
    }
}
