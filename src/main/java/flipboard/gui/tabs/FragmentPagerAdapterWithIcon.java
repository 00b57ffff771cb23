/*
 * Wraps FragmentPagerAdapter so the tab layout can ask each page for an icon and a badge count,
 * and can reach live fragments by position. instantiateItem records each fragment under its
 * position and destroyItem removes that entry. setPrimaryItem remembers the page currently shown,
 * and destroyItem clears it when that page goes away.
 */
package flipboard.gui.tabs;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public abstract class FragmentPagerAdapterWithIcon<T extends Fragment> extends FragmentPagerAdapter {
    public final SparseArray<T> fragments = new SparseArray<>();
    public T primaryItem;

    public abstract int getPageIconResId(int position);

    public FragmentPagerAdapterWithIcon(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (primaryItem == object) {
            primaryItem = null;
        }
        // Entries exist only between instantiateItem and destroyItem, so getFragment returns null
        // for a position that is not live.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T fragment = (T) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        primaryItem = (T) object;
    }

    public T getFragment(int position) {
        return fragments.get(position);
    }

    public T getPrimaryItem() {
        return primaryItem;
    }

    /**
     * Get the badge count for an item at the given position. A non-positive number will result in no badge being
     * drawn. The default is no badge.
     */
    public int getBadgeCount(int position) {
        return 0;
    }
}
