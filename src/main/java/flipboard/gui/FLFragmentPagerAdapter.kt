/*
 * Keeps a map from position to fragment beside a FragmentPagerAdapter, so callers can fetch live
 * fragments by page index. Both the View and ViewGroup overloads of instantiateItem record any
 * Fragment the superclass returns. Both destroyItem overloads drop the entry for that position.
 */
package flipboard.gui

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

abstract class FLFragmentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    val fragments = SparseArray<Fragment>()

    override fun destroyItem(container: View, position: Int, `object`: Any) {
        fragments.remove(position)
    }

    override fun instantiateItem(container: View, position: Int): Any {
        val item = super.instantiateItem(container, position)
        val fragment = item as? Fragment
        if (fragment != null) {
            fragments.put(position, fragment)
        }
        return item
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        fragments.remove(position)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = super.instantiateItem(container, position)
        val fragment = item as? Fragment
        if (fragment != null) {
            fragments.put(position, fragment)
        }
        return item
    }

    /**
     * Returns null for a position not instantiated or already destroyed.
     */
    fun getFragment(position: Int): Fragment? {
        return fragments.get(position)
    }

}
