/*
 * Shows one circle's detail screen: a header filled from a single getHashtagStatuses request, a
 * two-page ViewPager of CircleDetailListFragment instances, follow buttons, an optional banner and
 * a publish menu. onCreateView reads circleId and navFrom from the arguments that newInstance
 * builds. onViewCreated then registers with EventBus, builds the tabs, starts the load and wires
 * the listeners. The load's onNext sets the lateinit hashtag, which most handlers read, so
 * handlers that can fire earlier check that it is initialized. Follow results update
 * FollowCircleManager and the local member count, then post FollowHashTagEvent. onDestroyView
 * cancels the load and unregisters from the bus.
 */
package flipboard.gui.circle

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.mivotro.newton.animation.AnimatorBuilder
import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardPageFragment
import flipboard.activities.JsWebViewActivity
import flipboard.app.ActivityLifecycleMonitor
import flipboard.app.DeepLinkRouter
import flipboard.app.HashtagBannerManager
import flipboard.cn.R
import flipboard.event.FollowHashTagEvent
import flipboard.event.FollowHashTagInterface
import flipboard.event.FollowUserInterface
import flipboard.event.RefreshCircleDetailListEvent
import flipboard.event.RefreshCircleFollowNum
import flipboard.event.SkipCircleDetailAllListEvent
import flipboard.gui.FLToast
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.gui.dialog.FLDialogAdapter
import flipboard.gui.dialog.HostFollowFragment
import flipboard.io.GlideApp
import flipboard.model.Hashtag
import flipboard.model.HashtagStatusesResponse
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import flipboard.util.BindPhoneNumManager
import flipboard.util.FollowCircleManager
import flipboard.util.FollowUserManager
import flipboard.util.GlideCircleTransform
import flipboard.util.Load
import flipboard.util.PermissionManager
import flipboard.util.UsageEventUtils
import flipboard.util.hideView
import flipboard.util.isNotEmptyList
import flipboard.util.share.SocialShareHelper
import flipboard.util.showMuteDialog
import flipboard.util.showToastMessage
import flipboard.util.showView
import android.widget.TextView
import com.flyco.tablayout.SlidingTabLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.Subscription
import rx.functions.Action1

/**
 * Hands itself over as the FollowHashTagInterface inside FollowHashTagEvent and as the
 * FollowUserInterface argument of FollowUserManager.followUser.
 */
class CircleDetailFragment : FlipboardPageFragment(), FollowHashTagInterface, FollowUserInterface {
    /**
     * Each of these properties calls requireView() and findViewById on every access and caches
     * nothing. Touching one while the fragment has no view throws IllegalStateException, and a
     * null lookup fails at the non-null return type instead of yielding null.
     */
    private val fl_back: View get() = requireView().findViewById(R.id.fl_back)
    private val lyt_toolbar_circle: View get() = requireView().findViewById(R.id.lyt_toolbar_circle)
    private val tv_tool_follow: TextView get() = requireView().findViewById(R.id.tv_tool_follow)
    private val iv_share: View get() = requireView().findViewById(R.id.iv_share)
    private val viewPager: ViewPager get() = requireView().findViewById(R.id.viewPager)
    private val tv_follow_circle_num: TextView get() = requireView().findViewById(R.id.tv_follow_circle_num)
    private val tv_follow_circle: TextView get() = requireView().findViewById(R.id.tv_follow_circle)
    private val tv_tool_title: TextView get() = requireView().findViewById(R.id.tv_tool_title)
    private val iv_tool_logo: ImageView get() = requireView().findViewById(R.id.iv_tool_logo)
    private val tv_circle_name: TextView get() = requireView().findViewById(R.id.tv_circle_name)
    private val tv_description: TextView get() = requireView().findViewById(R.id.tv_description)
    private val iv_circle_logo: ImageView get() = requireView().findViewById(R.id.iv_circle_logo)
    private val avatar_scroll_view: ViewGroup get() = requireView().findViewById(R.id.avatar_scroll_view)
    private val lyt_sharpTags_banner: View get() = requireView().findViewById(R.id.lyt_sharpTags_banner)
    private val iv_sharpTags_banner_img: ImageView get() = requireView().findViewById(R.id.iv_sharpTags_banner_img)
    private val iv_banner_icon: ImageView get() = requireView().findViewById(R.id.iv_banner_icon)
    private val tv_sharpTags_banner_title: TextView get() = requireView().findViewById(R.id.tv_sharpTags_banner_title)
    private val tv_activity_tag: TextView get() = requireView().findViewById(R.id.tv_activity_tag)
    private val iv_sharpTags_banner_close: View get() = requireView().findViewById(R.id.iv_sharpTags_banner_close)
    private val tab_layout: SlidingTabLayout get() = requireView().findViewById(R.id.tab_layout)
    private val ll_circle_header: View get() = requireView().findViewById(R.id.ll_circle_header)
    private val fl_post_hint: View get() = requireView().findViewById(R.id.fl_post_hint)
    private val tv_recommend_article: View get() = requireView().findViewById(R.id.tv_recommend_article)
    private val tv_recommend_picture: View get() = requireView().findViewById(R.id.tv_recommend_picture)
    private val tv_recommend_video: View get() = requireView().findViewById(R.id.tv_recommend_video)
    private val tv_create_zine: View get() = requireView().findViewById(R.id.tv_create_zine)
    private val view_create_zine: View get() = requireView().findViewById(R.id.view_create_zine)
    private val fl_publish_menu: View get() = requireView().findViewById(R.id.fl_publish_menu)
    private val tv_publish: View get() = requireView().findViewById(R.id.tv_publish)
    private val rl_publish_cancel: View get() = requireView().findViewById(R.id.rl_publish_cancel)
    companion object {
        // Both values go into the arguments under the keys onCreateView reads back; a null id or
        // source becomes an empty string there.
        fun newInstance(circleId: String?, navFrom: String?): CircleDetailFragment {
            val fragment = CircleDetailFragment()
            val bundle = Bundle()
            bundle.putString("intent_circle_id", circleId)
            bundle.putString("intent_nav_from", navFrom)
            fragment.arguments = bundle
            return fragment
        }
    }
    /**
     * Set only in loadCircleDetail's onNext, and reading it earlier throws. The follow-result
     * handlers read it unchecked because they are reached only through toggleFollow, whose callers
     * are gated on or wired after the load.
     */
    lateinit var hashtag: Hashtag
    /**
     * Last pager index selected; 0 is the first tab. onNext uses it so the enter log names the tab
     * the user may already have swiped to before the load finished.
     */
    private var currentPage: Int = 0
    /**
     * Set in the animators' start callbacks and cleared at their end. Together with publishVisible
     * they stop a second slide in the same direction from starting while one is running.
     */
    private var showAnimating = false
    private var hideAnimating = false
    /**
     * Hold the animators that animatePublishButton last started.
     */
    var showAnimator: Animator? = null
    var hideAnimator: Animator? = null
    var pagerAdapter: FragmentPagerAdapter? = null
    var circleId = ""
    var navFrom = ""
    /**
     * The in-flight detail load, kept so onDestroyView can cancel it before onNext touches views
     * that no longer exist.
     */
    private var detailSubscription: Subscription? = null

    /**
     * True while tv_publish rests at translationX 0. It changes only when a slide animation ends,
     * never when one starts.
     */
    private var publishVisible = true
    private val interpolator by lazy { LinearInterpolator() }

    /**
     * Parallel to tabTitles: pager index i shows fragmentList[i] under tabTitles[i], and both
     * lists hold two entries.
     */
    private val fragmentList: ArrayList<Fragment> = ArrayList()
    private val tabTitles = arrayListOf("全部", "精选")

    /**
     * The arguments are read here, before onViewCreated, because initTabs and loadCircleDetail
     * there both need circleId and navFrom. The layout is inflated without a parent.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        circleId = arguments?.getString("intent_circle_id") ?: ""
        navFrom = arguments?.getString("intent_nav_from") ?: ""
        return inflater.inflate(R.layout.circle_detail_fragment_layout, null)
    }

    /**
     * Pairs with the register call in onViewCreated. The bus handlers write to views, so they must
     * stop when the view goes, even though the fragment itself may live on.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        detailSubscription?.unsubscribe()
        detailSubscription = null
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered once per view creation, and matched by the unregister in onDestroyView.
        EventBus.getDefault().register(this)
        // There are three exits. If the host is not the app's base activity type, it is finished.
        // If it is and ActivityLifecycleMonitor counts a single activity, goHome is called instead
        // of finishing. Any other case finishes the activity.
        fl_back.setOnClickListener {
            if (activity != null && activity !is FlipboardActivity) {
                activity!!.finish()
            } else if (ActivityLifecycleMonitor.activityCount == 1) {
                (activity as? FlipboardActivity)?.goHome()
            } else {
                activity?.finish()
            }
        }
        // The tabs depend only on circleId, so they are built before the load starts.
        initTabs()
        loadCircleDetail()
        // Hidden until a list scroll calls updateToolbarVisibility.
        lyt_toolbar_circle.visibility = View.GONE


        // The toolbar follow button is wired before the load finishes, so a tap is ignored until
        // hashtag is set.
        tv_tool_follow.setOnClickListener {
            if (::hashtag.isInitialized) {
                toggleFollow()
            }
        }
        // Shares the name, description and logo with a link built from hashtagId; taps before the
        // load are ignored.
        iv_share.setOnClickListener {
            if (::hashtag.isInitialized) {
                SocialShareHelper.shareHashtag(activity as FlipboardActivity, navFrom, hashtag.displayName, hashtag.description, hashtag.logoImage, "https://www.share.example/hashtags/${hashtag.hashtagId}", hashtag)
            }
        }
        // currentPage is recorded on every selection, but logging waits for the load because it
        // reads hashtag.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(switchPage: Int) {
            }

            override fun onPageSelected(switchPage: Int) {
                currentPage = switchPage
                if (::hashtag.isInitialized) {
                    // Page 0 is logged as the first tab title, and any other index as the second.
                    trackFeedPage(switchPage)
                    UsageEventUtils.logCircleTabEnter(
                        hashtag.hashtagId,
                        hashtag.displayName,
                        if (switchPage == 0) "全部" else "精选"
                    )
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
        })
    }

    /**
     * On success it logs, marks the circle unfollowed and lowers the local member count by one, so
     * 12 becomes 11. It then updates both buttons, clears the notification switch and posts
     * FollowHashTagEvent. On failure only a toast is shown, and only when the host is the app's
     * base activity type.
     */
    fun onCancelFollowResult(cancalFollowSuccess: Boolean) {
        if (cancalFollowSuccess) {
            UsageEventUtils.logCircleUnfollow(circleId, hashtag.displayName)
            FollowCircleManager.setFollowed(circleId, false)
            val activity = activity
            if (activity is FlipboardActivity) {
                FLToast.showSuccessToast(
                    activity,
                    context?.getString(R.string.cancel_follow_success)
                )
            }
            // The count is adjusted locally and not reread from the server.
            hashtag.flMemberCount = hashtag.flMemberCount.minus(1)
            tv_follow_circle_num.text = hashtag.flMemberCount.toString()
            tv_follow_circle.text =
                activity?.resources?.getString(R.string.add_follow)
            // Reads the state back from FollowCircleManager, keyed by hashtagId, rather than
            // setting false directly.
            tv_follow_circle.isSelected = FollowCircleManager.isFollowed(hashtag.hashtagId)
            hashtag.notificationSwitch = false
            // Brings the toolbar follow button in line with the header button just updated.
            updateFollowButton()
            EventBus.getDefault().post(FollowHashTagEvent(this))
        } else {
            val activity = activity
            if (activity is FlipboardActivity) {
                FLToast.showFailureToast(
                    activity,
                    context?.getString(R.string.cancel_follow_fail)
                )
            }
        }
    }

    /**
     * Branches on FollowCircleManager's state for circleId. A follow success reports t.success and
     * a network error reports false, both through onFollowResult.
     */
    private fun toggleFollow() {
        // Follow happens at once. Unfollow first asks for confirmation, and the request is sent
        // when the dialog's positive button is pressed.
        if (!FollowCircleManager.isFollowed(circleId)) {
            FlapClient.followHashtag2(circleId)
                    .subscribe(
                            { t -> onFollowResult(t.success, true) },
                            { onFollowResult(false, false) }
                    )

        } else {
            val context = context
            val cancelFollowFragment = FLAlertDialogFragment()
            cancelFollowFragment.setMessage(context?.getString(R.string.are_you_sure_cancel_follow))
            cancelFollowFragment.setPositiveText(context?.getString(R.string.button_confirm))
            cancelFollowFragment.setNegativeText(context?.getString(R.string.button_cancel))
            cancelFollowFragment.setResponse(object : FLDialogAdapter() {
                override fun onPositiveClicked(dialogFragment: DialogFragment?) {
                    FlapClient.unfollowHashtag2(circleId).subscribe(
                            { t -> onCancelFollowResult(t.success) },
                            { onCancelFollowResult(false) }
                    )
                }
            })

            // Requires the fragment to be attached; the dialog is tagged "cancel_follow".
            cancelFollowFragment.show(fragmentManager!!, "cancel_follow")
        }
    }

    /**
     * On success it logs, marks the circle followed and raises the local count by one, so 11
     * becomes 12. It then updates both buttons and posts FollowHashTagEvent, and may offer to
     * follow the owner. On failure it shows a toast only when the host is the app's base activity
     * type.
     */
    fun onFollowResult(followSuccess: Boolean, fromCircleDetial: Boolean = true, fromHomeCircleModule: Boolean = false) {
        if (followSuccess) {
            UsageEventUtils.logCircleFollow(navFrom, hashtag.hashtagId, hashtag.displayName)
            FollowCircleManager.setFollowed(circleId, true)
            hashtag.flMemberCount = hashtag.flMemberCount.plus(1)
            tv_follow_circle_num.text = hashtag.flMemberCount.toString()
            tv_follow_circle.text =
                activity?.resources?.getString(R.string.already_followed)
            tv_follow_circle.isSelected = FollowCircleManager.isFollowed(hashtag.hashtagId)
            updateFollowButton()
            EventBus.getDefault().post(FollowHashTagEvent(this))

            // Offer to follow the circle's owner as well
            val owner = hashtag.ownerObj
            // The offer is shown only when an owner exists, is not already followed, and is not
            // the signed-in user.
            if (owner != null && !owner.isFollowing && owner.userid != FlipboardManager.instance.user.userid) {
                val hostFollowFragment = HostFollowFragment()
                hostFollowFragment.user = owner
                // When the dialog closes, the owner's current follow state is passed to
                // followUser. Both start callbacks flip owner.isFollowing at once, so the local
                // flag matches the request just sent.
                hostFollowFragment.onClose = {
                    FollowUserManager.followUser(activity as FlipboardActivity, owner.userid, owner.isFollowing,
                    this@CircleDetailFragment, onStartFollow = {
                        owner.isFollowing = !owner.isFollowing
                    }, onStartCancelFollow = { owner.isFollowing = !owner.isFollowing })
                }
                // The dialog is shown only while a FragmentManager is available, that is, while
                // the fragment is attached.
                fragmentManager?.let {
                    hostFollowFragment.show(
                        it,
                        "HostFollowFragment"
                    )
                }
            }
        } else {
            val activity = activity
            if (activity is FlipboardActivity) {
                FLToast.showFailureToast(activity, context?.getString(R.string.follow_fail))
            }
        }
    }

    /**
     * Of the response, only hashtag is used here. onNext fills the header, the follow state, the
     * avatars, the banner and the post buttons, and wires the header follow button last. That
     * order means toggleFollow can never run from it before hashtag exists.
     */
    private fun loadCircleDetail() {
        detailSubscription = FlapClient.getHashtagStatuses("", 10, circleId).subscribe(object : ObserverAdapter<HashtagStatusesResponse>() {
            override fun onNext(response: HashtagStatusesResponse) {
                // Must come first: every later line and every isInitialized gate in the listeners
                // depends on it.
                hashtag = response.hashtag
                UsageEventUtils.logCircleEnter(
                    navFrom, hashtag.hashtagId, hashtag.displayName, if (currentPage == 0) "全部" else "精选"
                )
                tv_tool_title?.text = hashtag.displayName
                Load.with(activity).load(hashtag.logoImage)
                        .into(iv_tool_logo)

                tv_circle_name.text = hashtag.displayName
                tv_description.text = hashtag.description
                tv_follow_circle_num.text = hashtag.flMemberCount.toString()
                Load.with(activity).load(hashtag.logoImage)
                        .into(iv_circle_logo)

                // Both the header and toolbar buttons take their selected state from
                // FollowCircleManager, not from the response.
                tv_follow_circle.isSelected = FollowCircleManager.isFollowed(hashtag.hashtagId)

                tv_tool_follow?.isSelected = FollowCircleManager.isFollowed(hashtag.hashtagId)


                // Button text follows the selected state just set. Both buttons use the add_follow
                // string for the unfollowed case here.
                if (tv_follow_circle.isSelected) {
                    tv_follow_circle.text =
                        activity?.resources?.getString(R.string.already_followed)
                    tv_tool_follow?.text = getString(R.string.already_followed)
                } else {
                    tv_follow_circle.text =
                        activity?.resources?.getString(R.string.add_follow)
                    tv_tool_follow?.text = getString(R.string.add_follow)
                }

                // The header follow button is hidden only when the owner is the current user; a
                // null owner or another owner shows it.
                if (hashtag.ownerObj != null) {
                    if (hashtag.ownerObj?.isMySelf()!!) {
                        tv_follow_circle.hideView()
                    } else {
                        tv_follow_circle.showView()
                    }
                } else {
                    tv_follow_circle.showView()
                }

                // Existing heads are removed first so a repeated call does not duplicate them. At
                // most 8 followers are drawn: 20 followers give 8 heads and 3 give 3. Each head
                // shows the default avatar while its image loads.
                if (hashtag.followers.isNotEmptyList()) {
                    avatar_scroll_view.removeAllViews()
                    for (i in 0 until Math.min(8, hashtag.followers?.size!!)) {
                        val item = hashtag.followers?.get(i)
                        val headLayout = View.inflate(context, R.layout.layout_head, null)
                        val headIv = headLayout.findViewById<ImageView>(R.id.iv_head)
                        GlideApp.with(activity as FlipboardActivity).load(item?.imageUrl)
                            .placeholder(R.drawable.avatar_default)
                            .transform(GlideCircleTransform(3, Color.WHITE))
                            .into(headIv)
                        avatar_scroll_view.addView(headLayout)
                    }
                }

                // Only the first banner is used. If its key is already in HashtagBannerManager,
                // the banner was closed earlier and stays hidden.
                if (hashtag.hashtagBannerV2.isNotEmptyList()) {
                    hashtag.hashtagBannerV2!!.let { list ->
                        val banner = list[0]
                        // Key under which a dismissed banner is remembered
                        val isBannerShow = hashtag.hashtagId + banner.title + banner.actionURL.deepLink
                        if (!HashtagBannerManager.bannerIds.contains(isBannerShow)) {
                            lyt_sharpTags_banner.visibility = View.VISIBLE
                            // A blank image or icon URL hides its view instead of leaving an empty
                            // slot.
                            if (!banner.imageURL.isNullOrBlank()) {
                                Load.with(activity).load(banner.imageURL)
                                    .placeholder(R.drawable.sharptags_default_icon)
                                    .into(iv_sharpTags_banner_img)
                            } else {
                                iv_sharpTags_banner_img.visibility = View.GONE
                            }
                            if (!banner.iconURL.isNullOrBlank()) {
                                Load.with(activity).load(banner.iconURL)
                                    .into(iv_banner_icon)
                            } else {
                                iv_banner_icon.visibility = View.GONE
                            }
                            tv_sharpTags_banner_title.text = banner.title
                            if (!banner.activityTag.isNullOrBlank()) {
                                tv_activity_tag.visibility = View.VISIBLE
                                tv_activity_tag.text = banner.activityTag
                            } else {
                                tv_activity_tag.visibility = View.GONE
                            }
                            // A tap logs the announcement, with an empty title when it is null,
                            // and routes the banner's action URL through DeepLinkRouter.
                            lyt_sharpTags_banner.setOnClickListener {
                                UsageEventUtils.logAnnouncementClick(
                                    hashtag.hashtagId,
                                    hashtag.displayName,
                                    banner.title ?: ""
                                )
                                DeepLinkRouter.openActionURL(banner.actionURL)
                            }
                            // Closing the banner records its key, so later loads take the else
                            // branch and keep it hidden.
                            iv_sharpTags_banner_close.setOnClickListener {
                                lyt_sharpTags_banner.visibility = View.GONE
                                HashtagBannerManager.addBannerId(isBannerShow)
                            }
                        } else {
                            lyt_sharpTags_banner.visibility = View.GONE
                        }
                    }
                }
                // Runs after hashtag is set because it reads the post and permission flags.
                updatePostButtons()

                tv_follow_circle.setOnClickListener {
                    toggleFollow()
                }
            }
        })
    }

    /**
     * Builds two list fragments for the same circle, one per tab. Both send scroll direction to
     * animatePublishButton and scroll events to updateToolbarVisibility, so either tab drives the
     * one publish button and toolbar. The adapter hands out these prebuilt instances from
     * childFragmentManager.
     */
    private fun initTabs() {
        val circleDetailAllListFragment = CircleDetailListFragment.newInstance(circleId, navFrom, "circleDetailAllListFragment", true, "全部")
        val circleDetailSelectFragment = CircleDetailListFragment.newInstance(circleId, navFrom, "circleDetailSelectFragment", true, "精选")
        circleDetailAllListFragment.scrollDirectionCallback = {
            animatePublishButton(it)
        }
        circleDetailSelectFragment.scrollDirectionCallback = {
            animatePublishButton(it)
        }
        circleDetailAllListFragment.scrollCallback = {
            updateToolbarVisibility()
        }
        circleDetailSelectFragment.scrollCallback = {
            updateToolbarVisibility()
        }
        fragmentList.add(circleDetailAllListFragment)
        fragmentList.add(circleDetailSelectFragment)
        pagerAdapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount(): Int {
                return fragmentList.size
            }

            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getPageTitle(position: Int): CharSequence {
                return tabTitles[position]
            }
        }
        viewPager.adapter = pagerAdapter
        // Must follow setting the adapter, since the tab layout reads its page count and titles
        // from the pager's adapter.
        tab_layout.setViewPager(viewPager)
    }

    /**
     * Tests where the header sits on screen. If it is visible with a top edge below 0, for example
     * top 180, the compact toolbar is hidden. Once the header is scrolled to top 0 or fully out of
     * view, the toolbar shows. Its follow button appears only after the load, and only when the
     * owner is not the current user.
     */
    private fun updateToolbarVisibility() {
        val scrollViewContainerRect = Rect()
        val visibility = ll_circle_header?.getGlobalVisibleRect(scrollViewContainerRect) ?: false
        if (scrollViewContainerRect.top > 0 && visibility) {
            lyt_toolbar_circle.hideView()
            tv_tool_follow.hideView()
        } else {
            lyt_toolbar_circle.showView()
            if (::hashtag.isInitialized) {
                if (hashtag.ownerObj != null && hashtag.ownerObj?.isMySelf()!!) {
                    tv_tool_follow.hideView()
                } else {
                    tv_tool_follow.showView()
                }
            }
        }
    }


    /**
     * Index 0 maps to all_feed, and any other index to select_feed. feed_name joins the display
     * name with a suffix, so "Cats" on page 1 gives "Catscircle_promoted". circle_name and user_id
     * are sent empty.
     */
    private fun trackFeedPage(currentPage: Int) {
        val feedType = if (currentPage == 0) UsageEvent.CircleDetailFeedType.all_feed.toString()
            else UsageEvent.CircleDetailFeedType.select_feed.toString()
        val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.postfeed)
        usageEvent.set(UsageEvent.CommonEventData.feed_type, feedType)
        usageEvent.set(UsageEvent.CommonEventData.feed_name, hashtag.displayName + if (currentPage == 0) "circle_all" else "circle_promoted")
        usageEvent.set(UsageEvent.CommonEventData.nav_from, navFrom)
        usageEvent.set(UsageEvent.CommonEventData.circle_name, "")
        usageEvent.set(UsageEvent.CommonEventData.user_id, "")
        usageEvent.submit()
    }

    /**
     * With showPostBtn true, the hint is hidden and there is one option per accepted kind, each
     * compared with == true so null counts as false. If showPostBtn is false or null, the hint is
     * left as laid out. The create-zine option is only ever shown here, never hidden. The method
     * ends by resetting the menu to closed.
     */
    private fun updatePostButtons() {
        if (hashtag.showPostBtn == true) {
            if (hashtag.acceptArticleStatus == true || hashtag.acceptImageStatus == true || hashtag.acceptVideoStatus == true) {
                fl_post_hint?.visibility = View.GONE
                if (hashtag.acceptArticleStatus == true) {
                    tv_recommend_article.visibility = View.VISIBLE
                } else {
                    tv_recommend_article.visibility = View.GONE
                }
                if (hashtag.acceptImageStatus == true) {
                    tv_recommend_picture.visibility = View.VISIBLE
                } else {
                    tv_recommend_picture.visibility = View.GONE
                }
                if (hashtag.acceptVideoStatus == true) {
                    tv_recommend_video.visibility = View.VISIBLE
                } else {
                    tv_recommend_video.visibility = View.GONE
                }
            } else {
                fl_post_hint?.visibility = View.GONE
            }
        }

        hashtag.permissions?.let {
            if (it.contains("CREATE_ZINE")) {
                tv_create_zine.visibility = View.VISIBLE
                view_create_zine.visibility = View.VISIBLE
            }
        }

        fl_publish_menu?.hideView()
        tv_publish?.showView()

        // needBindNewPhoneNum returning true ends the tap. Otherwise the menu opens only when the
        // no-post setting's expiredAt is earlier than the current time in milliseconds. A later
        // expiry shows the mute dialog with that time instead.
        tv_publish?.setOnClickListener {
            // Logged-out users are sent to sign in (not returning to main), skipping the phone
            // binding and mute checks.
            if (isNotLoggedIn()) {
                ActivityUtil.openLogin(context, navFrom, false)
            } else {
                if (BindPhoneNumManager.needBindNewPhoneNum(activity as FlipboardActivity)) {
                    return@setOnClickListener
                }
                PermissionManager.permissionData.permission.NOPOST_SETTING?.let {
                    if (it.expiredAt < System.currentTimeMillis()) {
                        fl_publish_menu?.showView()
                        tv_publish?.hideView()
                    } else {
                        showMuteDialog(activity as FlipboardActivity, it.expiredAt, true)
                    }
                }
            }
        }

        // Cancel returns to the closed state: menu hidden, publish button shown.
        rl_publish_cancel?.setOnClickListener {
            fl_publish_menu?.hideView()
            tv_publish?.showView()
        }

        // Any touch on the open menu's overlay closes it. Returning true consumes the event, so it
        // does not reach the views beneath.
        fl_publish_menu?.setOnTouchListener { _, _ ->
            fl_publish_menu?.hideView()
            tv_publish?.showView()
            true
        }

        // Closes the menu, then opens a web page for making a zine, passing hashtagId in the
        // query.
        tv_create_zine?.setOnClickListener {
            fl_publish_menu?.hideView()
            tv_publish?.showView()
            val intent = JsWebViewActivity.createIntent(context as FlipboardActivity, "http://activity-web.example/zine/login?hid=${hashtag.hashtagId}")
            (context as FlipboardActivity).startActivity(intent)
        }

        // Opens the post editor with the fixed navFrom "circle_post_btn" and a usage context built
        // from the display name.
        tv_recommend_article?.setOnClickListener {
            fl_publish_menu?.hideView()
            tv_publish?.showView()
            ActivityUtil.openPublishingDynamics(context, hashtag, navFrom = "circle_post_btn", usageContext = "circle_${hashtag.displayName}")
        }

        // The menu closes and the picture editor opens only after storage permission is granted. A
        // denial shows a toast and leaves the menu open.
        tv_recommend_picture?.setOnClickListener {
            (activity as FlipboardActivity).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(Action1 { isSuccess ->
                if (isSuccess) {
                    fl_publish_menu?.hideView()
                    tv_publish?.showView()
                    ActivityUtil.openPublishingPicture(context, "circle_post_btn", hashtag, usageContext = "circle_${hashtag.displayName}")
                } else {
                    (activity as FlipboardActivity).showToastMessage("请开启存储权限")
                }
            })
        }
        // Same permission flow as the picture option, ending in the video editor.
        tv_recommend_video?.setOnClickListener {
            (activity as FlipboardActivity).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(
                Action1 { isSuccess ->
                    if (isSuccess) {
                        fl_publish_menu?.hideView()
                        tv_publish?.showView()
                        ActivityUtil.openPublishingVideo(context, "circle_post_btn", hashtag, usageContext = "circle_${hashtag.displayName}")
                    } else {
                        (activity as FlipboardActivity).showToastMessage("请开启存储权限")
                    }
                }
            )
        }
    }

    /**
     * Syncs only the toolbar button from FollowCircleManager. Its unfollowed text is
     * R.string.follow, whereas onNext and refreshCircleFollowNum use add_follow.
     */
    private fun updateFollowButton() {
        val followed = FollowCircleManager.isFollowed(circleId)
        tv_tool_follow?.isSelected = followed
        if (followed) {
            tv_tool_follow?.text = getString(R.string.already_followed)
        } else {
            tv_tool_follow?.text = getString(R.string.follow)
        }
    }

    /**
     * Counts the user as signed out when the current user has no entry for that service key.
     */
    private fun isNotLoggedIn(): Boolean {
        return FlipboardManager.instance.user.getService("flipboard") == null
    }

    /**
     * Hiding slides tv_publish right by its own width over 200 ms, so a width of 160 goes from 0
     * to 160, and showing slides it back. Because publishVisible flips only at the end, a show
     * request during a hide is ignored, and so is a hide request during a show.
     */
    private fun animatePublishButton(show: Boolean) {
        if (!show) {
            if (publishVisible && !hideAnimating) {
                hideAnimator = AnimatorBuilder.create().setView(tv_publish).translateX(0f, tv_publish.width.toFloat()).setInterpolator(interpolator).setDuration(200).addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        publishVisible = false
                        hideAnimating = false
                    }

                    override fun onAnimationStart(animation: Animator) {
                        hideAnimating = true
                    }
                }).start().getAnimator()
            }
        } else {
            if (!publishVisible && !showAnimating) {
                showAnimator = AnimatorBuilder.create().setView(tv_publish).translateX(tv_publish.width.toFloat(), 0f).setInterpolator(interpolator).setDuration(200).addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        publishVisible = true
                        showAnimating = false
                    }

                    override fun onAnimationStart(animation: Animator) {
                        showAnimating = true
                    }
                }).start().getAnimator()
            }
        }
    }

    /**
     * Runs on the main thread because it writes to views. It sets the count text from the event
     * without touching hashtag.flMemberCount. Selected states are refreshed only after the load,
     * and the text then follows the header button's selected state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshCircleFollowNum(event: RefreshCircleFollowNum?) {
        tv_follow_circle_num.text = event?.followNum.toString()
        if (::hashtag.isInitialized) {
            tv_follow_circle.isSelected = FollowCircleManager.isFollowed(hashtag.hashtagId)
            tv_tool_follow?.isSelected = FollowCircleManager.isFollowed(hashtag.hashtagId)
        }
        if (tv_follow_circle.isSelected) {
            tv_follow_circle.text =
                activity?.resources?.getString(R.string.already_followed)
            tv_tool_follow?.text = getString(R.string.already_followed)
        } else {
            tv_follow_circle.text =
                activity?.resources?.getString(R.string.add_follow)
            tv_tool_follow?.text = getString(R.string.add_follow)
        }
    }

    /**
     * Switches to the first tab and posts RefreshCircleDetailListEvent on the default bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun skipCircleDetailAllList(event: SkipCircleDetailAllListEvent?) {
        viewPager?.currentItem = 0
        EventBus.getDefault().post(RefreshCircleDetailListEvent())
    }
}
