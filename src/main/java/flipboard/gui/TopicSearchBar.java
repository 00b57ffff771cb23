/*
 * Turns each edit of the search field into a topic search and reports the outcome to one observer.
 * The TextWatcher set up in the constructor passes the trimmed text to search, which does nothing
 * until an observer is set. Empty text is reported as cleared without a request; any other text
 * starts a mixed search sorted by relevance. Of that search's callbacks, only errors are passed
 * on; the page results are not handled here.
 */
package flipboard.gui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import flipboard.service.Flap;
import flipboard.service.FlipboardManager;

/**
 * The search field of the topic pickers. Typing runs a search for the text; clearing the text or a
 * failed search is reported to the picker through its {@link SearchResultObserver}.
 */
public class TopicSearchBar extends FLSearchEditText {

    /**
     * Callbacks for the picker that owns the bar; searchStartTime is the send time of the request
     * that failed.
     */
    public interface SearchResultObserver {
        void onSearchCleared();

        void onSearchError(Throwable error, long searchStartTime);
    }

    /**
     * Null until setSearchResultObserver is called; while null, typing starts no search.
     */
    public SearchResultObserver searchResultObserver;

    public TopicSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed first, so input made only of spaces counts as empty and
                // clears the search.
                search(s.toString().trim());
            }
        });
    }

    public void setSearchResultObserver(SearchResultObserver observer) {
        this.searchResultObserver = observer;
    }

    final void search(String query) {
        if (searchResultObserver == null) {
            return;
        }
        // An empty query ends here, so no request is sent for it.
        if (query.length() == 0) {
            searchResultObserver.onSearchCleared();
            return;
        }
        FlipboardManager.instance.getFlap().search(FlipboardManager.instance.getUser(), query, Flap.SearchType.MIXED, new Flap.SearchObserver<Object>() {
            @Override
            public void onFirstPage(String searchFor, Object ret, long requestSendTime) {
            }

            @Override
            public void onNextPage(String searchFor, Object ret, long requestSendTime) {
            }

            @Override
            public void onError(Throwable e, String searchFor, long requestSendTime) {
                // The observer is read again when the error arrives, since it can have been
                // replaced or set to null after the request was sent.
                if (searchResultObserver != null) {
                    searchResultObserver.onSearchError(e, requestSendTime);
                }
            }

            @Override
            public void onFinished(String searchFor, long requestSendTime) {
            }
        }, null, Flap.SortType.RELEVANCE);
    }
}
