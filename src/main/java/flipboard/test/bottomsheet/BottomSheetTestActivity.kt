/*
 * Test screen with a button that opens BaseFullBottomSheetFragment as a dialog, plus a tab pager
 * of three RecyclerFragment pages. The pager adapter reads pages and titles by position from two
 * parallel lists. The tab layout builds its tabs from that adapter, so the adapter must be set
 * before setViewPager is called.
 */
package flipboard.test.bottomsheet

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import android.widget.Button

import com.flyco.tablayout.SlidingTabLayout

import flipboard.activities.FlipboardActivity

import java.util.ArrayList

class BottomSheetTestActivity : FlipboardActivity() {

    private val fragmentList = ArrayList<Fragment>()
    private val titleList = arrayListOf("我的小馆","关注","新鲜")
    private var pagerAdapter: FragmentPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isSwipeBackEnabled = false
        setContentView(flipboard.cn.R.layout.activity_bottom_sheet_test)

        findViewById<Button>(flipboard.app.R.id.bt_click).setOnClickListener {
            var dialogFragment = BaseFullBottomSheetFragment()
            // Each click creates a new fragment instance and shows it under the tag "dialog".
            dialogFragment.show(supportFragmentManager, "dialog")
        }

        var fragment1 = RecyclerFragment()
        var fragment2 = RecyclerFragment()
        var fragment3 = RecyclerFragment()

        fragmentList.add(fragment1)
        fragmentList.add(fragment2)
        fragmentList.add(fragment3)

        // This adapter is built on the activity's fragment manager, so the pages belong to the
        // activity itself. getPageTitle indexes titleList with the same position, so the three
        // titles must match the three pages.
        pagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(pos: Int): Fragment {
                return fragmentList[pos]
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titleList[position]
            }

            override fun getCount(): Int {
                return fragmentList.size
            }
        }

        val mViewPage = findViewById<ViewPager>(flipboard.app.R.id.viewPager)
        mViewPage.adapter = pagerAdapter
        var tabLayout = findViewById<SlidingTabLayout>(flipboard.app.R.id.tabLayout)
        tabLayout.setViewPager(findViewById<ViewPager>(flipboard.app.R.id.viewPager))
    }


    override fun getPageName(): String {
        return "BottomSheetTestActivity"
    }
}
