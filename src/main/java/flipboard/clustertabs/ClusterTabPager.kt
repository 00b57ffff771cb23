/*
 * A pager adapter that makes one SectionViewFragment page per Section, using the section title as
 * the tab title and no icon.
 */
package flipboard.clustertabs

import androidx.fragment.app.FragmentManager
import flipboard.activities.FlipboardFragment
import flipboard.gui.section.SectionViewFragment
import flipboard.gui.tabs.FragmentPagerAdapterWithIcon
import flipboard.service.Section

class ClusterTabPager(fm: FragmentManager, private val sections: List<Section>) : FragmentPagerAdapterWithIcon<FlipboardFragment>(fm) {
    /**
     * Zero is returned for every position in place of an icon resource.
     */
    override fun getPageIconResId(position: Int): Int = 0

    override fun getItem(position: Int): FlipboardFragment {
        val section = sections[position]
        val sectionId = section.sectionId
        // Only the section id goes into the fragment, together with the "ClusterTabs" string and
        // false.
        return SectionViewFragment.newInstance(sectionId, "ClusterTabs", false)
    }

    override fun getCount(): Int = sections.size

    override fun getPageTitle(position: Int): CharSequence? {
        return sections[position].title
    }
}
