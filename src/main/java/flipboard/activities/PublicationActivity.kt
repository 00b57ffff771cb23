/*
 * Shows one hashtag's detail page. onCreate reads the intent extras, sets up the bottom sheet and
 * click handlers, then calls fetchData. On success, fetchData fills the header, the follower
 * avatars, a banner that can be dismissed, the publish menu and the tab pager. The property
 * hashtag is assigned only in that success callback, so every handler that can run earlier checks
 * ::hashtag.isInitialized first. The tab fragments call animatePublish to slide the publish button
 * in and out. Follow state changes through followClick and RefreshCircleListEvent, and onDestroy
 * undoes the EventBus, subscription and back-listener registrations made in onCreate.
 */
package flipboard.activities

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bytedance.applog.tracker.Tracker
import com.flyco.tablayout.SlidingTabLayout
import com.mivotro.newton.animation.AnimatorBuilder

import flipboard.app.ActivityLifecycleMonitor
import flipboard.app.DeepLinkRouter
import flipboard.app.HashtagBannerManager
import flipboard.app.R
import flipboard.event.FollowHashTagInterface
import flipboard.event.RefreshCircleListEvent
import flipboard.gui.circle.CircleDetailListFragment
import flipboard.gui.circle.PublicationIntroFragment
import flipboard.gui.circle.PublicationListFragment
import flipboard.gui.view.avaterautoscrollview.AvatarAutoScrollView
import flipboard.io.GlideApp
import flipboard.model.Hashtag
import flipboard.model.PublicationTab
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.util.ActivityUtil
import flipboard.util.BindPhoneNumManager
import flipboard.util.GlideCircleTransform
import flipboard.util.FollowHashtagManager
import flipboard.util.FollowCircleManager
import flipboard.util.Load
import flipboard.util.PermissionManager
import flipboard.util.SharePreferencesUtils
import flipboard.util.UsageEventUtils
import flipboard.util.dpToPx
import flipboard.util.gone
import flipboard.util.isNotNullOrEmpty
import flipboard.util.showMuteDialog
import flipboard.util.showToast
import flipboard.util.visible
import flipboard.util.share.SocialShareHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rx.Subscription
import rx.functions.Action1

import vpbs.biz.bpbs.ViewPagerBottomSheetBehavior

/**
 * FollowHashTagInterface is implemented here because followClick passes this activity to
 * FollowHashtagManager.followHashtag twice: once as the context and once as that interface.
 */
class PublicationActivity : FlipboardActivity(), FollowHashTagInterface {

    /**
     * Reading this property before the first successful detail response throws
     * UninitializedPropertyAccessException. Each later successful fetch replaces it.
     */
    lateinit var hashtag: Hashtag
    /**
     * fragmentList and tabTitles are parallel lists indexed by pager position, and the adapter
     * reads both live.
     */
    val fragmentList = ArrayList<Fragment>()
    val tabTitles = ArrayList<String>()
    /**
     * Maps a tab id to its pager position. For the fallback tabs it is coc→0, latest→1, promoted→2
     * and publication→3, and loadTab uses it to pick the first page.
     */
    val tabIndexes = mutableMapOf<String, Int>()
    private var pagerAdapter: FragmentPagerAdapter? = null
    private var detailSubscription: Subscription? = null
    /**
     * Taken from intent extras in onCreate, with an empty string when the extra is absent. It is
     * the id fetched and also the SharedPreferences key that records whether this circle was
     * opened before.
     */
    var circleId = ""
    private var navFrom = ""
    /**
     * Names a tab id that overrides the server's defaultTab when choosing the first page. Empty
     * means no override.
     */
    var skipTab = ""
    var publicationId = ""
    /**
     * Tracks whether the publish button is currently slid in. It changes only when an animation
     * ends, not when one starts.
     */
    var publishVisible = true
    /**
     * These flags and publishVisible let animatePublish ignore repeated requests while an
     * animation is running or after the button already reached the requested state.
     */
    var showAnimating = false
    var hideAnimating = false
    var showAnimator: Animator? = null
    var hideAnimator: Animator? = null
    /**
     * A single lazy LinearInterpolator is shared by the show and hide animators.
     */
    private val interpolator by lazy { LinearInterpolator() }
    /**
     * Registered in onCreate and removed in onDestroy.
     */
    private val backPressedListener = object : FlipboardActivity.OnBackPressedListener {
        override fun onBackPressed(): Boolean {
            // Only when this is the last activity in the task does it call
            // goHome and consume the back press. Otherwise normal back handling
            // goes on.
            return if (ActivityLifecycleMonitor.instance.activityCount == 1) {
                this@PublicationActivity.goHome()
                true
            } else {
                false
            }
        }
    }

    /**
     * Attached to the pager in loadTab, which runs only after hashtag is assigned.
     */
    private val mViewPagerOnPageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            // fetchData reads currentIndex to choose the tab label it logs on circle entry.
            currentIndex = position
            if (hashtag != null) {
                // The position indexes hashtag.tabs, which match the pager order when the server
                // sent the tabs. Ids "latest" and "promoted" also log their own feed-enter event,
                // and every page logs the generic tab-enter event below.
                when (hashtag.tabs?.get(position)?.id) {
                    "latest" -> {
                        UsageEventUtils.logCircleAllFeedEnter(hashtag.displayName)
                    }
                    "promoted" -> {
                        UsageEventUtils.logCirclePromotedFeedEnter(hashtag.displayName)
                    }
                    else ->null
                }
                UsageEventUtils.logCircleTabEnter(hashtag.hashtagId,
                        hashtag.displayName,
                        hashtag.tabs?.get(position)?.displayName)
            }
            findViewById<CoordinatorLayout>(R.id.coordinator_layout).requestLayout()
        }
    }

    var currentIndex = 0
    /**
     * The Subscription is kept so onDestroy can unsubscribe it. An error only prints the stack
     * trace, and a response with success false leaves the whole page unchanged.
     */
    private fun fetchData(hashtagId: String) {
        detailSubscription = FlapClient.getHashtagDetail(hashtagId).subscribe({ hashtagDetailResponse ->
            if (hashtagDetailResponse.success) {
                hashtag = hashtagDetailResponse.hashtag
                UsageEventUtils.logCircleEnter(navFrom,
                        hashtag.hashtagId, hashtag.displayName, if (currentIndex == 0) "最新" else "精选")
                val bgColor: String? = hashtag.theme?.backgroundColor
                // substring(1) drops the first character, which is expected to be the leading #,
                // and prepends a hex alpha byte instead. For example, "#3366FF" becomes
                // "#663366FF" and "#E63366FF". Color.parseColor throws IllegalArgumentException
                // for a string that does not then form a valid color.
                if (bgColor?.isNotBlank() == true) {
                    // The top view fades from the tint (alpha 0x66) to fully transparent. The
                    // bottom view runs from the denser tint (alpha 0xE6) to the lighter one.
                    val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(
                        Color.parseColor("#66${bgColor.substring(1, bgColor.length)}"),
                        Color.parseColor("#00000000")))
                    findViewById<View>(R.id.view_gradient_top).background = gradientDrawable
                    val gradientDrawable1 = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(
                        Color.parseColor("#E6${bgColor.substring(1, bgColor.length)}"),
                        Color.parseColor("#66${bgColor.substring(1, bgColor.length)}")))
                    findViewById<View>(R.id.view_gradient_bottom).background = gradientDrawable1
                }

                // 3 = expanded
                if (bottomSheetBehavior?.state == 3) {
                    // When the sheet is already expanded, the gradients are moved straight to the
                    // offset that onSlide gives at slideOffset 1. For example, a bottom view 300
                    // px tall plus 48 dp at density 3 (144 px) gives translationY -444. Both views
                    // use the bottom view's height, as in onSlide.
                    findViewById<View>(R.id.view_gradient_bottom).translationY = -1f * (findViewById<View>(R.id.view_gradient_bottom).height + dpToPx(this, 48f))
                    findViewById<View>(R.id.view_gradient_top).translationY = -1f * (findViewById<View>(R.id.view_gradient_bottom).height + dpToPx(this, 48f))
                }
                findViewById<TextView>(R.id.tv_follow_num).text = hashtagDetailResponse.hashtag.flMemberCount.toString()
                if (isNotNullOrEmpty(hashtagDetailResponse.hashtag.followers)) {
                    findViewById<AvatarAutoScrollView>(R.id.avatar_scroll_view).removeAllViews()
                    // At most eight avatars are added: 12 followers give 8 and 3 give 3.
                    // removeAllViews first keeps a repeated fetch from stacking avatars.
                    for (i in 0 until 8.coerceAtMost(hashtagDetailResponse.hashtag.followers!!.size)) {
                        val imageUrl = hashtagDetailResponse.hashtag.followers!![i]
                        val imageView = View.inflate(this, flipboard.cn.R.layout.layout_head, null)
                        val imageViewIcon = imageView.findViewById<ImageView>(flipboard.cn.R.id.iv_head)
                        GlideApp.with(this)
                            .load(imageUrl.imageUrl)
                            .placeholder(flipboard.cn.R.drawable.avatar_default)
                            .transform(GlideCircleTransform(3, Color.WHITE))
                            .into(imageViewIcon)
                        findViewById<AvatarAutoScrollView>(R.id.avatar_scroll_view).addView(imageView)
                    }
                }
                //设置通告
                if (isNotNullOrEmpty(hashtag.hashtagBannerV2)) {
                    // Only the first banner is used. Its id joins the hashtag id, title and deep
                    // link, so a banner closed once stays hidden, while a changed title or link
                    // produces a new id and shows again.
                    val hashtagBannerV2 = hashtag.hashtagBannerV2!![0]
                    val bannerId = hashtag.hashtagId + hashtagBannerV2.title + hashtagBannerV2.actionURL.deepLink
                    if (!HashtagBannerManager.instance.bannerIds.contains(bannerId)) {
                        findViewById<ConstraintLayout>(R.id.lyt_sharpTags_banner).visibility = View.VISIBLE
                        // A missing image or icon hides its view. Nothing here makes the view
                        // visible again.
                        if (!hashtagBannerV2.imageURL.isNullOrBlank()) {
                            Load.with(this)
                                .load(hashtagBannerV2.imageURL)
                                .placeholder(flipboard.cn.R.drawable.sharptags_default_icon)
                                .into(findViewById<ImageView>(R.id.iv_sharpTags_banner_img))
                        } else {
                            findViewById<ImageView>(R.id.iv_sharpTags_banner_img).visibility = View.GONE
                        }
                        if (!hashtagBannerV2.iconURL.isNullOrBlank()) {
                            Load.with(this)
                                .load(hashtagBannerV2.iconURL)
                                .into(findViewById<ImageView>(R.id.iv_banner_icon))
                        } else {
                            findViewById<ImageView>(R.id.iv_banner_icon).visibility = View.GONE
                        }
                        findViewById<TextView>(R.id.tv_sharpTags_banner_title).text = hashtagBannerV2.title
                        if (hashtagBannerV2.activityTag.isNullOrBlank()) {
                            findViewById<TextView>(R.id.tv_activity_tag).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.tv_activity_tag).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_activity_tag).text = hashtagBannerV2.activityTag
                        }
                        // Logs the click with an empty title when the title is null, then opens
                        // the banner's actionURL.
                        findViewById<ConstraintLayout>(R.id.lyt_sharpTags_banner).setOnClickListener(View.OnClickListener {
                            Tracker.onClick(it)
                            UsageEventUtils.logAnnouncementClick(hashtag.hashtagId, hashtag.displayName, hashtagBannerV2.title ?: "")
                            DeepLinkRouter.instance.openActionURL(hashtagBannerV2.actionURL)
                        })
                        findViewById<ImageView>(R.id.iv_sharpTags_banner_close).setOnClickListener(View.OnClickListener {
                            Tracker.onClick(it)
                            findViewById<ConstraintLayout>(R.id.lyt_sharpTags_banner).visibility = View.GONE
                            // Recording the id in HashtagBannerManager is what keeps this banner
                            // hidden on later loads.
                            HashtagBannerManager.instance.addBannerId(bannerId)
                        })
                    } else {
                        findViewById<ConstraintLayout>(R.id.lyt_sharpTags_banner).visibility = View.GONE
                    }
                }

                // setPublishButton runs on every successful fetch, so it rebinds all the
                // publish-menu listeners each time.
                setPublishButton(hashtagDetailResponse.hashtag)
                Load.with(this).load(hashtagDetailResponse.hashtag.backgroundImage)
                    .placeholder(flipboard.cn.R.color.lightgray_background).into(findViewById<ImageView>(R.id.iv_background))
                Load.with(this).load(hashtagDetailResponse.hashtag.logoImage)
                    .into(findViewById<ImageView>(R.id.iv_logo))
                Load.with(this).load(hashtagDetailResponse.hashtag.ownerObj?.imageUrl)
                    .placeholder(flipboard.cn.R.color.lightgray_background)
                    .into(findViewById<ImageView>(R.id.iv_owner_avatar))
                Load.with(this).load(hashtagDetailResponse.hashtag.logoImage)
                    .into(findViewById<ImageView>(R.id.iv_head_logo))

                //设置文本
                findViewById<TextView>(R.id.tv_hashtag_name).text = hashtagDetailResponse.hashtag.displayName
                findViewById<TextView>(R.id.tv_head_hashtag_name).text = hashtagDetailResponse.hashtag.displayName
                findViewById<TextView>(R.id.tv_introduction).text = hashtagDetailResponse.hashtag.description
                findViewById<TextView>(R.id.tv_name).text = hashtagDetailResponse.hashtag.ownerObj?.displayName
                findViewById<TextView>(R.id.tv_head_owner_name).text = hashtagDetailResponse.hashtag.ownerObj?.displayName

                //隐藏如果是我的俱乐部
                if (hashtagDetailResponse.hashtag.ownerObj != null && hashtagDetailResponse.hashtag.ownerObj.isMySelf()) {
                    findViewById<TextView>(R.id.tv_follow_circle).gone()
                    findViewById<TextView>(R.id.tv_head_follow_circle).gone()
                } else {
                    findViewById<TextView>(R.id.tv_follow_circle).visible()
                    findViewById<TextView>(R.id.tv_head_follow_circle).visible()
                }

                //如果已关注
                if (hashtagDetailResponse.hashtag.isFollowed) {
                    findViewById<TextView>(R.id.tv_follow_circle).isSelected = true
                    findViewById<TextView>(R.id.tv_follow_circle).text = getString(flipboard.cn.R.string.already_followed)
                    findViewById<TextView>(R.id.tv_head_follow_circle).isSelected = true
                    findViewById<TextView>(R.id.tv_head_follow_circle).text = getString(flipboard.cn.R.string.already_followed)
                } else {
                    findViewById<TextView>(R.id.tv_follow_circle).isSelected = false
                    findViewById<TextView>(R.id.tv_follow_circle).text = getString(flipboard.cn.R.string.add_follow)
                    findViewById<TextView>(R.id.tv_head_follow_circle).isSelected = false
                    findViewById<TextView>(R.id.tv_head_follow_circle).text = getString(flipboard.cn.R.string.add_follow)
                }
                // Null tab entries from the server are dropped. With no tabs at all, four fixed
                // tabs are used and "coc" is the default.
                if (isNotNullOrEmpty(hashtagDetailResponse.hashtag.tabs)){
                    loadTab(hashtagDetailResponse.hashtag.tabs?.filterNotNull(), hashtagDetailResponse.hashtag.defaultTab)
                } else {
                    val tabs = arrayListOf(PublicationTab("简介", "coc"), PublicationTab("最新", "latest"),
                            PublicationTab("精选", "promoted"), PublicationTab("出品Zine", "publication"))
                    loadTab(tabs, "coc")
                }
            }
        }, { throwable ->
            throwable.printStackTrace()
        })
    }

    /**
     * Does nothing until the detail has loaded. In both callbacks the member count is read from
     * hashtag when the callback runs, so it shows whatever value hashtag holds at that moment.
     */
    fun followClick() {
        if (::hashtag.isInitialized) {
            FollowHashtagManager.followHashtag(this, hashtag, this, onStartFollow = {
                findViewById<TextView>(R.id.tv_follow_circle).isSelected = true
                findViewById<TextView>(R.id.tv_follow_circle).text = getString(flipboard.cn.R.string.already_followed)
                findViewById<TextView>(R.id.tv_head_follow_circle).isSelected = true
                findViewById<TextView>(R.id.tv_head_follow_circle).text = getString(flipboard.cn.R.string.already_followed)
                findViewById<TextView>(R.id.tv_follow_num).text = hashtag.flMemberCount.toString()
                UsageEventUtils.logCircleFollow("publication", hashtag.hashtagId, hashtag.displayName)
            }, onStartCancelFollow = {
                findViewById<TextView>(R.id.tv_follow_circle).isSelected = false
                findViewById<TextView>(R.id.tv_follow_circle).text = getString(flipboard.cn.R.string.add_follow)
                findViewById<TextView>(R.id.tv_head_follow_circle).isSelected = false
                findViewById<TextView>(R.id.tv_head_follow_circle).text = getString(flipboard.cn.R.string.add_follow)
                findViewById<TextView>(R.id.tv_follow_num).text = hashtag.flMemberCount.toString()
            })
        }
    }
    private fun loadTab(tabs: List<PublicationTab>?, defaultTab: String?) {
        // The tabs are appended to the lists that already exist. If loadTab ran twice,
        // fragmentList and tabTitles would hold duplicates. A tab with no displayName gets an
        // empty title, so titles stay in step with fragments.
        for (tab in tabs!!) {
            // "coc" gets the intro fragment and "publication" gets the publication list. Any other
            // id gets a CircleDetailListFragment, whose mode string is the all-list one only for
            // "latest". Its title falls back to the literal default.
            val fragment = when(tab?.id) {
                "coc" -> PublicationIntroFragment.newInstance(circleId, navFrom,
                    hashtag.introduction)
                "publication"-> PublicationListFragment.newInstance(circleId,
                    navFrom, hashtag.displayName, publicationId)
                else -> CircleDetailListFragment.newInstance(circleId,
                    navFrom, if (tab?.id == "latest") "circleDetailAllListFragment" else
                        "circleDetailSelectFragment", true, tab?.displayName ?: "最新")
            }
            // Both list fragment types report toolbar visibility or scroll direction through
            // animatePublish, which slides the publish button.
            if (fragment is PublicationListFragment) {

                fragment.toolbarVisibilityListener = {
                    animatePublish(it)
                }
            }
            if (fragment is CircleDetailListFragment) {
                fragment.scrollDirectionCallback = {
                    animatePublish(it)
                }
            }
            fragmentList.add(fragment)
            tabTitles.add(tab?.displayName ?: "")
            // Every tab needs a non-null id, because !! throws NullPointerException otherwise.
            // indexOf returns the first equal element, so equal tabs share one position.
            tabIndexes[tab?.id!!] = tabs.indexOf(tab)
        }

        // getCount and getItem read fragmentList at call time rather than a copy.
        pagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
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

        findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
        findViewById<ViewPager>(R.id.viewPager)?.addOnPageChangeListener(mViewPagerOnPageChangeListener)
        // The tab strip is bound after the adapter is set, so it can read the page count and
        // titles.
        findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(findViewById<ViewPager>(R.id.viewPager))
        // A non-empty skipTab wins over defaultTab, and an unknown id falls back to page 0. With
        // the fallback tabs, skipTab "" and defaultTab "coc" give 0, skipTab "publication" gives
        // 3, and skipTab "x" gives 0.
        findViewById<ViewPager>(R.id.viewPager)?.currentItem = if (TextUtils.isEmpty(skipTab)) {
            tabIndexes[defaultTab] ?: 0
        } else {
            tabIndexes[skipTab] ?: 0
        }
    }

    private fun setPublishButton(hashtag: Hashtag) {
        // When showPostBtn is false, the recommend options are left as the layout set them. When
        // it is true, fyt_post is hidden and each option is shown only if its accept flag is set.
        if (hashtag.showPostBtn) {
            if (hashtag.acceptArticleStatus || hashtag.acceptImageStatus || hashtag.acceptVideoStatus) {
                findViewById<FrameLayout>(R.id.fyt_post)?.visibility = View.GONE
                findViewById<TextView>(R.id.tv_recommend_article).visibility = if (hashtag.acceptArticleStatus) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                findViewById<TextView>(R.id.tv_recommend_picture).visibility = if (hashtag.acceptImageStatus) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                findViewById<TextView>(R.id.tv_recommend_video).visibility = if (hashtag.acceptVideoStatus) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            } else {
                findViewById<FrameLayout>(R.id.fyt_post)?.visibility = View.GONE
            }
        }

        //处理zine出品
        if (hashtag.permissions != null && hashtag.permissions.contains("CREATE_ZINE")) {
            findViewById<TextView>(R.id.tv_create_zine).visibility = View.VISIBLE
            findViewById<View>(R.id.view_create_zine).visibility = View.VISIBLE
        }

        // The menu starts closed with the publish button visible. Any touch on the menu overlay
        // closes it and is consumed.
        findViewById<FrameLayout>(R.id.fyt_publish_menu)?.gone()
        findViewById<FrameLayout>(R.id.fyt_publish_menu)?.setOnTouchListener { _, _ ->
            findViewById<FrameLayout>(R.id.fyt_publish_menu)?.gone()
            findViewById<TextView>(R.id.tv_publish)?.visible()
            true
        }
        findViewById<TextView>(R.id.tv_publish)?.visible()
        // The checks run in order. With no account, the login screen opens. If a phone number must
        // be bound, the click stops. Then NOPOST_SETTING decides: an expiredAt already past, such
        // as one second ago, opens the menu, a future expiredAt shows the mute dialog, and a null
        // setting does nothing further.
        findViewById<TextView>(R.id.tv_publish)?.setOnClickListener(View.OnClickListener {
            Tracker.onClick(it)
            if (hasNoFlipboardAccount()) {
                ActivityUtil.openLogin(this@PublicationActivity, navFrom, false)
                return@OnClickListener
            }
            if (BindPhoneNumManager.needBindNewPhoneNum(this)) {
                return@OnClickListener
            }
            val nopostSetting = PermissionManager.permissionData.instance.permission.NOPOST_SETTING
            if (nopostSetting != null) {
                if (nopostSetting.expiredAt < System.currentTimeMillis()) {
                    findViewById<FrameLayout>(R.id.fyt_publish_menu)?.visible()
                    findViewById<TextView>(R.id.tv_publish)?.gone()
                } else {
                    showMuteDialog(this, nopostSetting.expiredAt, true)
                }
            }
        })
        // Every menu option first closes the menu and shows the publish button again, then acts.
        findViewById<RelativeLayout>(R.id.ryt_publish_menu)?.setOnClickListener(View.OnClickListener {
            Tracker.onClick(it)
            findViewById<FrameLayout>(R.id.fyt_publish_menu)?.gone()
            findViewById<TextView>(R.id.tv_publish)?.visible()
        })
        findViewById<TextView>(R.id.tv_create_zine)?.setOnClickListener(View.OnClickListener {
            Tracker.onClick(it)
            findViewById<FrameLayout>(R.id.fyt_publish_menu)?.gone()
            findViewById<TextView>(R.id.tv_publish)?.visible()
            startActivity(JsWebViewActivity.createIntent(this, "http://activity-web.example/zine/login?hid=" + hashtag.hashtagId))
        })

        // The article option opens the publishing screen with no permission request. The picture
        // and video options below need WRITE_EXTERNAL_STORAGE first.
        findViewById<TextView>(R.id.tv_recommend_article)?.setOnClickListener(View.OnClickListener {
            Tracker.onClick(it)
            findViewById<FrameLayout>(R.id.fyt_publish_menu)?.gone()
            findViewById<TextView>(R.id.tv_publish)?.visible()
            ActivityUtil.openPublishingDynamics(this, hashtag, navFrom = "circle_post_btn", usageContext = "circle_${hashtag.displayName}")
        })

        findViewById<TextView>(R.id.tv_recommend_picture)?.setOnClickListener(View.OnClickListener {
            Tracker.onClick(it)
            // When permission is denied, only a toast appears and the menu stays open.
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(Action1<Boolean> { granted ->
                if (granted) {
                    findViewById<FrameLayout>(R.id.fyt_publish_menu)?.gone()
                    findViewById<TextView>(R.id.tv_publish)?.visible()
                    ActivityUtil.openPublishingPicture(this, "circle_post_btn", hashtag, usageContext = "circle_${hashtag.displayName}")
                } else {
                    showToast(this, "请开启存储权限")
                }
            })
        })

        findViewById<TextView>(R.id.tv_recommend_video)?.setOnClickListener(View.OnClickListener {
        Tracker.onClick(it)
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(Action1<Boolean> { granted ->
            if (granted) {
                findViewById<FrameLayout>(R.id.fyt_publish_menu)?.gone()
                findViewById<TextView>(R.id.tv_publish)?.visible()
                ActivityUtil.openPublishingVideo(this, "circle_post_btn", hashtag, usageContext = "circle_${hashtag.displayName}")
            } else {
                showToast(this, "请开启存储权限")
            }
        })
    })
    }

    /**
     * Slides the publish button horizontally by its own width. Because publishVisible flips only
     * at onAnimationEnd, a show request made during a hide still sees publishVisible true and
     * returns, so a started hide always finishes before a show can begin.
     */
    fun animatePublish(show: Boolean) {
        if (!show) {
            if (!publishVisible || hideAnimating) {
                return
            }
            // Hiding moves from translationX 0 to the view's width, which pushes it right by
            // exactly its width. Showing reverses that.
            hideAnimator = AnimatorBuilder.create().setView(findViewById<TextView>(R.id.tv_publish)).translateX(0f, findViewById<TextView>(R.id.tv_publish).width.toFloat()).setInterpolator(interpolator).setDuration(200).addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    publishVisible = false
                    hideAnimating = false
                }

                override fun onAnimationStart(animation: Animator) {
                    hideAnimating = true
                }
            }).start().getAnimator()
        } else {
            if (publishVisible || showAnimating) {
                return
            }
            showAnimator = AnimatorBuilder.create().setView(findViewById<TextView>(R.id.tv_publish)).translateX(findViewById<TextView>(R.id.tv_publish).width.toFloat(), 0f).setInterpolator(interpolator).setDuration(200).addListener(object : AnimatorListenerAdapter() {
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

    /**
     * True when the current user's account lookup for this service key returns null. The publish
     * button then sends the user to login.
     */
    fun hasNoFlipboardAccount(): Boolean {
        return FlipboardManager.instance.user.getAccount("flipboard") == null
    }
    override fun getPageName(): String {
        return "PublicationActivity"
    }

    override fun getMenuId(): Int {
        return 0
    }

    /**
     * Swipe is disabled here and also through setSwipeBackEnabled(false) in onCreate.
     */
    override fun isSwipeEnabled(): Boolean {
        return false
    }

    fun isFullScreen(): Boolean {
        return false
    }

    /**
     * The order matters: setContentView must come before any findViewById, the bottom sheet is
     * configured before fetchData reads its state, and EventBus is registered before the first
     * refresh event can arrive.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setImmersive(true)
        addOnBackPressedListener(backPressedListener)
        setSwipeBackEnabled(false)
        setContentView(flipboard.cn.R.layout.activity_publication)
        circleId = intent.getStringExtra("intent_circle_id") ?: ""
        navFrom = intent.getStringExtra("intent_nav_from") ?: ""
        skipTab = intent.getStringExtra("intent_skip_tab")?:""
        publicationId = intent.getStringExtra("intent_publication_id")?:""
        // ll_coordinator must be a child of a CoordinatorLayout with this behavior attached. The
        // callback then drives the header fades and gradient offsets.
        bottomSheetBehavior = ViewPagerBottomSheetBehavior.from(findViewById<LinearLayout>(R.id.ll_coordinator))
        bottomSheetBehavior?.setBottomSheetCallback(bottomSheetCallback)
        // On the first visit to a circleId the sheet starts collapsed and the flag is stored, so
        // later visits start expanded. The header alpha is set to 0 to match what onSlide shows at
        // offset 0.
        if (!SharePreferencesUtils.getBoolean(this@PublicationActivity, circleId, false)) {
            // 4 = collapsed
            bottomSheetBehavior?.state = 4
            SharePreferencesUtils.putBoolean(this@PublicationActivity, circleId, true)
            findViewById<RelativeLayout>(R.id.ryt_top_info).alpha = 0f
            findViewById<TextView>(R.id.tv_head_follow_circle).alpha = 0f
        } else {
            // 3 = expanded
            bottomSheetBehavior?.state = 3
        }
        findViewById<FrameLayout>(R.id.fyt_back).setOnClickListener(View.OnClickListener {
           Tracker.onClick(it)
           finish()
        })

        // The request is asynchronous, so the handlers below are installed before any data
        // arrives. That is why they check isInitialized.
        fetchData(circleId)
        findViewById<TextView>(R.id.tv_follow_circle).setOnClickListener(View.OnClickListener {
            Tracker.onClick(it)
            followClick()
        })
        findViewById<TextView>(R.id.tv_head_follow_circle).setOnClickListener(View.OnClickListener {
            Tracker.onClick(it)
            followClick()
        })
        // The share link is built from the hashtag id only after the detail has loaded.
        findViewById<ImageView>(R.id.iv_share).setOnClickListener(View.OnClickListener {
            Tracker.onClick(it)
            if (::hashtag.isInitialized) {
                val title = hashtag.displayName
                val description = hashtag.description
                val imageUrl = hashtag.logoImage
                val url = "https://www.example/hashtags/" + hashtag.hashtagId
                SocialShareHelper.shareHashtag(this@PublicationActivity, navFrom, title, description, imageUrl,
                        url, hashtag)
            }
        })

        findViewById<LinearLayout>(R.id.ll_owner).setOnClickListener(View.OnClickListener {
            Tracker.onClick(it)
            if (::hashtag.isInitialized) {
                // Nothing opens if the owner or its userid is null.
                hashtag.ownerObj?.userid?.let { ActivityUtil.openUserProfile(this, it, "publication") }
            }
        })
        // Expands the sheet through the behavior found on the view's layout params. If the params
        // or behavior are of another type, the click does nothing.
        findViewById<LinearLayout>(R.id.ll_expand).setOnClickListener(View.OnClickListener {
            Tracker.onClick(it)
            val layoutParams = findViewById<LinearLayout>(R.id.ll_coordinator).layoutParams
            if (layoutParams is CoordinatorLayout.LayoutParams) {
                val behavior = layoutParams.behavior
                if (behavior is ViewPagerBottomSheetBehavior<*>) {
                    // 3 = expanded
                    behavior.state = 3
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing stops a late response from touching views after destroy. The two removals
        // pair with the registrations in onCreate.
        detailSubscription?.unsubscribe()
        EventBus.getDefault().unregister(this)
        removeOnBackPressedListener(backPressedListener)
    }

    /**
     * slideOffset drives the header directly. At 0.5, the top info and head follow button are half
     * opaque, the gradient over the top info is half opaque, and both gradients have moved half of
     * the full upward offset used in fetchData.
     */
    private val bottomSheetCallback = object : ViewPagerBottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            FlipboardActivity.log.debug("slideOffset = $slideOffset")
            findViewById<RelativeLayout>(R.id.ryt_top_info).alpha = slideOffset
            findViewById<TextView>(R.id.tv_head_follow_circle).alpha = slideOffset
            findViewById<View>(R.id.view_gradient_top_info).alpha = 1 - slideOffset
            findViewById<View>(R.id.view_gradient_bottom).translationY = -1f * (findViewById<View>(R.id.view_gradient_bottom).height + dpToPx(this@PublicationActivity, 48f)) * slideOffset
            findViewById<View>(R.id.view_gradient_top).translationY = -1f *(findViewById<View>(R.id.view_gradient_bottom).height + dpToPx(this@PublicationActivity, 48f)) * slideOffset
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {}
    }


    /**
     * Assigned in onCreate and null before that. fetchData reads its state to place the gradients.
     */
    private var bottomSheetBehavior: ViewPagerBottomSheetBehavior<LinearLayout>? = null

    /**
     * Delivered on the main thread so the views can be changed directly. This handler only ever
     * marks the hashtag followed and never clears that state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshFollowState(event: RefreshCircleListEvent) {
        // The event names no circle (a post, a follow of any circle, a search follow posts it), so
        // this hashtag is shown followed only once it is loaded and the follow cache has it followed.
        if (!::hashtag.isInitialized || !FollowCircleManager.isFollowed(hashtag.hashtagId)) return
        hashtag.isFollowed = true
        findViewById<TextView>(R.id.tv_follow_circle).isSelected = true
        findViewById<TextView>(R.id.tv_follow_circle).text = getString(flipboard.cn.R.string.already_followed)
        findViewById<TextView>(R.id.tv_head_follow_circle).isSelected = true
        findViewById<TextView>(R.id.tv_head_follow_circle).text = getString(flipboard.cn.R.string.already_followed)
    }

}
