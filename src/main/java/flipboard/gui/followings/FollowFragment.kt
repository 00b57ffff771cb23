/*
 * Hosts three tabs of followed content in a ViewPager and keeps the custom tab bar and the pager
 * in step in both directions. onViewCreated sets the adapter, adds the three tabs in the same
 * order as the adapter's positions, and links page swipes to tab selection and tab clicks to page
 * changes. Visibility changes reported through setUserVisibleHint go to the current page's
 * fragment and, when tracking is enabled, are also counted in shared preferences.
 * onBackToTopClicked scrolls the current page only when it is a SectionFragment.
 */
package flipboard.gui.followings

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import flipboard.activities.FlipboardPageFragment
import flipboard.cn.R
import flipboard.gui.FLFragmentPagerAdapter
import flipboard.gui.category.CategoryActivity
import flipboard.gui.section.SectionFragment
import flipboard.gui.tabs.FLTabLayout
import flipboard.service.FlipboardManager
import flipboard.service.audio.updateAudioSections
import flipboard.usage.FlipboardUsageManager

class FollowFragment : FlipboardPageFragment() {

    /**
     * These lookups read the current view, so they must not be touched before onViewCreated or
     * after onDestroyView.
     */
    val tabView
        get() = requireView().findViewById<FLTabLayout>(R.id.tab_layout)!!

    val viewPager
        get() = requireView().findViewById<ViewPager>(R.id.view_pager)!!

    val viewAllView: View
        get() = requireView().findViewById<View>(R.id.view_all_container)!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(flipboard.cn.R.layout.follow_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The pager uses childFragmentManager, so its page fragments are children of this fragment
        // and follow its lifecycle.
        viewPager.adapter = MyAdapter(childFragmentManager)
        // Tab order must match the branches in MyAdapter.getItem: 0 is all updates, 1 is topics
        // and media, 2 is followed people.
        tabView.addTab(tabView.newTab().setText("全部更新").setCustomView(R.layout.follow_tab_view))
        tabView.addTab(tabView.newTab().setText("主题与媒体").setCustomView(R.layout.follow_tab_view))
        tabView.addTab(tabView.newTab().setText("关注的人").setCustomView(R.layout.follow_tab_view))

        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Swipes update the tab bar here, and tab clicks update the pager below.
                tabView.setSelectedTab(position)
            }
        })

        tabView.setOnCustomItemClickedListener { position ->
            tabView.setSelectedTab(position)
            // Changing the page here also fires onPageSelected above, which selects the same tab a
            // second time.
            viewPager.setCurrentItem(position, true)
        }

        viewAllView.setOnClickListener {
            // If the fragment is detached and has no context, the click does nothing.
            context?.let { context ->
                val intent = Intent(this@FollowFragment.context, CategoryActivity::class.java)
                intent.putExtra("source", "toc_plus")
                context.startActivity(intent)
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // The isResumed check keeps viewPager from being read before the view exists, because its
        // getter calls requireView, which throws when there is no view.
        if (isResumed) {
            (viewPager.adapter as? MyAdapter)?.getFragment(viewPager.currentItem)?.let { visible ->
                (visible as? FlipboardPageFragment)?.let { pageFragment ->
                    pageFragment.userVisibleHint = isVisibleToUser
                }
            }

            // The counter grows on every call made while resumed, for hiding as well as showing,
            // because isVisibleToUser is not checked.
            if (FlipboardUsageManager.getInstance().isTrackingEnabled()) {
                (viewPager.adapter as? MyAdapter)?.getFragment(viewPager.currentItem)?.let { visible ->
                    (visible as? SectionFragment)?.notifyPageVisible()
                }

                FlipboardManager.instance.sharedPreferences.apply {
                    // A missing key reads as 0, so the first counted change stores 1 and a stored
                    // 4 becomes 5; apply() saves the value without blocking.
                    edit().putInt("visibleFollowPageCount", getInt("visibleFollowPageCount", 0) + 1).apply()
                }
            }
        }
    }

    /**
     * Does nothing when the current page is one of the two non-SectionFragment tabs.
     */
    fun onBackToTopClicked() {
        (viewPager.adapter as? MyAdapter)?.getFragment(viewPager.currentItem)?.let { fragment ->
            (fragment as? SectionFragment)?.scrollToTop()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class MyAdapter(manager: FragmentManager) : FLFragmentPagerAdapter(manager) {

        override fun getItem(position: Int): Fragment {
            return if (position == 0) {
                // 全部更新
                FlipboardManager.instance.user.apply {
                    // The current user's audio sections are refreshed each time the adapter
                    // creates page 0, before that page's fragment is built.
                    updateAudioSections(this)
                }
                SectionFragment.newInstance("auth/flipboard/subfeed", false, false, -1, "startup", null, true)
            } else if (position == 1) {
                // 主题与媒体
                FollowSectionFragment()
            } else {
                // 关注的人
                FollowPeopleListFragment()
            }
        }

        override fun getCount(): Int {
            // Must equal the number of tabs added in onViewCreated; getItem sends every position
            // other than 0 or 1 to the people list.
            return 3
        }
    }
}
