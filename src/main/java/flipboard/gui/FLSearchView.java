/*
 * Runs a search box as a small state machine: typing is debounced, a mixed search is sent, and the
 * reply fills a list of section, topic and article rows, while a second pane shows recent and
 * trending suggestions. Keystrokes reach handleInput as TEXT_CHANGED, which arms a 250 ms timer.
 * The timer posts DELAY_TIMER_FIRED, which calls searchManager.search with searchObserver. The
 * observer posts SEARCH_RESULTS and SEARCH_COMPLETE back through postInput, so every transition
 * runs on the UI thread. onFinishInflate must run before any input, because it creates the views,
 * adapters and collections the other methods use.
 */
package flipboard.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.SearchResultActivity;
import flipboard.app.DeepLinkRouter;
import flipboard.cn.R;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.json.TypeDescriptor;
import flipboard.model.MixedSearchItem;
import flipboard.model.MixedSearchResult;
import flipboard.model.RecentTrendingSearchItem;
import flipboard.model.SearchResultItem;
import flipboard.model.SearchSection;
import flipboard.service.FLSearchManager;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import rx.functions.Action1;

public class FLSearchView extends FLRelativeLayout implements TextWatcher, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, Comparator {
    public static final Log log = Log.create("flsearchview",
            FlipboardUtil.isLoggingEnabled());
    private static final boolean skipDebugLogs = !FlipboardUtil.isDebugBuild();
    private static final boolean skipDebugTracing = !FlipboardUtil.isDebugBuild();
    /**
     * Bundle key under which saveState writes the raw search text and restoreState reads it back.
     */
    public static String searchTextKey = "search_text";

    ListView resultListView;
    protected EditText searchEdit;
    protected FlowLayout recentTrendingList;
    protected ViewFlipper contentFlipper;
    protected ProgressBar spinner;
    protected FlipboardActivity activity;
    private RecentTrendingSearchAdapter recentTrendingAdapter;
    List<RecentTrendingSearchItem> recentTrendingItems;
    /**
     * Sort order passed to every searchManager.search call from this view.
     */
    private Flap.SortType sortType = Flap.SortType.RELEVANCE;
    private List<String> suggestionList;
    /**
     * Within this class, resultCache, suggestionList and seenResultIds are only created in
     * onFinishInflate and emptied in clearSearchResults.
     */
    Map<String, Object> resultCache;
    HashSet<String> seenResultIds;


    int loadedCount = 0;
    /**
     * Reset to 0 whenever a timer-driven search starts or a result set arrives.
     */
    int resultOffset = 0;
    View footerView;
    SearchListAdapter searchListAdapter;
    protected FLSearchManager searchManager;
    protected Flap.SearchObserver searchObserver;
    /**
     * Pending debounce task, or null when none is scheduled; cancelDelayedSearch is the only place
     * it is cancelled.
     */
    TimerTask delayTimerTask;
    /**
     * Trimmed query of the last search that completed for the current text; it is sent to the
     * usage log.
     */
    String lastQuery;
    boolean loadingMore;


    String pendingQuery = null;
    /**
     * Set true when a matching result set arrives and false when the matching completion carries a
     * Throwable; otherwise it keeps its previous value.
     */
    boolean searchSucceeded;
    enum State {
        IDLE, // Never searched, waiting for user text input
        DELAYING, // Delaying search (because user is still typing)
        SEARCHING, // Sent to service, waiting for service to complete
        DONE, // Search returned
    }

    /**
     * Starts IDLE; restoreState may overwrite it from a saved bundle before any input arrives.
     */
    State state = State.IDLE;

    enum Input {
        ENTER_PRESSED,
        TEXT_CHANGED, // text has changed, but user has not stopped typing
        DELAY_TIMER_FIRED, // timed out waiting for user to stop typing
        SEARCH_ONE_RESULT,
        SEARCH_RESULTS,
        SEARCH_COMPLETE, // search finished or failed
        LOCAL_SEARCH_COMPLETE,
    }

    /**
     * Reset to 0 by clearSearchResults.
     */
    int sectionCount = 0;
    int itemCount = 0;

    /**
     * Shows flipper child 0 and skips the call if it is already displayed; handleInput uses it for
     * every transition into a state other than IDLE.
     */
    protected void showSuggestions() {
        if (contentFlipper.getDisplayedChild() != 0) {
            contentFlipper.setDisplayedChild(0);
        }
    }

    /**
     * Shows flipper child 1; handleInput reaches it through resetView whenever the state becomes
     * IDLE.
     */
    protected void showResultsView() {
        if (contentFlipper.getDisplayedChild() != 1) {
            contentFlipper.setDisplayedChild(1);
        }
    }

    @Override
    public int compare(@NonNull Object a, @NonNull Object b) {
        // Casts both operands to SearchResultItem, so sorting any other element type through this
        // comparator throws ClassCastException.
        return compareResultItems((SearchResultItem) a, (SearchResultItem) b);
    }

    public FLSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root screen style picks which of two layouts is inflated, and both must provide the
        // view ids looked up in onFinishInflate.
        inflater.inflate(FlipboardManager.instance.getRootScreenStyle() == FlipboardManager.RootScreenStyle.TAB ?
                R.layout.search_view_new : R.layout.search_view, this, true);
        searchManager = new FLSearchManager();
        // The observer passes itself as the first input parameter, so handleInput can drop
        // callbacks from any other observer.
        searchObserver = new Flap.SearchObserver() {
            @Override
            public void onNextPage(String query, Object results, long duration) {
                // Next pages are posted with an extra true flag. handleInput does not read that
                // flag, so a next page goes through the same rebuild as a first page.
                onMoreSearchResults(query, (MixedSearchResult) results, duration);
            }
            @Override
            public void onFirstPage(String query, Object results, long duration) {
                onSearchResults(query, (MixedSearchResult) results, duration);
            }

            public void onSearchResults(String query, MixedSearchResult results, long duration) {
                log.info("search results: %s", results.toString());
                postInput(Input.SEARCH_RESULTS, this, query, results);
            }
            public void onMoreSearchResults(String query, MixedSearchResult results, long duration) {
                log.info("search more results: %s", results.toString());
                postInput(Input.SEARCH_RESULTS, this, query, results, true);
            }
            @Override
            public void onFinished(String query, long elapsed) {
                log.debug("search complete: %s", searchManager.getQuery());
                postInput(Input.SEARCH_COMPLETE, this, query, elapsed);
            }
            @Override
            public void onError(Throwable throwable, String query, long elapsed) {
                log.error("search error: %s", throwable);
                // An error is posted as a SEARCH_COMPLETE that carries the Throwable as a fourth
                // parameter; handleInput uses it to mark the search as failed.
                postInput(Input.SEARCH_COMPLETE, this, query, elapsed, throwable);
            }
        };
    }

    public FLSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FLSearchView(Context context) {
        this(context, null);
    }

    @Override
    public void onItemClick(@NonNull AdapterView<?> adapterView, @NonNull View view, int position, long id) {
        Adapter adapter = adapterView.getAdapter();
        // Records the current query as a recent search before any row-specific handling. This also
        // happens for rows whose type is not handled below.
        saveRecentSearch();

        if (adapter instanceof SearchListAdapter) {
            // Row types follow the order built in handleInput: 2/3 are the section header and its
            // entries, 4/5 the topic header and topic list, 0/1 the article header and its
            // entries. Types 4 and 5 open nothing.
            MixedSearchItem item = (MixedSearchItem) resultListView.getItemAtPosition(position);
            String searchTerm = searchEdit.getText().toString();
            if (item.getType() == 0) { // article results header
                Intent intent = new Intent(getContext(), SearchResultActivity.class);
                intent.putExtra(SearchResultActivity.Companion.getExtraQuery(), searchTerm);
                intent.putExtra(SearchResultActivity.Companion.getExtraType(), SearchResultActivity.Companion.getTypeArticle());
                getContext().startActivity(intent);
            } else if (item.getType() == 1){ // article result
                Bundle extra = new Bundle();
                if (item.getArticleItem() != null) {
                    String title = item.getArticleItem().title;
                    if (title != null) {
                        String highlightTag = FlipboardManager.instance.getConfig().searchHighLightTag;
                        // Strips the configured highlight tag from the title. For example, with
                        // tag "b", the title "<b>Mars</b> rover" becomes "Mars rover".
                        extra.putString("extra.title", title.replace("<" + highlightTag + ">", "").replace("</" + highlightTag+">", ""));
                        extra.putString("extra.excerpt", item.getArticleItem().excerptText);
                        extra.putString("extra.id", item.getArticleItem().id);
                    }
                    extra.putParcelable("extra.inline.image", item.getArticleItem().image);
                }
                DeepLinkRouter.instance.openBrowserLink(item.getArticleItem().url, "search", extra);
            } else if (item.getType() == 2) { // section results header
                Intent intent = new Intent(getContext(), SearchResultActivity.class);
                intent.putExtra(SearchResultActivity.Companion.getExtraQuery(), searchTerm);
                intent.putExtra(SearchResultActivity.Companion.getExtraType(), SearchResultActivity.Companion.getTypePartner());
                getContext().startActivity(intent);
            } else if (item.getType() == 3) { // section result
                // Opens the section whose deep link is built from the partner item's remote id.
                DeepLinkRouter.instance.routeDeepLink(DeepLinkRouter.instance.sectionActionUrl(item.getPartnerItem().getRemoteid()), "", null);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Assigns the field; the local of the same name below is what the adapters in this method
        // receive.
        activity = (FlipboardActivity) getContext();

        FlipboardActivity activity = (FlipboardActivity) getContext();
        // Search results
        searchListAdapter = new SearchListAdapter(activity);
        resultListView = (ListView) findViewById(R.id.search_result_list_view);
        // Before API 19, ListView only accepts a footer if it was added before setAdapter. Adding
        // and then removing the footer around setAdapter makes later addFooterView calls work
        // there.
        boolean needsFooterWorkaround = (footerView != null && Build.VERSION.SDK_INT < 19);
        if (needsFooterWorkaround) resultListView.addFooterView(footerView);
        resultListView.setAdapter(searchListAdapter);
        if (needsFooterWorkaround) resultListView.removeFooterView(footerView);
        FLTextView emptyText = (FLTextView) findViewById(R.id.empty_text);
        if (emptyText != null) {
            resultListView.setEmptyView(emptyText);
        }
        resultListView.setOnItemClickListener(this);
        // A touch-scroll of the results hides the keyboard and saves the query, just as submitting
        // it would.
        resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // hide keyboard when user scroll result list.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    searchEdit.clearFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    saveRecentSearch();
                }
            }

            @Override
            public void onScroll(@NonNull AbsListView view, int firstVisibleItem, int visibleCount, int totalCount) {
            }
        });
        contentFlipper = (ViewFlipper) findViewById(R.id.content_drawer_lower_view_flipper);

        resultCache = new ArrayMap<>();
        suggestionList = new ArrayList<>();
        seenResultIds = new HashSet<>();

        spinner = (ProgressBar) findViewById(R.id.spinner);
        searchEdit = (EditText) findViewById(R.id.searchEditText);
        // Focus is cleared before the focus listener is attached, so inflation does not trigger
        // onSearchClicked.
        searchEdit.clearFocus();
        searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
               if (hasFocus) {
                   onSearchClicked();
               }
            }
        });
        searchEdit.setOnEditorActionListener(this);
        searchEdit.addTextChangedListener(this);

        recentTrendingList = (FlowLayout) contentFlipper.findViewById(R.id.recent_trending_list_view);
        recentTrendingItems = new ArrayList<>();
        // Recent searches are loaded first, so their header sits at index 0; saveRecentSearch
        // depends on that position. The stored value is the JSON list that saveRecentSearch
        // writes.
        String recent_search = FlipboardManager.instance.sharedPreferences.getString("recent_search_suggestions", "");
        if (!recent_search.isEmpty()) {
            List<String> recentList = JsonSerializationWrapper.readListFromString(recent_search, new TypeDescriptor<List<String>>(){});
            addSuggestionSection(recentList, activity.getResources().getString(R.string.recent_searches), RecentTrendingSearchItem.TYPE_RECENT);
        }
        List<String> trendingList = FlipboardManager.instance.getTrendingSearches();
        addSuggestionSection(trendingList, activity.getResources().getString(R.string.trending_searches), RecentTrendingSearchItem.TYPE_TRENDING);
        // Tapping a suggestion puts it into the edit text. That fires afterTextChanged, which
        // starts the normal debounced search.
        recentTrendingAdapter = new RecentTrendingSearchAdapter(activity, recentTrendingItems, new Action1() {
            @Override
            public void call(Object o) {
                applyQuery((String)o);
            }
            public void applyQuery(String query) {
                searchEdit.setText(query);
                hideKeyboard();
            }
        });
        recentTrendingList.setAdapter(recentTrendingAdapter);
    }

    /**
     * Appends a header row followed by one row per string. An empty list adds nothing, so no
     * orphan header appears.
     */
    private void addSuggestionSection(List<String> suggestionList, String title, int type) {
        int suggestListLength = suggestionList.size();
        if(suggestListLength > 0) {
            insertItem(recentTrendingItems.size(), title, true, type);
            for (int i = 0; i < suggestListLength; i++) {
                insertItem(recentTrendingItems.size(), suggestionList.get(i), false, type);
            }
        }
    }

    /**
     * Keeps the recent rows (from index 1 up to the next header) as a case-insensitive,
     * most-recent-first list. For example, recent ["cats","dogs"] plus keyword "Dogs" becomes
     * ["Dogs","cats"]. A new keyword removes the row at index 10 when the loop reaches it, so the
     * list stays at ten entries. The result is saved to shared preferences.
     */
    void saveRecentSearch() {
        String keyword = this.searchEdit.getText().toString().trim();
        if (!keyword.isEmpty()) {
            // Adds the recent header if the list is empty or starts with another header, for
            // example when only trending rows exist yet.
            if (recentTrendingItems.isEmpty() || !recentTrendingItems.get(0).itemText.equals(activity.getResources().getString(R.string.recent_searches))) {
                insertItem(0, activity.getResources().getString(R.string.recent_searches), true, RecentTrendingSearchItem.TYPE_RECENT);
            }
            boolean isDuplicate = false;
            // Stops at the first header row, so trending rows are never matched or removed.
            for (int i = 1; i < recentTrendingItems.size() && !recentTrendingItems.get(i).isHeaderTitle; i++) {
                if (keyword.toLowerCase().equals(recentTrendingItems.get(i).itemText.toLowerCase()) || i == 10) {
                    recentTrendingItems.remove(i);
                    insertItem(1, keyword, false, RecentTrendingSearchItem.TYPE_RECENT);
                    isDuplicate = true;
                    break;
                }
            }
            if (!isDuplicate)
                insertItem(1, keyword, false, RecentTrendingSearchItem.TYPE_RECENT);
            recentTrendingAdapter.notifyDataSetChanged();

            //Cache recent search in shared preferences
            List<String> recentList = new ArrayList<>();
            // Collects the same recent range, now led by the new keyword, for persistence.
            for (int i = 1; i < recentTrendingItems.size() && !recentTrendingItems.get(i).isHeaderTitle;i++) {
                recentList.add(recentTrendingItems.get(i).itemText);
            }
            String recentListJson = JsonSerializationWrapper.toJsonString(recentList);
            FlipboardManager.instance.sharedPreferences.edit().putString("recent_search_suggestions", recentListJson).apply();
        }
    }

    /**
     * Inserts at the given index and shifts later rows down; the caller must notify the adapter.
     */
    private void insertItem(int index, String itemText, boolean isHeaderTitle,int type) {
        RecentTrendingSearchItem newItem = new RecentTrendingSearchItem();
        newItem.itemText = itemText;
        newItem.isHeaderTitle = isHeaderTitle;
        newItem.type = type;
        recentTrendingItems.add(index, newItem);
    }

    public boolean dismissSearch() {
        // Returns false when nothing was cleared because the view was idle.
        return this.clearSearch(null);
    }

    /**
     * After this, setText no longer drives the state machine and the search key is ignored.
     */
    public void detachListeners() {
        if (searchEdit != null) {
            searchEdit.setOnEditorActionListener(null);
            searchEdit.removeTextChangedListener(this);
        }
    }

    /**
     * Returns false in IDLE or before inflation. Setting empty text fires TEXT_CHANGED, which
     * clears the results, as long as the listeners are still attached. The state is then forced to
     * IDLE whatever the listener did.
     */
    public boolean clearSearch(View pressedView) {
        if (state == State.IDLE || searchEdit == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        searchEdit.setText("");
        searchEdit.clearFocus();
        showResultsView();
        state = State.IDLE;
        return true;
    }

    /**
     * Only acts in IDLE; it runs from the focus listener whenever the edit text gains focus.
     */
    public void onSearchClicked() {
        FlipboardUtil.assertUiThread("FLSearchView:onSearchClicked");
        if (state == State.IDLE) {
            showResultsView();
            if (searchEdit != null) {
                searchEdit.requestFocus();
            }
        }
    }

    public void setSearchQuery(String query) {
        FlipboardUtil.assertUiThread("FLSearchView:onSearchClicked");
        if (searchEdit != null) {
            searchEdit.setText(query);
        }
    }

    /**
     * Hands the input to the UI thread. Timer tasks and search callbacks may arrive on other
     * threads, and handleInput touches views.
     */
    void postInput(final Input input, final Object... paramsObjects) {
        FlipboardManager.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleInput(input, paramsObjects);
            }
        });
    }

    /**
     * Must run on the UI thread. oldState is kept so the pane switch at the end happens only on a
     * real transition.
     */
    void handleInput(Input input, Object... params)  {
        State oldState = state;

        switch(input) {
            case ENTER_PRESSED: {
                hideKeyboard();
                cancelDelayedSearch(); // cancel any pending search
                // Enter only starts a search while a debounce is pending. From DONE or SEARCHING
                // it just hides the keyboard and cancels the timer.
                if (state != State.DELAYING) {
                    break;
                }
                String currentText = searchEdit.getText().toString().trim();
                if (!searchManager.isValidQuery(currentText)) {
                    state = State.IDLE;
                    break;
                }
                // With no network, the timer is already cancelled and the state stays DELAYING. A
                // later keystroke or Enter can retry.
                if (!NetworkManager.instance.isConnected()) {
                    FLToast.showError((FlipboardActivity) getContext(), getContext().getString(R.string.network_not_available));
                    break;
                }
                clearSearchResults();
                state = State.SEARCHING;
                // Unlike the timer path, this does not show the spinner or reset resultOffset;
                // clearSearchResults hides the spinner.
                searchManager.search(currentText, Flap.SearchType.MIXED, searchObserver, null, sortType);
                break;
            }

            case TEXT_CHANGED: {
                cancelDelayedSearch(); // user is actively typing
                // The text is trimmed, so whitespace-only input is treated as empty and clears the
                // results.
                String text = searchEdit.getText().toString().trim();
                if (text.length() > 0) {
                    if (!searchManager.isValidQuery(text)) {
                        // No valid categories to search, so nothing to do
                        state = State.IDLE;
                        break;
                    }
                    // Each keystroke moves to DELAYING and restarts the 250 ms timer.
                    searchListAdapter.notifyDataSetChanged();
                    state = State.DELAYING;
                    scheduleDelayedSearch();
                    // Show intermediate state
                } else { // String length == 0
                    clearSearchResults();
                    state = State.IDLE;
                }
                break;
            }

            case DELAY_TIMER_FIRED: {
                // Ignores a timer that fired after Enter or a text change had already left
                // DELAYING.
                if (state != State.DELAYING) break;
                String currentText = searchEdit.getText().toString().trim();
                if (!searchManager.isValidQuery(currentText)) {
                    // No valid categories to search, so nothing to do
                    state = State.IDLE;
                    break;
                }
                state = State.SEARCHING;
                if (spinner != null) {
                    spinner.setVisibility(View.VISIBLE);
                }

                // Start net request
                resultOffset = 0;
                searchManager.search(currentText, Flap.SearchType.MIXED, searchObserver, null, sortType);
                break;
            }

            case SEARCH_RESULTS:
                // Drops results from other observers or for outdated text. For example, results
                // for "cat" that arrive after the box reads "cats" are discarded.
                if (params[0] != searchObserver || !params[1].equals(searchEdit.getText().toString().trim())) {
                    break;
                }
                MixedSearchResult searchResult = (MixedSearchResult) params[2];
                searchResult.getItems();

                searchSucceeded = true;
                resultOffset = 0;
                loadingMore = false;
                // The list is rebuilt from scratch in a fixed order: sections with their header,
                // then topics as a header plus one combined row, then articles with their header.
                // A category that is null or empty adds no header.
                searchListAdapter.clearItems();
                List<MixedSearchItem> mixedSearchItems = new ArrayList<>();
                List<SearchSection> authorItems = searchResult.getSections();
                List<SearchResultItem> resultItems = searchResult.getItems();
                List<SearchSection> topics = searchResult.getTopics();
                if (authorItems != null && !authorItems.isEmpty()) {
                    mixedSearchItems.add(new MixedSearchItem(2, null,null, null));
                    for (SearchSection item: authorItems) {
                        mixedSearchItems.add(new MixedSearchItem(3, item,null, null));
                    }
                }

                if (topics != null && !topics.isEmpty()) {
                    mixedSearchItems.add(new MixedSearchItem(4, null, null, null));
                    mixedSearchItems.add(new MixedSearchItem(5, null, null, topics));
                }

                if (resultItems != null && !resultItems.isEmpty()) {
                    mixedSearchItems.add(new MixedSearchItem(0, null, null, null));
                    for (SearchResultItem item: resultItems) {
                        mixedSearchItems.add(new MixedSearchItem(1, null,item, null));
                    }
                }
                searchListAdapter.clearItems();
                searchListAdapter.addItems(mixedSearchItems);
                break;

            case SEARCH_COMPLETE:
                // The same filter applies, so a completion for outdated text leaves the state
                // SEARCHING until the current query finishes.
                if (params[0] != searchObserver || !params[1].equals(searchEdit.getText().toString().trim())) {
                    break;
                }
                state = State.DONE;
                lastQuery = searchEdit.getText().toString().trim();
                // Subtracts the third parameter from the current time in milliseconds, so it is
                // read as the time the search started.
                long duration = System.currentTimeMillis() - (Long) params[2];
                if (params.length > 3 && params[3] instanceof Throwable) {
                    searchSucceeded = false;
                }
                hideSpinner();
                searchListAdapter.notifyDataSetChanged();
                this.logSearchUsage(duration, lastQuery, "main_search", searchSucceeded);
                break;

            default:
                break;
        }

        // Any transition into IDLE shows flipper child 1; every other new state shows child 0.
        if (oldState != state) {
            log.info("STATE %s => %s ON %s", oldState, state, input);
            log.debug("Search query is: " + searchManager.getQuery());

            if (state == State.IDLE) {
                resetView();
            } else {
                showSuggestions();
            }
        }
    }

    private void hideSpinner() {
        if (spinner != null) {
            spinner.clearAnimation();
            spinner.setVisibility(View.GONE);
        }
    }

    private void resetView() {
        showResultsView();
    }

    /**
     * Each keystroke cancels and reschedules the task, so the search fires 250 ms after the last
     * keystroke. Keys at 0, 100 and 200 ms fire it at about 450 ms.
     */
    void scheduleDelayedSearch() {
        cancelDelayedSearch();
        delayTimerTask = new TimerTask() {
            @Override
            public void run() {
                postInput(Input.DELAY_TIMER_FIRED);
            }
        };
        // The task itself only posts an input, so the state change still happens on the UI thread.
        FlipboardManager.instance.timer.schedule(delayTimerTask, 250);
    }

    void cancelDelayedSearch() {
        if (delayTimerTask != null) {
            delayTimerTask.cancel();
            delayTimerTask = null;
        }
    }

    /**
     * Asserts the UI thread. It empties the caches and the adapter, hides the spinner, shows
     * flipper child 1, and removes the footer when one is attached.
     */
    void clearSearchResults() {
        FlipboardUtil.assertUiThread("FLSearchView:clearSearchResults");

        resultCache.clear();
        suggestionList.clear();
        seenResultIds.clear();
        hideSpinner();
        searchListAdapter.clearItems();

        resetView();
        sectionCount = 0;
        itemCount = 0;
        if (resultListView.getFooterViewsCount() > 0 && footerView != null) {
            resultListView.removeFooterView(footerView);
        }
    }

private void logSearchUsage(long elapsed, String searchTerm, String targetUsage, boolean success) {
    // Success is recorded as 1 or 0, along with elapsed milliseconds, the term and the source
    // label.
    UsageEvent e = UsageEvent.create(UsageEvent.EventAction.receive, UsageEvent.EventCategory.search)
            .set(UsageEvent.CommonEventData.nav_from, targetUsage)
            .set(UsageEvent.CommonEventData.success, success ? 1 : 0)
            .set(UsageEvent.CommonEventData.time_spent, elapsed)
            .set(UsageEvent.CommonEventData.search_term, searchTerm);
    e.submit();
}

//region Comparison sort functions
float getCategoryListWeight(SearchResultItem srItem) {
    return srItem.categoryListWeight;
}

float getCategoryWeight(SearchResultItem srItem) {
    return srItem.categoryWeight;
}

String getCategory(SearchResultItem srItem) {
    return srItem.category;
}

float getFeedTypeWeight(SearchResultItem srItem) {
    // Headers get the maximum weight and collapsed items -1, so within one category plain items
    // sort ahead of collapsed ones.
    if (srItem.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_TOP) || srItem.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_SUB)) {
        return Float.MAX_VALUE;
    }

    if (srItem.feedType.contains(SearchResultItem.FEED_TYPE_COLLAPSED)) {
        return -1.f;
    }

    return 0.f;
}

/**
 * Order: category list weight desc, TOP header first, category weight desc, subheader first,
 * category ascending, feed type weight desc. A null category sorts after any other category.
 */
public int compareResultItems(@NonNull SearchResultItem a, @NonNull SearchResultItem b) {
    float weightA;
    float weightB;

    // primary sort: Category list weight, descending
    weightA = getCategoryListWeight(a);
    weightB = getCategoryListWeight(b);
    // The difference decides the sign. With list weights a=2 and b=1, 1−2 is negative, so a sorts
    // first.
    if (weightB != weightA) {
        return (weightB - weightA > 0.f) ? 1 : -1;
    }

    // Force any TOP to the top
    if (a.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_TOP)) {
        // Two TOP headers compare equal, and a TOP header precedes any non-TOP item.
        return b.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_TOP) ? 0 : -1;
    }
    // And any other TOP to the bottom
    if (b.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_TOP)) {
        return 1;
    }

    // secondary sort: Category weight, descending
    weightA = getCategoryWeight(a);
    weightB = getCategoryWeight(b);
    if (weightB != weightA) {
        return (weightB - weightA > 0.f) ? 1 : -1;
    }

    // Subheaders first
    if (a.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_SUB)) {
        return b.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_SUB) ? 0 : -1;
    }
    if (b.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_SUB)) {
        return 1;
    }

    // Next, sort items by category
    String catA = getCategory(a);
    String catB = getCategory(b);
    // Both null counts as equal and falls through. One null sorts after the other: a null against
    // "news" returns 1. Otherwise the order is natural String order.
    if (catA == null ? catB != null : !catA.equals(catB)) {
        return catA == null ? 1 : catB == null ? -1 : catA.compareTo(catB);
    }

    // NOTE: categories have priority over feed types!
    // Then by feed type weight, descending
    weightA = getFeedTypeWeight(a);
    weightB = getFeedTypeWeight(b);
    // At this point both items share a category and neither is a header, so only plain (0) versus
    // collapsed (−1) can differ.
    if (weightB - weightA > 0.f) {
        return 1;
    } else if (weightB - weightA < 0.f) {
        return -1;
    } else {
        return 0;
    }
}
//endregion

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the search action is consumed. The query is saved before ENTER_PRESSED runs, and
        // handleInput is called directly because this callback is already on the UI thread.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            saveRecentSearch();
            hideKeyboard();
            searchEdit.getText().toString().trim();
            handleInput(Input.ENTER_PRESSED);
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nothing
    }

    @Override
    public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {
        // nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Do a new search after a small delay.
        handleInput(Input.TEXT_CHANGED);
    }

    public void saveState(Bundle outState) {
        // Stores the enum name so restoreState can rebuild it with valueOf.
        outState.putString("state_state", state.name());
        outState.putString(searchTextKey, searchEdit.getText().toString());
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState.getString("state_state") != null) {
            // The state is restored before the text. Setting non-empty text then fires
            // TEXT_CHANGED, which recomputes the state and starts a new debounce.
            state = State.valueOf(savedInstanceState.getString("state_state"));
        }
        String query = savedInstanceState.getString(searchTextKey);
        if (query != null && query.length() != 0) {
            searchEdit.setText(query);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
