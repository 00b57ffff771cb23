package flipboard.gui.section;

import flipboard.app.flipping.FlipUtil;
import flipboard.app.flipping.FlippableChild;
import flipboard.app.flipping.FlippingContainer;

/**
 * Builds the page for one group only when the flipping container calls create, not when the
 * generator is made.
 */
class SectionFragment$48$1 implements FlippingContainer.ChildGenerator {
    public final SectionFragment$48 parent;
    public final Group group;

    @Override
    public FlippableChild create() {
        SectionPage page = SectionViewAdapter.getPageForGroup(parent.activity, parent.sectionFragment.flipViews, SectionFragment.getSectionOf(parent.sectionFragment), this.group, parent.sectionFragment.itemDisplayedCounter, parent.sectionFragment, parent.sectionFragment, parent.sectionFragment.navFrom);
        // Only the first group's page gets a special header. It uses the franchise style for
        // topics, otherwise a cover when the section asks for one.
        if (this.group == parent.sectionFragment.groups.get(0)) {
            if (SectionFragment.getSectionOf(parent.sectionFragment).isTopic()) {
                page.setFranchiseHeaderMode();
            } else if (SectionFragment.getSectionOf(parent.sectionFragment).shouldShowProfileCover()) {
                page.setCoverHeaderMode();
            }
        }
        page.setScrubber(parent.sectionFragment.scrubber);
        page.setIsOpenedFromThirdParty(parent.sectionFragment.openedFromThirdParty);
        page.setHeaderClickListener(parent.sectionFragment.headerClickListener);
        // The last argument is this page's offset from the current page. For example, a group at
        // index 5 while page 3 is shown gives 2.
        FlipUtil.dispatchFlipStateChild(page, SectionFragment.isAttachedFor(parent.sectionFragment), parent.sectionFragment.groups.indexOf(this.group) - parent.sectionFragment.getCurrentPageIndex());
        page.applyItems();
        return page;
    }

    public SectionFragment$48$1(SectionFragment$48 sectionFragment1, Group group2) {
        this.parent = sectionFragment1;
        this.group = group2;
    }
}
