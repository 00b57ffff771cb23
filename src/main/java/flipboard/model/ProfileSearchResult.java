package flipboard.model;

import java.util.List;

/** One group of the people search answer. */
public class ProfileSearchResult {
    public List<SearchResultItem> searchResultItems;
}
