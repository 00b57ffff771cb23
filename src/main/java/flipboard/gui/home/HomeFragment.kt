/*
 * Hosts the home screen: a tab strip and a view pager whose pages are a follow feed, the
 * cover-stories feed and any server-provided tabs. loadHomeTabs fetches the user's tab settings on
 * an IO thread and, on the main thread, builds the tabs through setupFeedTabs or setupDefaultTabs.
 * The fragments and titles lists run parallel to the tab strip, so an index means the same page in
 * all three. EventBus events hide the strip once cover data loads, show the tab-manager guide and
 * toggle pager swiping. The tab manager sheet sends edited tabs to the server and reloads the
 * activity on success.
 */
package flipboard.gui.home

import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.HighlightOptions
import com.app.hubert.guide.model.RelativeGuide
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.BottomSheetLayoutEventHandler
import com.flipboard.bottomsheet.OnSheetDismissedListener
import com.google.android.material.tabs.TabLayout

import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardPageFragment
import flipboard.activities.MainActivity
import flipboard.app.HomeTabLayoutManager
import flipboard.cn.R
import flipboard.event.CanScrollHomeViewPagerEvent
import flipboard.event.CoverDataLoadCompleteEvent
import flipboard.gui.FLFragmentPagerAdapter
import flipboard.gui.HomeTabManagerView
import flipboard.gui.dialog.FLAlertDialog
import flipboard.gui.section.SectionFragment
import flipboard.model.TabNewsFeed
import flipboard.model.UpdateCustomizedTabsSetting
import flipboard.model.UserInfo
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.ad.AdRepository
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.ActivityUtil
import flipboard.util.UsageEventUtils
import flipboard.util.dpToPx
import flipboard.util.isNotNullOrEmpty


import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HomeFragment : FlipboardPageFragment(), SectionFragment.FlipPageListener {
    /**
     * Each of these four getters looks the view up again on every access through requireView, so
     * any use before onCreateView or after the view is destroyed throws.
     */
    private val homeTabLayout: flipboard.gui.tabs.FLTabLayout get() = requireView().findViewById<flipboard.gui.tabs.FLTabLayout>(R.id.homeTabLayout)!!
    private val homeViewPager: flipboard.gui.personal.FLViewPager get() = requireView().findViewById<flipboard.gui.personal.FLViewPager>(R.id.homeViewPager)!!
    private val iv_select_tab: android.widget.ImageView get() = requireView().findViewById<android.widget.ImageView>(R.id.iv_select_tab)!!
    private val iv_search: android.widget.ImageView get() = requireView().findViewById<android.widget.ImageView>(R.id.iv_search)!!
    /**
     * Set by either setup path; null until the user-info request has answered, which makes the
     * current-fragment getters return null.
     */
    var pagerAdapter: FLFragmentPagerAdapter? = null
    /**
     * Filled only by setupFeedTabs, in pager order: index 0 is the follow feed, 1 the cover
     * stories, then one entry per feed that hasPage accepts.
     */
    val fragments: ArrayList<Fragment> = ArrayList()
    /**
     * Tab titles in pager order, read by onPageSelected to log which tab was entered.
     */
    val titles: ArrayList<String> = ArrayList()
    var subscribeTab: TabLayout.Tab? = null
    /**
     * Forwards page readiness to whichever child is current; at most one of the three lookups
     * returns non-null, because each casts the same current fragment to a different type.
     */
    override fun onPageReady() {
        super.onPageReady()
        this.getSectionFragment()?.onPageReady()
        this.getFollowFragment()?.scrollToTopOrRefresh()
        this.getVideoFeedFragment()?.scrollToTop()
    }

    fun loadHomeTabs() {
        val user = FlipboardManager.instance.user
        // The request carries the user's stored revision parsed as an int, with 0 used when it is
        // missing or not numeric.
        FlapClient.getNetwork()
            .userInfo(user.copyUserState().state.revision?.toIntOrNull() ?: 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverAdapter<UserInfo>() {
                override fun onNext(result: UserInfo) {
                    super.onNext(result)
                    // Stays HOME_FEED unless the server's personal settings name another tab.
                    var defaultTab = "HOME_FEED"
                    // A null result.get() falls back to the two default tabs, as onError does.
                    if (result.get() != null) {
                        if (result.get()?.personal != null) {
                            result.get()?.personal?.tab_news?.let {
                                defaultTab = it
                            }
                            // Recorded before the ad tab is inserted, so the shared manager holds
                            // the server's selection even when the setup path falls back.
                            HomeTabLayoutManager.selectedTabId = result.get()?.personal?.tab_news
                            var feeds = result.get()?.personal?.tab_news_feed
                            val adRepository = AdRepository
                            if (adRepository.getTabAd() != null) {
                                // The tab ad is inserted as the third tab
                                if (!adRepository.getTabAd()?.section_id.isNullOrBlank()) {
                                    // Inserted at index 2, or at the end when the server list
                                    // holds fewer than two entries. A blank section_id skips the
                                    // insert entirely.
                                    val tabFeedList = feeds as MutableList<TabNewsFeed>?
                                    tabFeedList?.add(minOf(2, tabFeedList.size), TabNewsFeed(adRepository.getTabAd()?.section_id,
                                        adRepository.getTabAd()?.advertiser,
                                        adRepository.getTabAd()?.advertiser ?: "",
                                        adRepository.getTabAd()?.ad_slot, "", "", 0L, true, true))
                                }
                            }
                            // The strips that the pages draw from tabFeeds hold only the tabs
                            // that get a page, as the home's own strip does.
                            HomeTabLayoutManager.tabFeeds = feeds?.filter { hasPage(it) }
                            if (isNotNullOrEmpty(feeds)) {
                                // feeds is non-null here because isNotNullOrEmpty returned true;
                                // the two built-in tabs are added in front of the handled ones.
                                setupFeedTabs(feeds!!, defaultTab)
                            } else {
                                // Reached when the personal settings carry an empty or null feed
                                // list.
                                setupDefaultTabs(defaultTab)
                            }
                        } else {
                            setupDefaultTabs(defaultTab)
                        }
                    } else {
                        setupDefaultTabs(defaultTab)
                    }
                }

                // Any failure in the request builds the two built-in tabs with the recommended tab
                // selected; exceptions thrown while doing so are printed rather than rethrown.
                override fun onError(e: Throwable) {
                    try {
                        super.onError(e)
                        setupDefaultTabs("HOME_FEED")
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            })

        // Added once per loadHomeTabs call, before the request answers, so it already reacts while
        // tabs are still missing.
        homeViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                homeTabLayout.selectTabAt(position)
                // Keeps the tab strip and the shared manager in step with swipes; for example,
                // swiping to position 3 selects tab 3 and stores 3.
                HomeTabLayoutManager.selectedTabIndex = position
                // Position 1 is always the built-in recommended tab, so leaving it, or starting on
                // any other page, marks the home as loaded.
                if (position != 1) {
                    HomeTabLayoutManager.isLoaded = true
                }
                if (isNotNullOrEmpty(titles)) {
                    // Relies on titles being filled in pager order; on the feed path the first two
                    // entries are the built-in tabs.
                    UsageEventUtils.logTopTabEnter(titles[position])
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // When the pager settles, the home strip and icons go transparent and the current
                // child shows its own tab bar; during a drag or settle the reverse happens.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    this@HomeFragment.getSectionFragment()?.notifyPagesPosition(currentPagerItem)
                    this@HomeFragment.getFollowFragment()?.showTabBar()
                    this@HomeFragment.getVideoFeedFragment()?.showTabBar()
                    homeTabLayout.setAlpha(0f)
                    iv_select_tab.setAlpha(0f)
                    iv_search.alpha = 0f
                    (activity as? MainActivity)?.updateHomeTab()
                } else {
                    this@HomeFragment.getSectionFragment()?.refreshAllPages()
                    this@HomeFragment.getFollowFragment()?.hideTabBar()
                    this@HomeFragment.getVideoFeedFragment()?.hideTabBar()
                    homeTabLayout.setAlpha(1f)
                    iv_select_tab.setAlpha(1f)
                    iv_search.alpha = 1f
                    // While scrolling, both icons get the same tint so they read against any page.
                    iv_select_tab.setColorFilter(resources.getColor(R.color.color_4D444444))
                    iv_search.setColorFilter(resources.getColor(R.color.color_4D444444))
                    homeTabLayout.setVisibility(View.VISIBLE)
                    iv_select_tab.visibility = View.VISIBLE
                    iv_search.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Builds the fallback home with just the follow feed and the cover-stories feed.
     */
    fun setupDefaultTabs(defaultTab: String) {
        addDefaultTabs()
        pagerAdapter = object : FLFragmentPagerAdapter(childFragmentManager) {
            // Fixed at two pages, matching the two tabs that addDefaultTabs adds.
            override fun getCount(): Int {
                return 2
            }

            // Pages are created on demand by the adapter rather than kept in the fragments list.
            override fun getItem(position: Int): Fragment {
                val fragment: FlipboardPageFragment
                if (position == 0) {
                    fragment = FollowFragment.newInstance(FlipboardManager.instance.user.uid)
                } else {
                    val section = FlipboardManager.instance.user.coverStoriesSection
                    fragment = SectionFragment.newInstance(
                        section.sectionId,
                        false,
                        false,
                        if (section.pinnedItemId != null) 1 else -1,
                        "homefeed",
                        null,
                        false,
                        false,
                        false)
                }
                return fragment
            }
        }

        // Each listener captures its own index, so a tap on tab 1 selects it and scrolls the pager
        // to position 1 with animation.
        for (index in 0 until homeTabLayout.tabCount) {
            homeTabLayout.getTabAt(index)!!.view.setOnClickListener {
                homeTabLayout.selectTabAt(index)
                homeViewPager.setCurrentItem(index, true)
            }
        }

        homeViewPager.adapter = pagerAdapter
        // SUBSCRIBE is tab 0, the pager's starting page, so only the strip needs selecting; any
        // other tag moves the pager to that tag's index, or to 0 when no tab carries it.
        if (defaultTab == "SUBSCRIBE") {
            homeTabLayout.selectTabAt(0)
        } else {
            homeTabLayout.selectTabByTag(defaultTab)
            homeViewPager.setCurrentItem(homeTabLayout.indexOfTag(defaultTab) ?: 0, true)
        }
        attachSectionListeners()
    }

    /**
     * Builds the built-in tabs followed by one tab per accepted feed, filling fragments and titles
     * in the same order as the strip. For feeds [UPDATE_FEED a, LINK b, HASHTAG_FEED
     * VIDEO_STATUSES c] the strip becomes SUBSCRIBE, HOME_FEED, a, c and the pages follow, cover
     * stories, section a and a video feed for c.
     */
    fun setupFeedTabs(feeds: List<TabNewsFeed>, defaultTab: String) {
        addDefaultTabs()

        val followFragment = FollowFragment.newInstance(FlipboardManager.instance.user.uid)
        fragments.add(followFragment)

        val section = FlipboardManager.instance.user.coverStoriesSection
        val fragment = SectionFragment.newInstance(
            section.sectionId,
            false,
            false,
            if (section.pinnedItemId != null) 1 else -1,
            "homefeed",
            null,
            false,
            false,
            false)

        fragments.add(fragment)

        // A tab, its title and its fragment are added only for UPDATE_FEED, home_tab, or the
        // VIDEO_STATUSES hashtag feed. Any other type is skipped, so tab indices and pager
        // positions stay aligned.
        for (tab in feeds) {
            if (!hasPage(tab)) {
                continue
            }
            // The tab's tag is the feed name, which lets selectTabByTag and indexOfTag find the
            // server's default tab later.
            homeTabLayout.addTab(homeTabLayout.newTab().setText(tab.title).setTag(tab.name))

            if (tab.type == "UPDATE_FEED" || tab.type == "home_tab") {
                // A new dynamic section is used only when the user has no section matching this id
                // by auth prefix; either way it is registered with the user as ephemeral.
                var section = Section(tab.id, tab.title, "flipboard", null, false)
                section.isDynamicSection = true
                val existing = FlipboardManager.instance.user.findSectionWithAuthPrefix(tab.id)
                if (existing != null) {
                    section = existing
                }
                FlipboardManager.instance.user.addEphemeralSection(section)
                fragments.add(SectionFragment
                    .newInstance(tab.id,
                        false,
                        false,
                        -1,
                        "dyn_" + tab.title,
                        null,
                        true,
                        true,
                        tab.type == "home_tab"))
            } else if (tab.type == "HASHTAG_FEED" && tab.id == "VIDEO_STATUSES") {
                val fragment = VideoFeedFragment.newInstance(tab.title)
                fragments.add(fragment)
            }
            titles.add(tab.title)
        }

        for (index in 0 until homeTabLayout.tabCount) {
            homeTabLayout.getTabAt(index)!!.view.setOnClickListener {
                homeTabLayout.selectTabAt(index)
                homeViewPager.setCurrentItem(index, true)
            }
        }

        // This adapter serves the prebuilt fragments list, so its page count follows the number of
        // accepted feeds plus two.
        pagerAdapter = object : FLFragmentPagerAdapter(childFragmentManager) {
            override fun getCount(): Int {
                return this@HomeFragment.fragments.size
            }

            override fun getItem(position: Int): Fragment {
                return this@HomeFragment.fragments[position]
            }
        }

        homeViewPager.adapter = pagerAdapter
        if (defaultTab == "SUBSCRIBE") {
            homeTabLayout.selectTabAt(0)
        } else {
            homeTabLayout.selectTabByTag(defaultTab)
            homeViewPager.setCurrentItem(homeTabLayout.indexOfTag(defaultTab) ?: 0, true)
        }

        // Runs after the fragments list is complete, so every SectionFragment page reports page
        // flips to this fragment.
        attachSectionListeners()
    }

    /**
     * The single rule for which feeds get a page; both loadHomeTabs' filter and setupFeedTabs'
     * loop use it, keeping the shared feeds and the strip in agreement.
     */
    private fun hasPage(tab: TabNewsFeed) = tab.type == "UPDATE_FEED" || tab.type == "home_tab" ||
        (tab.type == "HASHTAG_FEED" && tab.id == "VIDEO_STATUSES")

    /**
     * Both setup paths call this; it clears earlier fragments and titles before adding the two
     * built-in tabs and titles.
     */
    fun addDefaultTabs() {
        fragments.clear()
        titles.clear()
        // The follow tab is kept in subscribeTab as well as added to the strip.
        this.subscribeTab = homeTabLayout.newTab()
        if (this.subscribeTab != null) {
            homeTabLayout.addTab(this.subscribeTab!!.setText("关注").setTag("SUBSCRIBE"))
        }
        homeTabLayout.addTab(homeTabLayout.newTab().setText("推荐").setTag("HOME_FEED"))
        titles.add("关注")
        titles.add("推荐")
    }

    /**
     * Registers this fragment as the flip listener of each SectionFragment in the fragments list,
     * which routes their page changes to onPageChanged.
     */
    fun attachSectionListeners() {
        for (fragment in fragments) {
            if (fragment is SectionFragment) {
                fragment.setFlipPageListener(this)
            }
        }
    }

    /**
     * Shows the tab manager in the activity's bottom sheet; the host context must be a
     * FlipboardActivity or the cast throws.
     */
    fun showHomeTabManagerView() {
        val activity = context as FlipboardActivity
        var handle = HomeTabManagerView(activity)
        // The manager hands back the edited tab list and whether anything changed; only a
        // confirmed change is sent to the server.
        handle.dismissAction = { tabDatas, changeTab ->
            if (changeTab) {
                FLAlertDialog.Builder(activity)
                    .setMessage("是否保存变更数据?")
                    .setPositiveButtonRes(R.string.ok_button) { _, _ ->
                        updateHomefeedTabs(tabDatas)
                        activity.bottomSheetLayout.dismissSheet()
                    }
                    .setNegativeButtonRes(R.string.cancel_button) { _, _ ->
                        activity.bottomSheetLayout.dismissSheet()
                    }
                    .show()
            } else {
                activity.bottomSheetLayout.dismissSheet()
            }
        }
        activity.bottomSheetLayout?.apply {
            this.addOnSheetDismissedListener(object : OnSheetDismissedListener {
                override fun onDismissed(layout: BottomSheetLayout) {
                    // A dismissal without a save puts the manager's tabs back as they were, and
                    // the change flag is cleared for the next opening.
                    if (!handle.isSaved()) {
                        handle.restoreTabs()
                    }
                    handle.changeTab = false
                }
            })
        }
        // The sheet neither handles touch nor dismisses on a downward scroll, so it closes only
        // through the manager's own dismiss path.
        activity.bottomSheetLayout?.setDoNotHandleTouchEvent(true)
        activity.bottomSheetLayout?.setAllowScrollDownToDismiss(false)
        activity.bottomSheetLayout?.showWithSheetView(handle,
            null,
            object : BottomSheetLayoutEventHandler {
                // Every key event is reported as handled, and no touch event is.
                override fun handleKeyEvent(event: KeyEvent): Boolean {
                    return true
                }

                override fun handleTouchEvent(event: MotionEvent): Boolean {
                    return false
                }
            },
            true)
    }

    /**
     * Shows a one-page guide highlighting v; nothing happens when v is null or the fragment is not
     * attached to an activity.
     */
    fun showManageTabGuideView(v: View?) {
        if (v == null) return

        activity?.let { hostActivity ->
            var guideController: Controller? = null
            // guideController is assigned only after show returns, so the click handler reads it
            // at tap time rather than capturing a null.
            val options = HighlightOptions.Builder()
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        showHomeTabManagerView()
                        guideController?.remove()
                    }
                })
                .setRelativeGuide(RelativeGuide(R.layout.layout_manage_tab_guide, Gravity.START,
                    activity?.dpToPx(20f) ?: 50))
                .build()
            // The guide is keyed by "home_manage_tab_guide"; tapping the highlighted area opens
            // the tab manager and then removes the guide.
            guideController =
                NewbieGuide.with(activity).setLabel("home_manage_tab_guide")
                    .addGuidePage(
                        GuidePage.newInstance().addHighLightWithOptions(v,
                            HighLight.Shape.RECTANGLE,
                            1,
                            hostActivity.dpToPx(-3f),
                            options))
                    .show()
        }
    }

    /**
     * When cover data finishes loading the strip and icons go transparent, and the guide is shown
     * only inside MainActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun coverDataLoadComplete(event: CoverDataLoadCompleteEvent) {
        homeTabLayout.setAlpha(0f)
        iv_select_tab.setAlpha(0f)
        iv_search.alpha = 0f
        if (iv_select_tab != null) {
            if (activity is MainActivity) {
                showManageTabGuideView(iv_select_tab)
            }
        }
    }


    /**
     * Sends the edited tabs to the server and reloads the host activity only when the response
     * reports success; errors are printed.
     */
    fun updateHomefeedTabs(tabDatas: List<TabNewsFeed>) {
        FlapClient.updateCustomizedHomefeedTabs(UpdateCustomizedTabsSetting(tabDatas)).subscribe(
            {
                if (it.success) {
                    (activity as FlipboardActivity).reload()
                }
            }, {
                it.printStackTrace()
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters in onDestroy; onViewCreated registers only when not already registered, so
        // a recreated view keeps the single registration.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Registers for events, starts tab loading and wires the two icons; this runs on every view
     * creation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        loadHomeTabs()
        iv_select_tab.setOnClickListener {
            showHomeTabManagerView()
        }
        iv_search.setOnClickListener {
            ActivityUtil.openSearch(requireActivity(), null)
        }

    }

    /**
     * Called by the SectionFragment pages through the flip listener, so the activity's home tab
     * indicator follows page flips.
     */
    override fun onPageChanged(position: Int) {
        (activity as? MainActivity)?.updateHomeTab()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_fragment_layout, null)
    }

    /**
     * Read by the scroll listener to tell the current SectionFragment which pager position it is
     * on.
     */
    val currentPagerItem: Int
        get() = homeViewPager.currentItem

    /**
     * Each getter asks the adapter for the fragment at the current pager position and returns null
     * when no adapter exists or the page is another type.
     */
    fun getFollowFragment(): FollowFragment? {
        return this.pagerAdapter?.getFragment(homeViewPager.currentItem) as? FollowFragment
    }

    fun getSectionFragment(): SectionFragment? {
        return this.pagerAdapter?.getFragment(homeViewPager.currentItem) as? SectionFragment
    }

    fun getVideoFeedFragment(): VideoFeedFragment? {
        return this.pagerAdapter?.getFragment(homeViewPager.currentItem) as? VideoFeedFragment
    }

    /**
     * Lets other screens turn swiping between home tabs on or off; the value is applied as
     * received.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun canScrollHomeViewPager(event: CanScrollHomeViewPagerEvent) {
        homeViewPager.setScrollable(event.canScroll)
    }
}
