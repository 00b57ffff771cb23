/*
 * Maps pager positions to page types in pageTypes, then builds each page's fragment and title by
 * switching on that type. The constructor registers only position 0 as the magazines type, so the
 * pager has one page, a magazines grid titled with the all-tiles string. The people, topics,
 * services, clusters and verticals cases come into play only once pageTypes gets more entries.
 */
package flipboard.gui.toc;

import android.util.SparseIntArray;

import androidx.fragment.app.FragmentManager;

import flipboard.activities.FlipboardPageFragment;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.personal.SocialNetworksFragment;
import flipboard.gui.personal.TocClusterFragment;
import flipboard.gui.personal.TocDrawerListFragment;
import flipboard.gui.personal.TocGridFragment;
import flipboard.gui.personal.VerticalsFragment;
import flipboard.gui.tabs.FragmentPagerAdapterWithIcon;

public class TocTabPagerAdapter extends FragmentPagerAdapterWithIcon<FlipboardPageFragment> {
    /**
     * Page types are stored as values in pageTypes, not positions; MAGAZINES is 0, which matters
     * for the lookups below.
     */
    private static final int MAGAZINES = 0;
    private static final int PEOPLE = 1;
    private static final int TOPICS = 2;
    private static final int SERVICES = 3;
    private static final int CLUSTERS = 4;
    private static final int VERTICALS = 5;

    /**
     * Keyed by pager position, valued by page type; created with room for five entries.
     */
    public final SparseIntArray pageTypes;


    public TocTabPagerAdapter(FragmentManager fm, boolean isTopicLocale) {
        super(fm);
        pageTypes = new SparseIntArray(5);
        // Magazines
        pageTypes.put(0, MAGAZINES);
    }

    @Override
    public FlipboardPageFragment getItem(int position) {
        FlipboardPageFragment fragment = null;
        // SparseIntArray.get returns 0 for a missing key, and 0 is MAGAZINES, so an unmapped
        // position yields a magazines grid; the exception is reached only for a stored type
        // outside 0 to 5.
        switch (pageTypes.get(position)) {
            case PEOPLE:
                fragment = TocDrawerListFragment.newInstance(TocDrawerListFragment.Filter.PEOPLE);
                break;
            case TOPICS:
                fragment = TocDrawerListFragment.newInstance(TocDrawerListFragment.Filter.TOPICS);
                break;
            case SERVICES:
                fragment = SocialNetworksFragment.newInstance(true);
                break;
            case MAGAZINES:
                fragment = new TocGridFragment();
                break;
            case CLUSTERS:
                fragment = new TocClusterFragment();
                break;
            case VERTICALS:
                fragment = new VerticalsFragment();
                break;
            default:
                throw new IllegalStateException("Trying to create fragment for invalid position: " + position);
        }
        return fragment;
    }

    @Override
    public String getPageTitle(int position) {
        String title = null;
        // Same lookup as getItem, so an unmapped position also gets the magazines title.
        switch (pageTypes.get(position)) {
            case PEOPLE:
                title = FlipboardApplication.instance.getResources().getString(R.string.toc_people);
                break;
            case TOPICS:
                title = FlipboardApplication.instance.getResources().getString(R.string.toc_topics);
                break;
            case SERVICES:
                title = FlipboardApplication.instance.getResources().getString(R.string.your_accounts);
                break;
            case MAGAZINES:
                title = FlipboardApplication.instance.getResources().getString(R.string.all_tiles);
                break;
            case CLUSTERS:
                // The clusters and verticals titles are fixed English strings, not string
                // resources.
                title = "Clusters";
                break;
            case VERTICALS:
                title = "Verticals";
                break;
            default:
                throw new IllegalStateException("Try to get title for invalid position: " + position);
        }
        return title;
    }

    @Override
    public int getPageIconResId(int position) {
        // No tab shows an icon; 0 is returned for every position.
        int resId = 0;
        return resId;
    }

    @Override
    public int getCount() {
        return pageTypes.size();
    }

    /**
     * Returns the index of the first entry holding the given type, which equals the pager position
     * only because positions are stored as consecutive keys from 0; an unknown type gives -1.
     * Example: type 0 (magazines) maps to position 0.
     */
    public int getPositionForTab(int type) {
        return pageTypes.indexOfValue(type);
    }
}
