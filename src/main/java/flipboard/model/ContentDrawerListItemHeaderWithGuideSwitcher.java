package flipboard.model;

/** A header row that also shows the content-guide switcher item's title. */
public class ContentDrawerListItemHeaderWithGuideSwitcher extends ContentDrawerListItemHeader {
    public ContentDrawerListItem guideSwitcherItem;

    public ContentDrawerListItemHeaderWithGuideSwitcher(String title, String category, ContentDrawerListItem guideSwitcherItem) {
        super(title, category);
        this.guideSwitcherItem = guideSwitcherItem;
    }

    @Override
    public int getItemType() {
        return 13;
    }
}
