/*
 * Hosts a two-tab search screen: a ViewPager holds a SearchFragment seeded with the intent's query
 * text and circle flag, then a SearchCategoryFragment seeded with its category, and a
 * SlidingTabLayout shows the tab titles. onCreate reads the extras before setupViewPager because
 * the fragments are built from them.
 */
package flipboard.gui.discovery

import android.os.Bundle
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bytedance.applog.tracker.Tracker
import com.flyco.tablayout.SlidingTabLayout

import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.category.SearchCategoryFragment
import flipboard.gui.discovery.search.SearchFragment
import flipboard.toolbox.AndroidUtil

class SearchWithMediaActivity : FlipboardActivity() {

    /**
     * Assigned only in setupViewPager, so reading it before onCreate reaches that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pagerAdapter: FragmentPagerAdapter

    private var searchInCircle = false

    /**
     * Pages by position; keep it the same length and order as tabTitles, because getCount uses
     * this list while getPageTitle indexes tabTitles, so an extra page without a title throws
     * IndexOutOfBoundsException.
     */
    private val fragments = ArrayList<Fragment>()
    private val tabTitles = arrayListOf("综合", "媒体")

    private var searchText = ""
    private var category: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_search_with_media)
        // Missing extras fall back to an empty query, false and an empty category rather than
        // null.
        searchText = intent.getStringExtra("key_search_intent_text") ?: ""
        searchInCircle = intent.getBooleanExtra("key_search_circle", false)
        category = intent.getStringExtra("extra_category") ?: ""

        findViewById<FrameLayout>(R.id.backButton).setOnClickListener {
            Tracker.onClick(it)
            finish()
        }

        setSwipeBackEnabled(false)

        setupViewPager()
    }

    private fun setupViewPager() {
        val mediaFragment = SearchFragment.newInstance(searchText, searchInCircle)
        val otherCategoriesFragment = SearchCategoryFragment.newInstance(category)
        fragments.add(mediaFragment)
        fragments.add(otherCategoriesFragment)

        pagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int {
                return fragments.size
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return tabTitles[position]
            }
        }
        findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
        findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(findViewById(R.id.viewPager))
        findViewById<ViewPager>(R.id.viewPager)?.addOnPageChangeListener(pageChangeListener)
        findViewById<ViewPager>(R.id.viewPager)?.currentItem = 0
    }

    /**
     * Initialized when the activity object is constructed, so it already exists when onCreate
     * calls setupViewPager even though it is declared below; only onPageSelected acts, hiding the
     * soft keyboard each time another tab is selected.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {}

        override fun onPageSelected(position: Int) {
            AndroidUtil.hideSoftKeyboard(this@SearchWithMediaActivity)
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    override fun getActivityName(): String {
        return "SearchWithMediaActivity"
    }
}
