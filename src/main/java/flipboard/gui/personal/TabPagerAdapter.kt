/*
 * Supplies the three fixed pages of a tabbed pager (home, circle and profile), each keyed by
 * position 0 to 2, with a title, icon, tag string and usage-event name per position. Only the home
 * tab's title and icon can change, through setTitle and setIcon. The profile title depends on
 * whether the current user has an account. Positions outside 0 to 2 throw in getItem; the other
 * lookups fall back to an empty string, -1 or the home usage name.
 */
package flipboard.gui.personal

import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentManager

import flipboard.activities.FlipboardPageFragment
import flipboard.cn.R
import flipboard.gui.circle.MyCircleFragment
import flipboard.gui.home.HomeFragment
import flipboard.gui.tabs.FragmentPagerAdapterWithIcon
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent.EventDataTab
import flipboard.util.ActivityUtil
import flipboard.util.FlipboardUtil
import flipboard.util.Log

class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapterWithIcon<FlipboardPageFragment>(fm) {
    private val log = Log.getLog("TabPagerAdapter", FlipboardUtil.isCdnLogEnabled())
    private var icon = R.mipmap.tabbar_home

    /**
     * Initial home-tab title, returned by getPageTitle(0) until setTitle replaces it.
     */
    private var title: String = "点击刷新"

    /**
     * Builds a new fragment on every call rather than caching one. The profile page is built by
     * ActivityUtil. Any position other than 0, 1 or 2 throws, matching the count of 3 reported by
     * getCount.
     */
    override fun getItem(position: Int): FlipboardPageFragment {
        val fragment: FlipboardPageFragment
        when (position) {
            0 -> {
                fragment = HomeFragment()
            }
            1 -> {
                fragment = MyCircleFragment()
            }
            2 -> {
                fragment = ActivityUtil.createProfileFragment()
            }
            else -> throw IllegalStateException("Trying to create fragment for invalid position: $position")
        }
        log.debug("getItem $position")
        return fragment
    }

    override fun getCount(): Int {
        return 3
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> {
                title
            }
            1 -> {
                "来辩"
            }
            2 -> {
                val user = FlipboardManager.instance.user
                // Checked on each call, so the label follows the login state at the moment the
                // titles are read.
                if (user.hasNoFlipboardAccount()) "未登录" else "我的"
            }
            else -> ""
        }
    }

    override fun getPageIconResId(position: Int): Int {
        return when (position) {
            // Reads the mutable field, so a value passed to setIcon shows the next time icons are
            // queried.
            0 -> icon
            1 -> R.mipmap.tabbar_circle
            2 -> {
                R.mipmap.tabbar_profile
            }
            else -> -1
        }
    }

    fun getTabTag(position: Int): String {
        return when (position) {
            0 -> "tab_home"
            1 -> "tab_circle"
            2 -> "tab_profile"
            else -> ""
        }
    }

    fun getTabUsageName(position: Int): String {
        return when (position) {
            0 -> EventDataTab.home.toString()
            1 -> EventDataTab.community.toString()
            2 -> EventDataTab.profile.toString()
            else -> EventDataTab.home.toString()
        }
    }

    /**
     * Only stores the resource id; nothing is redrawn until the icon is read again.
     */
    fun setIcon(@DrawableRes icon: Int) {
        this.icon = icon
    }

    fun setTitle(title: String) {
        this.title = title
    }
}
