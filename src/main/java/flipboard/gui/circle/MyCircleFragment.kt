/*
 * Shows a tabbed pager of circle feed lists below a header with the user's avatar and nickname,
 * plus a floating publish button that opens a secondary publish menu. When the view is created,
 * the fragment registers with EventBus, sets up the publish button from fetched permissions, fills
 * the header from the current account and requests user info. That response decides whether the
 * tabs come from the server's hashtag feeds or from the two built-in tabs. Each child list reports
 * scrolls, which slide the publish button in or out, and refreshes, which re-run the publish
 * setup. fragmentList, feedNames and currentPage are shared by the adapter, the page listener and
 * usage logging, so feedNames must line up index by index with fragmentList when server tabs are
 * used.
 */
package flipboard.gui.circle

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SlidingTabLayout
import com.mivotro.newton.animation.AnimatorBuilder
import com.google.android.material.appbar.AppBarLayout

import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardPageFragment
import flipboard.app.R
import flipboard.app.UserInfoManager
import flipboard.event.CircleBackToTopEvent
import flipboard.event.FollowHashTagInterface
import flipboard.event.RefreshUserStatusEvent
import flipboard.event.UpdateNicknameOrAvatarEvent
import flipboard.gui.dialog.FLAlertDialog
import flipboard.model.TabHashtagFeed
import flipboard.model.UserInfo
import flipboard.service.Account
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.Subscription

/**
 * 圈子fragment
 */
class MyCircleFragment : FlipboardPageFragment(), FollowHashTagInterface {

    /**
     * The adapter built by whichever tab setup ran last; its methods read fragmentList at call
     * time rather than holding their own list.
     */
    private var pagerAdapter: FragmentPagerAdapter? = null
    /**
     * SHOW_MAIN_POST_BTN from the last permission fetch; it decides whether tv_publish_text is
     * shown.
     */
    private var showPostButton = false
    private var showAnimator: Animator? = null
    private var hideAnimator: Animator? = null
    /**
     * Whether tv_publish is slid into place. It starts true because the button is laid out
     * visible. animatePublishButton checks it together with the two animating flags, so repeated
     * scroll callbacks in one direction start no second animation.
     */
    private var isPublishVisible = true
    private var isPublishShowAnimating = false
    private var isPublishHideAnimating = false
    /**
     * Index of the selected page, written by the page listener. onResume uses it to pick a child
     * list, and setUserVisibleHint logs it.
     */
    private var currentPage = 0
    /**
     * True when the current account has a non-blank avatar URL. It is set by updateAccountInfo and
     * by the nickname/avatar event, and read by onPublishButtonClick to choose between the
     * complete-profile dialog and the profile page.
     */
    private var hasAvatarUrl = false
    /**
     * Last account read for the service key used throughout this fragment; updated on each header
     * refresh, event and header click.
     */
    private var account: Account? = null
    /**
     * Child list fragments in pager order. The tab setup methods append to it, and onDestroyView
     * empties it so a recreated view does not append onto old entries.
     */
    private val fragmentList = ArrayList<Fragment>()
    /**
     * Titles of the two built-in tabs, used as pager titles and as the logged feed name while
     * feedNames is empty.
     */
    private val tabTitles = arrayListOf("我的小馆", "新鲜")
    /**
     * Server feed names in the same order as their fragments. The list is non-empty only after
     * addFeedTabs, which switches titles and logging to it.
     */
    private val feedNames = ArrayList<String>()
    /**
     * Kept so the user info request can be dropped in onDestroyView before its callback touches a
     * destroyed view.
     */
    private var userInfoSubscription: Subscription? = null

    /**
     * Created on first use and shared by both slide animations.
     */
    private val interpolator by lazy {
        LinearInterpolator()
    }

    /**
     * Inflated without a parent, so the root's layout params are not resolved against container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(flipboard.cn.R.layout.mycircle_fragment_layout, null)
    }

    /**
     * Registration comes first so events posted while the async steps run reach this instance.
     * Publish setup and the header are filled before loadUserInfo, whose response builds the tabs
     * later on the main thread.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        setupPublishButton()
        updateAccountInfo()
        loadUserInfo()
        if (requireView().findViewById<View>(R.id.tab_layout) != null) {
            requireView().findViewById<ViewPager>(R.id.view_pager)?.currentItem = 2
        }
        // The listener sits on the pager, not on an adapter, so it keeps working when either tab
        // setup installs a new adapter.
        requireView().findViewById<ViewPager>(R.id.view_pager)?.addOnPageChangeListener(pageChangeListener)


        // Tapping the header runs the same flow as the profile entry: login, the complete-profile
        // dialog or the profile page.
        requireView().findViewById<RelativeLayout>(R.id.rl_user_info).setOnClickListener {
            onPublishButtonClick()
        }

    }

    /**
     * Shows the like guide on the current child list only when the stored counter is exactly 3,
     * the guide is not yet marked shown and the page is not the first one. For example, count 3,
     * showed false and currentPage 1 call showLikeGuide on fragmentList[1].
     */
    override fun onResume() {
        super.onResume()
        val count = SharePreferencesUtils.getInt2(activity, "key_is_show_like_guide", 0)
        val showed = SharePreferencesUtils.getBoolean2(activity, "key_is_showed_like_guide", false)
        if (currentPage > 0 && count == 3 && !showed) {
            (fragmentList[currentPage] as MyCircleListFragment).showLikeGuide()
        }
    }

    /**
     * Undoes onViewCreated: it unregisters from EventBus, cancels a pending user info request and
     * empties both tab lists, so the next onViewCreated rebuilds the tabs from scratch.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        userInfoSubscription?.unsubscribe()
        userInfoSubscription = null
        fragmentList.clear()
        feedNames.clear()
    }

    /**
     * When the fragment becomes visible it logs the current page, and only on the first visible
     * entry, tracked by a preference flag, it jumps the pager to a tab chosen from
     * UserInfoManager.feedType. When it is hidden, it closes the secondary publish menu and shows
     * the main publish button again.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            logPageView(currentPage)

            //从不同的版块进入圈子的tab
            if (sharedPreferences().getBoolean("key_is_first_enter_circle", true)) {
                // Maps the feed type to a pager index; any unmatched type, null included, goes to
                // index 2. For example, "PHOTO_STATUSES" selects index 2 and "FRESH_STATUSES"
                // selects index 4. When an adapter is set, ViewPager clamps the index to its last
                // page.
                val type = UserInfoManager.feedType
                view?.findViewById<ViewPager>(R.id.view_pager)?.currentItem =
                    when (type) {
                        "MY_HASHTAG" -> {
                            0
                        }
                        "5de5fa970921ff0044490f05" -> {
                            1
                        }
                        "PHOTO_STATUSES" -> {
                            2
                        }
                        //活动
                        "ACTIVITIES" -> {
                            3
                        }
                        "FRESH_STATUSES" -> {
                            4
                        }
                        else -> {
                            2
                        }
                    }
                // The flag is cleared after the first jump, so later visits keep whatever page the
                // user left.
                sharedPreferences().edit().putBoolean("key_is_first_enter_circle", false).apply()
            }
        } else {
            view?.findViewById<FrameLayout>(R.id.fl_publish_menu)?.let { hideView(it) }
            view?.findViewById<TextView>(R.id.tv_publish)?.let { showView(it) }
        }
    }

    /**
     * Requests user info for the current state revision on an IO thread and handles the result on
     * the main thread. A non-empty greeting fills tv_description. A non-empty tab_hashtag_feed_v2
     * builds server tabs, and a missing one or a missing personal section builds the two default
     * tabs. When get() returns null, no tabs are built.
     */
    private fun loadUserInfo() {
        // The revision sent with the request is read from a copy of the user state.
        val userState = FlipboardManager.instance.user.copyUserState()

        val revision = userState.state.getRevision()
        userInfoSubscription = FlapClient.getClient().userInfo(revision)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverAdapter<UserInfo>() {
                override fun onNext(userInfo: UserInfo) {
                    super.onNext(userInfo)
                    userInfo.get()?.let {
                        if (it.personal != null) {
                            if (!TextUtils.isEmpty(it.personal?.greeting)) {
                                requireView().findViewById<TextView>(R.id.tv_description).apply {
                                    text = it.personal?.greeting
                                    visibility = View.VISIBLE
                                }
                            }
                            //Tab
                            if (it.personal?.tab_hashtag_feed_v2.isNotNullOrEmpty()) {
                                // The non-null assertion relies on the check just above; the value
                                // is read again because a chain of nullable properties is not
                                // smart-cast.
                                addFeedTabs(it.personal?.tab_hashtag_feed_v2!!)
                            } else {
                                setupDefaultTabs()
                            }
                        } else {
                            setupDefaultTabs()
                        }
                    }
                }

                // Any failure falls back to the default tabs. The try block guards
                // setupDefaultTabs, which reads childFragmentManager and may throw once
                // the fragment is detached.
                override fun onError(e: Throwable?) {
                    try {
                        super.onError(e)
                        setupDefaultTabs()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * tab内容
     */
    private fun setupDefaultTabs() {
        // Builds the two fixed list fragments for the current uid, wires their callbacks, appends
        // them to fragmentList and installs a new adapter whose titles come from tabTitles.
        val myFollowCircleFragment = MyCircleListFragment.newInstance(
            FlipboardManager.instance.user.uid,
            "myFollowCircleFragment",
            title = "我的小馆"
        )
        val fresh = MyCircleListFragment.newInstance(
            FlipboardManager.instance.user.uid,
            "newFragment",
            title = "新鲜"
        )
        // A scroll callback passes true to slide the publish button in and false to slide it out;
        // a refresh callback re-runs the permission fetch and publish setup.
        myFollowCircleFragment.setScrollCallback {
            animatePublishButton(it)
        }

        fresh.setScrollCallback {
            animatePublishButton(it)
        }

        myFollowCircleFragment.setRefreshCallback {
            setupPublishButton()
        }
        fresh.setRefreshCallback {
            setupPublishButton()
        }

        fragmentList.add(myFollowCircleFragment) //我的小馆
        fragmentList.add(fresh) //新鲜

        // The adapter reads fragmentList on every call, so the list must be filled before the
        // pager asks for pages.
        pagerAdapter =
            object : FragmentPagerAdapter(
                childFragmentManager
            ) {
                override fun getCount(): Int {
                    return fragmentList.size
                }

                override fun getItem(position: Int): Fragment {
                    return fragmentList[position]
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return tabTitles[position]
                }
            }


        view?.findViewById<ViewPager>(R.id.view_pager)?.let {
            it.adapter = pagerAdapter
        }
        // The tab strip gets its titles straight from tabTitles instead of reading them from the
        // adapter.
        view?.findViewById<SlidingTabLayout>(R.id.tab_layout)?.let {
            it.setViewPager(view?.findViewById<ViewPager>(R.id.view_pager), tabTitles.toTypedArray())
        }
    }

    /**
     * 根据服务端返回的话题生成tab
     */
    private fun addFeedTabs(feeds: List<TabHashtagFeed>) {
        // Creates one list fragment per server feed, passing the feed id and name, and appends
        // each name to feedNames in the same step. This keeps both lists aligned: with three
        // feeds, positions 0 to 2 map to fragmentList[0..2] and feedNames[0..2].
        for (feed in feeds) {
            val otherFragment = MyCircleListFragment.newInstance(
                FlipboardManager.instance.user.uid,
                "otherFragment",
                feed.id,
                feed.name
            )
            otherFragment.setScrollCallback {
                animatePublishButton(it)
            }
            otherFragment.setRefreshCallback {
                setupPublishButton()
            }
            fragmentList.add(otherFragment)
            feedNames.add(feed.name)
        }
        pagerAdapter =
            object : FragmentPagerAdapter(
                childFragmentManager
            ) {
                override fun getCount(): Int {
                    return fragmentList.size
                }

                override fun getItem(position: Int): Fragment {
                    return fragmentList[position]
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return feedNames[position]
                }
            }


        view?.findViewById<ViewPager>(R.id.view_pager)?.let {
            it.adapter = pagerAdapter
        }
        view?.findViewById<SlidingTabLayout>(R.id.tab_layout)?.let {
            // With no title array, the tab strip reads titles from the adapter's getPageTitle,
            // which returns entries of feedNames.
            it.setViewPager(view?.findViewById<ViewPager>(R.id.view_pager))
        }
    }

    /**
     * Only page selection is handled: it records currentPage and logs an enter event for the new
     * tab.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            currentPage = position
            logPageView(position)
        }

    }

    /**
     *圈子中带tab页top tab页面统计
     */
    private fun logPageView(position: Int) {
        // Position 0 also fires the circle feed enter log. The feed name comes from feedNames when
        // server tabs exist and from tabTitles otherwise; for example, position 1 with default
        // tabs logs "新鲜". The position must be valid for whichever list is used.
        if (position == 0) {
            UsageEventUtils.logCircleFeedEnter()
        }

        val event = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.postfeed)
        if (feedNames.isNotNullOrEmpty()) {
            event.set(UsageEvent.CommonEventData.feed_name, feedNames[position])
        } else {
            event.set(UsageEvent.CommonEventData.feed_name, tabTitles[position])
        }
        event.set(UsageEvent.CommonEventData.nav_from, "community_tab")
        event.set(UsageEvent.CommonEventData.circle_name, "")
        event.set(UsageEvent.CommonEventData.user_id, "")
        event.submit()
    }

    /**
     * Logged out means the user has no account for this service key. updateAccountInfo and both
     * publish entry points branch on this check.
     */
    private fun isLoggedOut(): Boolean {
        return FlipboardManager.instance.user.getAccountForService(
            "flipboard"
        ) == null
    }

    /**
     * 更新用户头像、昵称
     */
    private fun updateAccountInfo() {
        // Refreshes the header. When logged out, it shows a login prompt and the default avatar.
        // Otherwise it shows the nickname and the avatar, loaded with a placeholder, plus a badge.
        // A blank avatar URL sets hasAvatarUrl to false and hides the badge.
        val user = FlipboardManager.instance.user
        account = user.getAccountForService("flipboard")
        if (isLoggedOut()) {
            view?.findViewById<TextView>(R.id.tv_nickname)?.text = "请点击登录"
            view?.findViewById<ImageView>(R.id.iv_avatar)
                ?.setImageResource(flipboard.cn.R.drawable.avatar_default_rectangle)

        } else if (account != null) {
            view?.findViewById<TextView>(R.id.tv_nickname)?.text = account?.name
            //如果头像为空，弹窗显示更新资料窗口
            if (account?.avatarUrl.isNullOrBlank()) {
                hasAvatarUrl = false
                view?.findViewById<ImageView>(R.id.iv_avatar)?.setImageResource(flipboard.cn.R.drawable.avatar_default_rectangle)

                //隐藏V标
                requireView().findViewById<ImageView>(R.id.iv_big_v_icon).visibility = View.GONE
            } else {
                hasAvatarUrl = true

                Load.with(context).placeholder(flipboard.cn.R.drawable.avatar_default_rectangle)
                    .load(
                        account?.avatarUrl
                    )
                    .into(view?.findViewById<ImageView>(R.id.iv_avatar))
                // VIP wins when both VIP and publisher hold. When neither holds, the badge's
                // visibility is left as it was.
                if (account?.userService?.isVip() == true) {
                    requireView().findViewById<ImageView>(R.id.iv_big_v_icon).apply {
                        visibility = View.VISIBLE
                    }.setImageResource(flipboard.cn.R.drawable.bigv_icon)
                } else if (account?.userService?.isPublisher == true) {
                    requireView().findViewById<ImageView>(R.id.iv_big_v_icon).apply {
                        visibility = View.VISIBLE
                    }.setImageResource(flipboard.cn.R.drawable.publisher_icon)
                }
            }
        }
    }

    /**
     * Delivered on the main thread. It applies the event's account to the nickname, the avatar and
     * hasAvatarUrl. Unlike updateAccountInfo, it leaves the badge alone, and a null account
     * changes only the field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateNicknameOrAvatarEvent(e: UpdateNicknameOrAvatarEvent) {
        account = e.account
        if (account != null) {
            view?.findViewById<TextView>(R.id.tv_nickname)?.text = account?.name
            //如果头像为空，弹窗显示更新资料窗口
            if (account?.avatarUrl.isNullOrBlank()) {
                hasAvatarUrl = false
                view?.findViewById<ImageView>(R.id.iv_avatar)?.setImageResource(flipboard.cn.R.drawable.avatar_default_rectangle)
            } else {
                hasAvatarUrl = true

                Load.with(context).placeholder(flipboard.cn.R.drawable.avatar_default_rectangle)
                    .load(
                        account?.avatarUrl
                    )
                    .into(view?.findViewById<ImageView>(R.id.iv_avatar))
            }
        }
    }


    /**
     * Re-reads the account before deciding, so a login that happened after the header was drawn is
     * seen. Logged out opens login. An account with a userService gets the complete-profile dialog
     * when hasAvatarUrl is false and the profile page otherwise. An account without a userService
     * does nothing.
     */
    private fun onPublishButtonClick() {
        //判断用户是否登录
        account =
            FlipboardManager.instance.user.getAccountForService(
                "flipboard"
            )
        if (isLoggedOut()) {
            ActivityUtil.openLogin(
                activity, "community_tab", true
            )
        } else if (account != null && account?.userService != null) {
            //如果用户没有设置头像，弹窗确认
            if (!hasAvatarUrl) {
                showCompleteProfileDialog(account!!)
            } else {
                //跳转他的个人主页
                ActivityUtil.openBigVProfile(
                    context,
                    account?.userService?.userid ?: "",
                    "community_tab"
                )
            }
        }
    }

    /**
     * Confirm opens the account editor. Cancel still opens the profile page when the account has a
     * userService. The dialog is shown through the hosting FlipboardActivity.
     */
    private fun showCompleteProfileDialog(account: Account) {
        val builder = FLAlertDialog.Builder(context!!)
            .setMessage("为提高你的社区体验，请完善个人资料")
            .setPositiveButton("确认") { dialogInterface, i ->
                dialogInterface.dismiss()
                ActivityUtil.openUpdateAccount(context)
            }
            .setNegativeButton("取消") { dialogInterface, i ->
                dialogInterface.dismiss()
                if (account.userService != null) {
                    ActivityUtil.openBigVProfile(
                        context,
                        account.userService.userid,
                        "community_tab"
                    )
                }
            }

        (activity as FlipboardActivity).showAlertDialog(builder)


    }


    /**
     * 发布按钮动画变化
     */
    private fun animatePublishButton(visible: Boolean) {
        // Slides tv_publish horizontally by its own width over 200 ms: in from the right when
        // visible is true and out to the right when it is false. It returns at once when
        // isDisplayed() is false for fl_publish.
        val secondaryPublishLayout =
            this.requireView().findViewById<FrameLayout>(R.id.fl_publish)
        if (!secondaryPublishLayout.isDisplayed()) {
            return
        }
        if (visible) {
            // A show starts only when the button is hidden and no show is running. Because
            // isPublishVisible changes only when an animation ends, a hide requested during a show
            // is ignored, and the same holds the other way round.
            if (!isPublishVisible && !isPublishShowAnimating) {
                // Going from the view's width to 0 moves it back into its laid-out place; for
                // example, a 120 px wide button travels from 120 to 0.
                showAnimator =
                    AnimatorBuilder.create().setView(
                        requireView().findViewById<TextView>(R.id.tv_publish)
                    )
                        .translateX(this.requireView().findViewById<TextView>(R.id.tv_publish).width.toFloat(),
                            0f
                        )
                        .setInterpolator(interpolator).setDuration(200)
                        .addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                isPublishVisible = true
                                isPublishShowAnimating = false
                            }

                            override fun onAnimationStart(animation: Animator) {
                                isPublishShowAnimating = true
                            }
                        }).start().getAnimator()
            }
        } else {
            // The mirror case: the button slides from 0 out to its full width, and the flags
            // settle in onAnimationEnd.
            if (isPublishVisible && !isPublishHideAnimating) {
                hideAnimator =
                    AnimatorBuilder.create()
                        .setView(requireView().findViewById<TextView>(R.id.tv_publish))
                        .translateX(0f,
                            requireView().findViewById<TextView>(R.id.tv_publish).width.toFloat()
                        ).setInterpolator(interpolator).setDuration(200)
                        .addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                isPublishVisible = false
                                isPublishHideAnimating = false
                            }

                            override fun onAnimationStart(animation: Animator) {
                                isPublishHideAnimating = true
                            }
                        }).start().getAnimator()

            }
        }
    }


    /**
     * 更新发布按钮的配置信息
     */
    private fun setupPublishButton() {
        // Runs once permissions are fetched. It reads SHOW_MAIN_POST_BTN, shows tv_publish_text to
        // match, and resets the menu to closed with the main button showing. It then binds every
        // publish click and touch handler again; each refresh callback calls it, and each set call
        // replaces the previous listener.
        PermissionManager.fetchPermission {
            showPostButton = PermissionManager.permissionData.instance.permission.SHOW_MAIN_POST_BTN
            val secondaryPublishContainer = view?.findViewById<FrameLayout>(R.id.fl_publish)
            secondaryPublishContainer?.apply {
                if (showPostButton) {
                    visibility = View.GONE
                }
                visibility = View.GONE
            }
            view?.findViewById<TextView>(R.id.tv_publish_text)?.apply {
                visibility = if (showPostButton) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            view?.findViewById<FrameLayout>(R.id.fl_publish_menu)
                ?.let { hideView(it) }
            //主发布按钮显示
            view?.findViewById<TextView>(R.id.tv_publish)
                ?.let { showView(it) }
            //点击“发布”
            view?.findViewById<TextView>(R.id.tv_publish)?.setOnClickListener {
                if (isLoggedOut()) {
                    ActivityUtil.openLogin(
                        context, "community_tab",
                        false
                    )
                } else {
                    if (BindPhoneNumManager.needBindNewPhoneNum(activity as FlipboardActivity)) {
                        return@setOnClickListener
                    }
                    PermissionManager.permissionData.instance.permission.NOPOST_SETTING?.let {
                        if (it.expiredAt < System.currentTimeMillis()) {
                            //二级发布按钮显示
                            view?.findViewById<FrameLayout>(R.id.fl_publish_menu)
                                ?.let { it1 -> showView(it1) }
                            //主发布按钮未显示
                            view?.findViewById<TextView>(R.id.tv_publish)
                                ?.let { it1 -> hideView(it1) }
                        } else {
                            showMuteDialog(activity as FlipboardActivity, it.expiredAt, true)
                        }
                    }
                }
            }
            //隐藏二级发布
            view?.findViewById<RelativeLayout>(R.id.rl_publish_menu_close)?.setOnClickListener {
                //二级发布按钮未显示
                view?.findViewById<FrameLayout>(R.id.fl_publish_menu)
                    ?.let { hideView(it) }
                //主发布按钮显示
                view?.findViewById<TextView>(R.id.tv_publish)
                    ?.let { showView(it) }
            }

            // Touches that reach the menu container itself close the menu. The listener returns
            // true to consume the touch, so it does not pass to views beneath.
            view?.findViewById<FrameLayout>(R.id.fl_publish_menu)
                ?.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        //二级发布按钮未显示
                        view?.findViewById<FrameLayout>(R.id.fl_publish_menu)
                            ?.let { hideView(it) }
                        //主发布按钮显示
                        view?.findViewById<TextView>(R.id.tv_publish)
                            ?.let { showView(it) }
                        return true
                    }
                })

            // Closes the menu before opening text publishing, so the menu is already closed when
            // the user returns.
            view?.findViewById<TextView>(R.id.tv_publish_text)?.setOnClickListener {

                //二级发布按钮未显示
                view?.findViewById<FrameLayout>(R.id.fl_publish_menu)
                    ?.let { hideView(it) }
                //主发布按钮显示
                view?.findViewById<TextView>(R.id.tv_publish)
                    ?.let { showView(it) }
                ActivityUtil.openPublishingDynamics(
                    context,
                    navFrom = "post_button",
                    usageContext = "main"
                )
            }
            // Storage permission is requested first. Only when it is granted does the menu close
            // and picture publishing open; otherwise a message asks the user to enable storage.
            view?.findViewById<TextView>(R.id.tv_publish_picture)?.setOnClickListener {
                (activity as FlipboardActivity).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe {
                        if (it) {
                            //二级发布按钮未显示
                            view?.findViewById<FrameLayout>(R.id.fl_publish_menu)
                                ?.let { hideView(it) }
                            //主发布按钮显示
                            view?.findViewById<TextView>(R.id.tv_publish)
                                ?.let { showView(it) }
                            ActivityUtil.openPublishingPicture(
                                context,
                                navFrom = "post_button",
                                usageContext = "main"
                            )
                        } else {
                            (activity as FlipboardActivity).showMessage("请开启存储权限")
                        }
                    }
            }

            // Same flow as the picture entry, but it opens video publishing after storage
            // permission is granted.
            view?.findViewById<TextView>(R.id.tv_publish_video)?.setOnClickListener {
                (activity as FlipboardActivity).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe {
                        if (it) {
                            //二级发布按钮未显示
                            view?.findViewById<FrameLayout>(R.id.fl_publish_menu)
                                ?.let { hideView(it) }
                            //主发布按钮显示
                            view?.findViewById<TextView>(R.id.tv_publish)
                                ?.let { showView(it) }
                            ActivityUtil.openPublishingVideo(
                                context,
                                navFrom = "post_button",
                                usageContext = "main"
                            )
                        } else {
                            (activity as FlipboardActivity).showMessage("请开启存储权限")
                        }
                    }
            }
        }
    }

    /**
     * Expands the app bar so the header shows again when the circle is sent back to the top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCircleBackToTopEvent(event: CircleBackToTopEvent) {
        requireView().findViewById<AppBarLayout>(R.id.app_bar_layout).setExpanded(true)
    }

    /**
     * Redraws the header, nickname, avatar and badge from the current account.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshUserStatusEvent(event: RefreshUserStatusEvent) {
        updateAccountInfo()
    }

}
