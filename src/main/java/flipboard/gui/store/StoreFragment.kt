/*
 * Hosts a store screen with a ViewPager of StoreListFragment pages under a SlidingTabLayout, plus
 * up to three icon shortcuts at the top right. When the view is created, loadUserInfo fetches the
 * user's info on an IO thread. Back on the main thread, it builds tabs from the member's tab list,
 * or falls back to two default BOOK and PRODUCT pages. The fragments and titleList lists feed the
 * pager adapters and the title tracking, and onDestroyView clears them along with the
 * subscription. Selecting a page or becoming visible logs the page title and enlarges the selected
 * tab's text.
 */
package flipboard.gui.store

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SlidingTabLayout

import flipboard.activities.FlipboardPageFragment
import flipboard.app.DeepLinkRouter
import flipboard.app.R.id
import flipboard.app.UserInfoManager
import flipboard.cn.R
import flipboard.model.StoreRightItem
import flipboard.model.StoreTab
import flipboard.model.UserInfo
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.Load
import flipboard.util.UsageEventUtils
import flipboard.util.notEmpty

import com.bytedance.applog.tracker.Tracker

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class StoreFragment : FlipboardPageFragment() {
    private var pagerAdapter: FragmentPagerAdapter? = null
    /**
     * Index of the selected page, set in onPageSelected and reused by setUserVisibleHint; starts
     * at 0.
     */
    private var currentPage = 0
    /**
     * Pages read by the adapters' getItem and getCount; the init methods append to it, and only
     * onDestroyView empties it.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * Titles for the two fallback pages; trackPageTitle uses them whenever titleList is empty.
     */
    private val defaultTitles = arrayListOf("书客", "简货")
    /**
     * Titles of server-supplied tabs, kept at the same indexes as their pages in fragments; an
     * empty list means the default tabs are in use.
     */
    private val titleList = ArrayList<String>()
    /**
     * Kept so onDestroyView can cancel a user info request that is still running.
     */
    private var userInfoSubscription: Subscription? = null

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        // Keeping currentPage in step lets setUserVisibleHint repeat the tracking and styling for
        // the same page later.
        override fun onPageSelected(position: Int) {
            currentPage = position  // 更新当前页索引
            trackPageTitle(position)
            updateTabTextSize(position)
        }
    }


    /**
     * Requests user info keyed by the revision of a copy of the current user state; the request
     * runs on Schedulers.io() and results arrive on the main thread, because the handlers touch
     * views.
     */
    private fun loadUserInfo() {
        val u = FlipboardManager.instance.user
        val id = u.copyUserState().state.getRevision()
        userInfoSubscription = FlapClient.getNetwork()
            .userInfo(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverAdapter<UserInfo>() {
                override fun onNext(userInfo: UserInfo) {
                    super.onNext(userInfo)
                    // If get() yields null, the method returns before building any tabs, not even
                    // the defaults.
                    val u = userInfo.get() ?: return
                    // With a member present, the right-top icons are loaded first; a non-empty tab
                    // list then builds server tabs and returns early, skipping the defaults.
                    u.member?.let {
                        loadRightTopItems(it.right_items)
                        it.tab.let {
                            if (notEmpty(it)) {
                                initTabs(it!!)
                                return
                            }
                        }
                    }
                    // Reached when the member is null or its tab list is empty.
                    initDefaultTabs()
                }

                // A failed request still shows the two default pages; any exception thrown while
                // handling the failure is only printed.
                override fun onError(e: Throwable) {
                    try {
                        super.onError(e)
                        initDefaultTabs()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * Builds BOOK and PRODUCT pages with empty filters and binds them, passing defaultTitles to
     * the tab layout explicitly; views are looked up through view, so nothing is bound if the view
     * is gone.
     */
    fun initDefaultTabs() {
        val shuKeFragment = StoreListFragment.newInstance("", "BOOK", "书客", ArrayList())
        val shunHuoFragment = StoreListFragment.newInstance("", "PRODUCT", "简货", ArrayList())
        fragments.add(shuKeFragment)
        fragments.add(shunHuoFragment)
        // getPageTitle indexes defaultTitles by position, so positions must stay below the two
        // default titles.
        pagerAdapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return defaultTitles[position]
            }

        }

        // 绑定适配器到 ViewPager
        view?.findViewById<ViewPager>(R.id.vp_store)?.adapter = pagerAdapter
        // 绑定 ViewPager 到 SlidingTabLayout
        view?.findViewById<SlidingTabLayout>(R.id.tabLayout)
            ?.setViewPager(view?.findViewById(R.id.vp_store), defaultTitles.toTypedArray())
    }

    /**
     * Creates one StoreListFragment per tab from its id, name and filters, using an empty list
     * when the filters are empty, and records the name in titleList at the same index as the page.
     */
    fun initTabs(tabs: List<StoreTab>) {
        tabs.forEach { tab ->
            val fragment =
                StoreListFragment.newInstance(
                    "",
                    tab.id,
                    tab.name,
                    if (notEmpty(tab.filters)) tab.filters else ArrayList())
            fragments.add(fragment)
            titleList.add(tab.name.toString())
            // 创建 FragmentPagerAdapter
            pagerAdapter = object : FragmentPagerAdapter(childFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    return fragments[position]
                }

                override fun getCount(): Int {
                    return fragments.size
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return titleList[position]
                }

            }

            // 绑定适配器到 ViewPager
            view?.findViewById<ViewPager>(R.id.vp_store)?.adapter = pagerAdapter

            val tabLayout =
                view?.findViewById<SlidingTabLayout>(R.id.tabLayout)

            // 绑定 ViewPager 到 SlidingTabLayout
            tabLayout?.setViewPager(view?.findViewById(R.id.vp_store))

        }
    }

    /**
     * Shows up to three shortcuts: entries 0, 1 and 2 load their icon URLs into iv_item1, iv_item2
     * and iv_item3 and open their actionURL on click. For example, a two-item list shows the first
     * two icons and leaves iv_item3 untouched. An empty list hides the whole lyt_right_top_items
     * row. It calls requireView, so it must run while the view exists.
     */
    private fun loadRightTopItems(list: List<StoreRightItem>) {
        if (notEmpty(list)) {
            requireView().findViewById<ImageView>(R.id.iv_item1).setVisibility(View.VISIBLE)
            Load.with(activity).load(list[0].icon.url)
                .into(requireView().findViewById<ImageView>(R.id.iv_item1))

            requireView().findViewById<ImageView>(R.id.iv_item1).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    Tracker.onClick(v)
                    DeepLinkRouter.openActionURL(list[0].actionURL)
                }
            })

            if (list.size > 1) {
                requireView().findViewById<ImageView>(R.id.iv_item2).setVisibility(View.VISIBLE)
                Load.with(activity).load(list[1].icon.url)
                    .into(requireView().findViewById<ImageView>(R.id.iv_item2))

                requireView().findViewById<ImageView>(R.id.iv_item2).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        Tracker.onClick(v)
                        DeepLinkRouter.openActionURL(list[1].actionURL)
                    }
                })
            }

            if (list.size > 2) {
                requireView().findViewById<ImageView>(R.id.iv_item3).setVisibility(View.VISIBLE)
                Load.with(activity).load(list[2].icon.url)
                    .into(requireView().findViewById<ImageView>(R.id.iv_item3))

                requireView().findViewById<ImageView>(R.id.iv_item3).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        Tracker.onClick(v)
                        DeepLinkRouter.openActionURL(list[2].actionURL)
                    }
                })
            }

        } else {
            requireView().findViewById<LinearLayout>(R.id.lyt_right_top_items).setVisibility(View.GONE)
        }
    }

    /**
     * Logs a store feed entry with the server title when titleList has entries, otherwise with the
     * default title at the same position.
     */
    private fun trackPageTitle(position: Int) {
        if (notEmpty(titleList)) {
            UsageEventUtils.logStoreFeedEnter(titleList[position])
        } else {
            UsageEventUtils.logStoreFeedEnter(defaultTitles[position])
        }
    }

    /**
     * Sets the selected tab's title to 16sp and every other tab's title to 14sp; with two tabs and
     * position 1, tab 0 gets 14sp and tab 1 gets 16sp.
     */
    private fun updateTabTextSize(position: Int) {
        val tabLayout = requireView().findViewById<SlidingTabLayout>(R.id.tabLayout)
        val count = tabLayout.tabCount
        for (i in 0 until count) {
            val tabTextView = requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).getTitleView(i)
            if (i == position) {
                tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f) // 设置选中页面的文字大小
            } else {
                tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f) // 设置非选中页面的文字大小
            }
        }
    }


    /**
     * Starts the user info request while the pager still has no adapter, so the tabs are built
     * later, when the response or the error arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadUserInfo()
        this.view?.findViewById<ViewPager>(R.id.vp_store)?.setCurrentItem(0)
        this.view?.findViewById<ViewPager>(R.id.vp_store)?.addOnPageChangeListener(pageChangeListener)

    }

    /**
     * On becoming visible, it re-logs and restyles currentPage, then moves the pager to the member
     * type from UserInfoManager: BOOK selects page 0, PRODUCT selects page 1, and anything else
     * selects page 0.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            trackPageTitle(currentPage)
            updateTabTextSize(currentPage)
            // 将当前tab设置为默认显示
            val defaultTabTitle = UserInfoManager.defaultMemberType
            view?.findViewById<ViewPager>(R.id.vp_store)?.currentItem = when (defaultTabTitle) {
                "BOOK" -> 0
                "PRODUCT" -> 1
                else -> 0
            }
        }
    }

    /**
     * Inflates the layout holding vp_store, tabLayout and the right-top item views, passing null
     * as the root.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.store_fragment_layout, null)
    }

    /**
     * Cancels the pending request and empties both lists, so a recreated view does not start with
     * pages from the previous one.
     */
    override fun onDestroyView() {
        userInfoSubscription?.unsubscribe()
        userInfoSubscription = null
        fragments.clear()
        titleList.clear()
        super.onDestroyView()
    }
}
