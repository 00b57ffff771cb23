/*
 * Shows the circle list as a two-page pager, with followed circles on the first tab and all
 * categories on the second. onCreate builds the fragments and tabs in initTab before calling
 * getData, because getData's callbacks cast fragmentList entries by position. getData runs
 * listAllCategoryHashtags, calls setHashtags on the io scheduler, then on the main thread fills
 * the tab-0 count badge and hands each list to its fragment. The adapter writes each instance the
 * fragment manager returns back into fragmentList, so updates reach the fragments on screen. Back
 * press goes home when activityCount is 1.
 */
package flipboard.activities

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.bytedance.applog.tracker.Tracker
import com.google.android.material.tabs.TabLayout

import flipboard.app.ActivityLifecycleMonitor
import flipboard.cn.R
import flipboard.gui.allcircle.CircleAllCategoryFragment
import flipboard.gui.allcircle.CircleFollowedFragment
import flipboard.service.FlapClient
import flipboard.util.ActivityUtil
import flipboard.util.UsageEventUtils
import flipboard.util.isNotNullOrEmpty
import flipboard.widget.IndicatorDrawable


import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 所有圈子列表页
 */
class AllCircleActivity : FlipboardActivity() {
    /**
     * Each of these getters calls findViewById on every access, so they only resolve after
     * setContentView in onCreate.
     */
    private val MINECRAFT: android.view.View get() = findViewById(R.id.MINECRAFT)
    private val IV_SEARCH: android.view.View get() = findViewById(R.id.IV_SEARCH)
    private val LL_LOADING: android.view.View get() = findViewById(R.id.LL_LOADING)
    private val VP: androidx.viewpager.widget.ViewPager get() = findViewById(R.id.VP)
    private val tabLayout: com.google.android.material.tabs.TabLayout get() = findViewById(R.id.tabLayout)

    private var pagerAdapter: FragmentPagerAdapter? = null
    /**
     * Set by createTabView for tab 0 and stays null until initTab has run; getData writes the
     * followed count into it.
     */
    private var followedCountView: TextView? = null

    /**
     * Index order matches fragmentList: 0 is the followed list and 1 is all categories.
     * getPageTitle and createTabView both read it by position.
     */
    private val tabTitles = arrayListOf("我的关注", "全部分类")
    /**
     * getData casts index 0 to CircleFollowedFragment and index 1 to CircleAllCategoryFragment, so
     * the add order in initTab must stay.
     */
    private val fragmentList = ArrayList<Fragment>()
    /**
     * Returning true consumes the back press after goHome; false lets the activity's normal back
     * handling run.
     */
    private val backPressedListener = FlipboardActivity.OnBackPressedListener {
        if (ActivityLifecycleMonitor.activityCount == 1) {
            goHome()
            true
        } else {
            false
        }
    }

    companion object {}

    override fun getPageName(): String {
        return "AllCircleActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addBackPressedListener(backPressedListener)
        setSwipeBackEnabled(false)
        setContentView(R.layout.activity_all_circle)
        // A missing nav-from extra is logged as an empty string.
        UsageEventUtils.logCircleListEnter(intent.getStringExtra("intent_nav_from")
                ?: "")

        // Must run before getData, whose callbacks index fragmentList and use followedCountView.
        initTab()
        MINECRAFT.setOnClickListener { v ->
            Tracker.onClick(v)
            finish()
        }

        IV_SEARCH.setOnClickListener { v ->
            Tracker.onClick(v)
            ActivityUtil.openSearchWithMedia(this@AllCircleActivity, "", true)
        }
        // The loading view is hidden again when getData's request completes or fails.
        LL_LOADING?.visibility = View.VISIBLE
        getData(true)
    }

    /**
     * indicator is passed unchanged to both fragments' update methods. The request has no
     * subscribeOn; only the map step is moved to the io scheduler.
     */
    fun getData(indicator: Boolean) {
        FlapClient.listAllCategoryHashtags()
                .observeOn(Schedulers.io())
                .map { response ->
                    if (response.success) {
                        // setHashtags runs only on a successful response, off the main thread.
                        response.setHashtags()
                    }
                    response
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.success) {
                        // With 3 followed hashtags the badge shows "3". With none, the badge is
                        // hidden and the pager switches to the all-categories tab (index 1).
                        if (response.isFollowedHashtags.size > 0) {
                            followedCountView?.visibility = View.VISIBLE
                            followedCountView?.text = response.isFollowedHashtags.size.toString()
                        } else {
                            followedCountView?.visibility = View.GONE
                            VP?.currentItem = 1
                        }
                        (fragmentList[0] as CircleFollowedFragment).updateList(indicator, response.isFollowedHashtags)
                        // Categories are pushed only when non-null and non-empty, so an empty
                        // result leaves the category fragment's earlier list in place.
                        if (response.categories.isNotNullOrEmpty()) {
                            (fragmentList[1] as CircleAllCategoryFragment).updateCategories(indicator, response.categories!!)
                        }
                    }
                }, {
                    // Errors are printed; the followed count and lists keep their previous
                    // state.
                    it.printStackTrace()
                    (fragmentList[0] as CircleFollowedFragment).stopRefreshing()
                    LL_LOADING?.visibility = View.GONE
                }, {
                    (fragmentList[0] as CircleFollowedFragment).stopRefreshing()
                    // Both terminal callbacks stop the followed list's refresh and hide the
                    // loading view.
                    LL_LOADING?.visibility = View.GONE
                })
    }

    /**
     * Tab 0 starts in the selected style, with black title and badge, and its tv_num becomes the
     * badge that getData updates. Other tabs keep the layout's colors until the selection listener
     * recolors them.
     */
    fun createTabView(position: Int): View {
        val view = LayoutInflater.from(this).inflate(R.layout.activity_all_circle_item_tab, null)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = tabTitles[position]
        if (position == 0) {
            tvTitle.setTextColor(Color.BLACK)
            followedCountView = view.findViewById(R.id.tv_num)
            followedCountView?.setBackgroundColor(Color.BLACK)
        }
        return view
    }

    fun initTab() {
        val mainFragment = CircleFollowedFragment()
        val mainCategoryFragment = CircleAllCategoryFragment()
        fragmentList.add(mainFragment)
        fragmentList.add(mainCategoryFragment)
        pagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int = fragmentList.size
            override fun getItem(position: Int): Fragment = fragmentList[position]
            // The fragment manager can return a fragment it already holds rather than the one from
            // getItem. Storing it keeps getData's casts pointing at the attached fragments.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position) as Fragment
                fragmentList[position] = fragment
                return fragment
            }
            override fun getPageTitle(position: Int): CharSequence? = tabTitles[position]
        }
        VP?.adapter = pagerAdapter
        // setupWithViewPager builds the tabs from the adapter, so custom views can only be
        // assigned after this call.
        tabLayout?.setupWithViewPager(VP)
        tabLayout?.setSelectedTabIndicator(IndicatorDrawable(48))
        val tabCount = tabLayout.tabCount
        for (index in 0 until tabCount) {
            // The non-null assertion holds because every index below tabCount has a tab.
            tabLayout.getTabAt(index)!!.customView = createTabView(index)
        }
        // A selected tab's title and badge turn black, and an unselected tab's turn light gray.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val view = tab.customView
                val tvTitle = view?.findViewById<TextView>(R.id.tv_title)
                val tvNum = view?.findViewById<TextView>(R.id.tv_num)
                tvTitle?.setTextColor(Color.BLACK)
                tvNum?.setBackgroundColor(Color.BLACK)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val view = tab.customView
                val tvTitle = view?.findViewById<TextView>(R.id.tv_title)
                val tvNum = view?.findViewById<TextView>(R.id.tv_num)
                tvTitle?.setTextColor(Color.LTGRAY)
                tvNum?.setBackgroundColor(Color.LTGRAY)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        VP?.currentItem = 0
    }
}
