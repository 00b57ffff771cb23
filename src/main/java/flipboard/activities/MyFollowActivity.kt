/*
 * Shows what the current user follows in three swipeable tabs, each tab header carrying a count in
 * parentheses. onCreate builds the pager, its three fragments and the custom tab headers first,
 * then starts three independent network loads. Each load callback writes its count into the header
 * view that createTabView stored and hands its data to the fragment at a fixed index of
 * fragmentList. The fragment order, the tab order and the casts in the load methods must therefore
 * stay in step. Tab title and count colours switch between black and light grey as the selection
 * changes.
 */
package flipboard.activities

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bytedance.applog.tracker.Tracker
import com.google.android.material.tabs.TabLayout

import flipboard.app.ActivityLifecycleMonitor
import flipboard.app.DeepLinkRouter
import flipboard.app.R
import flipboard.gui.allcircle.CircleFollowedFragment
import flipboard.gui.followings.FollowMediaFragment
import flipboard.model.ListAllCategoryHashtagsResponse
import flipboard.model.ProfileSectionCategory
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.util.isNotNullOrEmpty
import flipboard.widget.IndicatorDrawable

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class MyFollowActivity : FlipboardActivity() {
    private lateinit var pagerAdapter: FragmentPagerAdapter

    /**
     * Filled in by createTabView for tabs 0, 1 and 2; the load callbacks use safe calls, so a
     * count only appears once its header exists.
     */
    private var mediaCountView: TextView? = null
    private var userCountView: TextView? = null
    private var hashtagCountView: TextView? = null
    /**
     * Holds the media, user and hashtag fragments at indexes 0, 1 and 2; the load methods cast by
     * these indexes, so reordering breaks them.
     */
    private val fragmentList = ArrayList<Fragment>()
    /**
     * Titles for the same three positions, read by both getPageTitle and createTabView.
     */
    private val tabTitles = arrayListOf("媒体", "用户", "小馆")
    // Only handles back itself when this is the last activity left
    private val backPressedListener = object : OnBackPressedListener {
        override fun onBackPressed(): Boolean {
            return if (ActivityLifecycleMonitor.instance.activityCount == 1) {
                goHome()
                true
            } else {
                false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addOnBackPressedListener(backPressedListener)
        setSwipeBackEnabled(false)
        setContentView(flipboard.cn.R.layout.activity_my_follow)
        // Must run before the loads below, which read fragmentList and the count views created
        // here.
        setupViewPager()
        findViewById<FrameLayout>(R.id.i).setOnClickListener { view ->
            Tracker.onClick(view)
            finish()
        }
        // Opens the router's search URI, passing "follow_list" as the second argument.
        findViewById<ImageView>(R.id.S1).setOnClickListener { view ->
            Tracker.onClick(view)
            DeepLinkRouter.instance.handleOpenHost(DeepLinkRouter.instance.searchUri, "follow_list", null)
        }
        // C2 stays visible until the hashtag request completes, when loadHashtags hides it.
        findViewById<View>(R.id.C2)?.visibility = View.VISIBLE
        loadFollowMedia()
        loadFollowUsers()
        loadHashtags(true)
    }

    /**
     * Counts every publisher and topic across the returned categories for the first header, then
     * passes only the categories with a subscription to the media fragment. With no categories the
     * count is hidden and the fragment is left untouched.
     */
    private fun loadFollowMedia() {
        FlapClient.getProfileSections()
                .subscribe({ result ->
                    if (isNotNullOrEmpty(result.categories)) {
                        var count: Int? = 0
                        result.categories?.let { list ->
                            list.forEach { category ->
                                if (isNotNullOrEmpty(category.publishers)) {
                                    count = if (count != null) {
                                        count!! + category.publishers?.size!!
                                    } else {
                                        null
                                    }
                                }
                                if (isNotNullOrEmpty(category.topics)) {
                                    count = if (count != null) {
                                        count!! + category.topics?.size!!
                                    } else {
                                        null
                                    }
                                }
                            }
                        }
                        // count starts at 0 and only grows, so it is non-null here. Example: one
                        // category with 3 publishers and 2 topics plus one with 1 publisher gives
                        // 6, shown as "(6)".
                        if (count!! > 0) {
                            mediaCountView?.visibility = View.VISIBLE
                            mediaCountView?.text = "(" + count + ")"
                        } else {
                            mediaCountView?.text = "(0)"
                        }
                        val f0 = fragmentList[0] as FollowMediaFragment
                        val sectionCategories = if (result.categories != null) {
                            val sections = ArrayList<ProfileSectionCategory>()
                            result.categories?.forEach { category ->
                                if (category.hasSubscription()) {
                                    sections.add(category)
                                }
                            }
                            sections
                        } else {
                            null
                        }
                        f0.showSections(sectionCategories)
                    } else {
                        mediaCountView?.visibility = View.GONE
                    }
                }) { throwable -> throwable.printStackTrace() }
    }

    /**
     * Shows the number of followed users in the second header and hands the items and the
     * response's pageKey to the user fragment; a response without success changes nothing.
     */
    private fun loadFollowUsers() {
        FlapClient.getFollowedList(FlipboardManager.instance.user.uid, "").subscribe(Action1 { response ->
            if (response.success) {
                if (isNotNullOrEmpty(response.items)) {
                    userCountView?.visibility = View.VISIBLE
                    userCountView?.text = "(" + response.items!!.size + ")"
                } else {
                    userCountView?.text = "(0)"
                }
                val sc = fragmentList[1] as FollowedUserFragment
                sc.showUsers(response.items, response?.pageKey ?: "")
            }
        }, Action1<Throwable> { it.printStackTrace() })
    }

    /**
     * fromColumn is passed unchanged to the fragment's updateList; onCreate calls this with true.
     */
    fun loadHashtags(fromColumn: Boolean) {
        // setHashtags runs in map after observeOn(io), keeping that work off the main thread; the
        // second observeOn moves the view updates back to the main thread.
        FlapClient.listAllCategoryHashtags().observeOn(Schedulers.io()).map(Func1<ListAllCategoryHashtagsResponse, ListAllCategoryHashtagsResponse> { response ->
            if (response.success) {
                response.setHashtags()
            }

            response
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(Action1<ListAllCategoryHashtagsResponse> { response ->
            if (response.success) {
                // The header shows the size of isFollowedHashtags, for example 4 followed hashtags
                // give "(4)", and an empty list gives "(0)".
                if (response.isFollowedHashtags.size > 0) {
                    hashtagCountView?.visibility = View.VISIBLE
                    hashtagCountView?.text = "(" + response.isFollowedHashtags.size + ")"
                } else {
                    hashtagCountView?.text = "(0)"
                }
                val sc = fragmentList[2] as CircleFollowedFragment
                sc.updateList(fromColumn, response.isFollowedHashtags)
            }
        }, Action1<Throwable> { it.printStackTrace() }, Action0 {
            val sc = fragmentList[2] as CircleFollowedFragment
            sc.stopRefreshing()
            findViewById<View>(R.id.C2)?.visibility = View.GONE
        })
    }

    /**
     * Builds the custom header for tab i and records its number view in the matching count field:
     * 0 media, 1 users, any other index hashtags. Only tab 0 starts in black, matching the initial
     * selection at position 0; the others keep the layout's colours until the selection listener
     * recolours them.
     */
    private fun createTabView(i: Int): View {
        val tabView = LayoutInflater.from(this).inflate(flipboard.cn.R.layout.my_follow_item_tab, null)
        val tabTitle = tabView.findViewById<TextView>(flipboard.cn.R.id.tv_title)
        val tabNum = tabView.findViewById<TextView>(flipboard.cn.R.id.tv_num)
        if (i == 0) {
            tabTitle.setTextColor(Color.BLACK)
            mediaCountView = tabNum
            tabNum.setTextColor(Color.BLACK)
        } else {
            when (i) {
                1 -> userCountView = tabNum
                else -> hashtagCountView = tabNum
            }
        }
        tabTitle.text = tabTitles[i]
        return tabView
    }

    private fun setupViewPager() {
        val frg1 = FollowMediaFragment()
        val frg2 = FollowedUserFragment()
        val frg3 = CircleFollowedFragment()
        fragmentList.add(frg1)
        fragmentList.add(frg2)
        fragmentList.add(frg3)
        // Serves pages straight from fragmentList, so the pager shows exactly the three fragments
        // added above, in that order.
        pagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getCount(): Int {
                return fragmentList.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return tabTitles[position]
            }
        }
        findViewById<ViewPager>(R.id.x8)?.adapter = pagerAdapter
        // A limit of 3 covers every other page, so no page's view is torn down while swiping and
        // the load callbacks can update any fragment.
        findViewById<ViewPager>(R.id.x8)?.setOffscreenPageLimit(3)
        // setupWithViewPager builds one tab per adapter page titled by getPageTitle, so the custom
        // headers below can only be attached after it; tabCount is 3 here.
        findViewById<TabLayout>(R.id.k5)?.setupWithViewPager(findViewById(R.id.x8))
        findViewById<TabLayout>(R.id.k5)?.setSelectedTabIndicator(IndicatorDrawable(48))
        val tabCount = findViewById<TabLayout>(R.id.k5).tabCount
        for (i in 0 until tabCount) {
            findViewById<TabLayout>(R.id.k5).getTabAt(i)!!.customView = createTabView(i)
        }
        findViewById<TabLayout>(R.id.k5).addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            // Unselected headers turn light grey, title and count together, while onTabSelected
            // turns the new selection black.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                val tabTitle = tab.customView?.findViewById<TextView>(flipboard.cn.R.id.tv_title)
                val tabNum = tab.customView?.findViewById<TextView>(flipboard.cn.R.id.tv_num)
                tabTitle?.setTextColor(Color.LTGRAY)
                tabNum?.setTextColor(Color.LTGRAY)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                val tabTitle = tab.customView?.findViewById<TextView>(flipboard.cn.R.id.tv_title)
                val tabNum = tab.customView?.findViewById<TextView>(flipboard.cn.R.id.tv_num)
                tabTitle?.setTextColor(Color.BLACK)
                tabNum?.setTextColor(Color.BLACK)
            }
        })
        // Position 0 matches the black colouring createTabView gives the first header.
        findViewById<ViewPager>(R.id.x8)?.currentItem = 0
    }

    override fun getActivityName(): String {
        return "MyFollowActivity"
    }

    companion object

}
