/*
 * A page fragment showing a ViewPager of table-of-contents pages under a sliding tab strip. Flip
 * resume and pause events are forwarded to whichever child page the adapter currently shows, and
 * onResume can jump to a tab type named in the activity's intent.
 */
package flipboard.gui.toc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardPageFragment;
import flipboard.cn.R;
import flipboard.gui.tabs.SlidingTabLayout;
import flipboard.service.FlipboardManager;

public class TocSubTabsFragment extends FlipboardPageFragment {
    public ViewPager pager;
    public SlidingTabLayout slidingTabLayout;

    public TocTabPagerAdapter tabAdapter;

    @Override
    public void onResumeFlip(boolean resumeThisFlip) {
        super.onResumeFlip(resumeThisFlip);
        FlipboardPageFragment currentFragment = null;
        if (tabAdapter != null) {
            currentFragment = tabAdapter.getPrimaryItem();
        }
        // Forwarded only to a child that is itself resumed, so a page not yet attached gets no
        // flip events.
        if (currentFragment != null && currentFragment.isResumed()) {
            currentFragment.onResumeFlip(resumeThisFlip);
        }
    }

    @Override
    public void onPauseFlip(boolean pauseThisFlip) {
        FlipboardPageFragment currentFragment = null;
        if (tabAdapter != null) {
            currentFragment = tabAdapter.getPrimaryItem();
        }
        if (currentFragment != null && currentFragment.isResumed()) {
            currentFragment.onPauseFlip(pauseThisFlip);
        }
        super.onPauseFlip(pauseThisFlip);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the view
        View view = inflater.inflate(R.layout.toc_sub_tabs, container, false);
        // Fills pager and slidingTabLayout from the inflated view; it must come before both are
        // used below.
        ButterKnife.bind(this, view);

        tabAdapter = new TocTabPagerAdapter(getChildFragmentManager(), FlipboardManager.instance.isTopicLocale());

        pager.setAdapter(tabAdapter);
        slidingTabLayout.setViewPager(1, pager, tabAdapter);
        slidingTabLayout.setSelectedIndicatorColors(0);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The extra holds a tab type, not a position, so it is converted through
        // getPositionForTab; -1 means the extra was not supplied.
        int index = getActivity().getIntent().getIntExtra("extra_toc_subtab", -1);
        if (index != -1) {
            pager.setCurrentItem(tabAdapter.getPositionForTab(index), false);
        }
    }
}
