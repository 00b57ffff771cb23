package flipboard.model;

/**
 * Model object for recent and trending searches
 */
public class RecentTrendingSearchItem {
    /**
     * Distinguishes recent from trending entries; header rows are marked separately by
     * isHeaderTitle.
     */
    public static int TYPE_RECENT = 1;
    public static int TYPE_TRENDING = 2;

    public String itemText;
    public int type;

    public boolean isHeaderTitle = false;
}
