/*
 * Remembers the latest query and search type, then forwards the search to Flap for the current
 * user.
 */
package flipboard.service;

public class FLSearchManager {
    public String query;
    public Flap.SearchType searchType;

    public void search(String query, final Flap.SearchType searchType, Flap.SearchObserver observer, String locale, Flap.SortType sort) {
        this.query = query;
        this.searchType = searchType;
        FlipboardManager.instance.getFlap().search(FlipboardManager.instance.getUser(), query, searchType, observer, locale, sort);
    }

    /**
     * Accepts any non-null query that has at least one non-whitespace character.
     */
    public boolean isValidQuery(String query) {
        return query != null && query.trim().length() >= 1;
    }

    public String getQuery() {
        return query;
    }

    public interface LocalSearchObserver {
    }
}
