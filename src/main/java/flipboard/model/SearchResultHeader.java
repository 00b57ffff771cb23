package flipboard.model;

/** Header of a group of search results: Top heads a service's results, Sub a category in it. */
public class SearchResultHeader extends ContentDrawerListItemBase {
    public enum HeaderType {
        Top, Sub
    }

    public HeaderType type;
    public String service;
    /** Category prefix that Sub header titles repeat, dropped when shown. */
    public String categoryList;

    @Override
    public int getItemType() {
        return 12;
    }
}
