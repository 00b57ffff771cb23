package flipboard.model;

import java.util.List;

/**
 * object bound to json search page results.
 */
public class SearchArticleResult {

    public boolean success;
    /**
     * Cursor for the next page of results; null or absent when there are none.
     */
    public String nextPage;
    public List<SearchResultItem> items;
}
