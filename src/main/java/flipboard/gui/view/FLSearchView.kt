/*
 * Runs a search screen made of a text box, a list of mixed search results and a flow of recent and
 * trending suggestion chips, with a ViewFlipper switching between the two lower panels. Every edit
 * goes into a small state machine (IDLE, DELAYING, SEARCHING, DONE) in handleInput. A 250 ms timer
 * waits for typing to pause before FLSearchManager.search runs. The observer's callbacks and the
 * timer reach the main thread through postInput, and only results matching the current trimmed
 * query become typed MixedSearchItem rows for SearchListAdapter. onFinishInflate must run first,
 * since it binds the lateinit views, attaches the listeners and loads recent searches, which are
 * saved as a JSON string list in settings prefs. The view is also a Comparator that orders
 * SearchResultItem by weights, header feed types and category.
 */
package flipboard.gui.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.collection.ArrayMap

import com.bytedance.applog.tracker.Tracker

import flipboard.activities.FlipboardActivity
import flipboard.activities.SearchResultActivity
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.FLRelativeLayout
import flipboard.gui.FLTextView
import flipboard.gui.FLToast
import flipboard.gui.FlowLayout
import flipboard.gui.RecentTrendingSearchAdapter
import flipboard.gui.SearchListAdapter
import flipboard.io.NetworkManager
import flipboard.json.JsonSerializationWrapper
import flipboard.json.TypeDescriptor
import flipboard.model.MixedSearchItem
import flipboard.model.MixedSearchResult
import flipboard.model.RecentTrendingSearchItem
import flipboard.model.SearchResultItem
import flipboard.model.SearchSection
import flipboard.service.FLSearchManager
import flipboard.service.Flap
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.FlipboardUtil
import flipboard.util.Log

import java.util.TimerTask

import rx.functions.Action1

/**
 * View subclass that encapsulates the main search view on Flipboard.
 */
class FLSearchView : FLRelativeLayout, Comparator<SearchResultItem?> {
    /**
     * Passed to both search calls in handleInput, so every search here is ordered by relevance.
     */
    private val sortType: Flap.SortType = Flap.SortType.RELEVANCE
    /**
     * Current state of the search machine. handleInput compares it before and after each input to
     * decide which lower panel to show. saveInstanceState and restoreInstanceState store it by
     * enum name.
     */
    internal var state: State = State.IDLE
    internal val maxResultsPerCategory = 3
    internal val maxLocalSearchResults: Int = 3
    /**
     * saveRecentSearches removes the entry found at this index and puts the new query on top, so
     * at most this many recent entries follow the header.
     */
    private val maxRecentItems = 10
    var searchManager: FLSearchManager? = null

    /**
     * handleInput checks this exact instance with === as args[0], so callbacks from any other
     * observer are dropped.
     */
    var searchObserver: Flap.SearchObserver<*>? = null

    internal var searchRequestType: String? = null
    internal var searchResultsHash: HashSet<String>? = null
    internal var localSearchResults: List<SearchResultItem>? = null
    internal var dynamicSearchResultsStartIndex = 0
    internal var totalMediumSearchResults = 0
    private var recentTrendingAdapter: RecentTrendingSearchAdapter? = null
    internal var recentTrendingSearchItemList: MutableList<RecentTrendingSearchItem?>? = null
    internal var positionToAnimateToTop = 0
    /**
     * This lateinit field and the other view fields are bound in onFinishInflate, and reading them
     * before then throws.
     */
    lateinit var searchBox: EditText
    lateinit var recentTrendingList: FlowLayout
    lateinit var lower: ViewFlipper
    /**
     * Nullable because the layout may lack a spinner, and hideProgress checks for that.
     */
    var spinner: ProgressBar? = null
    var localSearchObserver: FLSearchManager.LocalSearchObserver? = null
    private var activity: FlipboardActivity? = null
    private var footerView: View? = null
    /**
     * Trimmed box text at the moment a search completes, sent as the search term in the usage
     * event.
     */
    internal var searchQuery: String? = null
    internal var numOfResultCategories = 0
    internal var numOfResultItems = 0

    internal var topResultOffered = false

    /**
     * Becomes true when results for the current query arrive and false when the completion carries
     * a Throwable. It is then reported as 1 or 0 in the usage event.
     */
    internal var success = false

    /**
     * The pending debounce task. At most one exists, because startDelayTimer cancels any earlier
     * one first.
     */
    internal var delayTimer: TimerTask? = null
    internal var searchAdapter: SearchListAdapter? = null

    /**
     * Created in onFinishInflate and emptied by clearSearchResults, together with
     * searchSuggestions and resultKeys.
     */
    internal var categories: MutableMap<String, Any>? = null

    private var searchSuggestions: MutableList<String>? = null

    private var resultKeys: HashSet<String>? = null

    internal lateinit var searchList: ListView

    /**
     * Held in a field so removeSearchBoxListeners can detach this same instance. Every edit feeds
     * TEXT_CHANGED, including setText calls from code: setSearchQuery, restore, clearSearch and
     * suggestion taps.
     */
    private val myTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(editable: Editable?) {
            handleInput(Input.TEXT_CHANGED)
        }
    }

    /**
     * Delegates with defStyleAttr 0.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Inflates one of two layouts into this view, chosen by the root screen style, and creates the
     * search manager and observer. The child views are looked up later, in onFinishInflate.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layoutId: Int = if (FlipboardManager.instance.rootScreenStyle == FlipboardManager.RootScreenStyle.TAB) {
            R.layout.search_view_new
        } else {
            R.layout.search_view
        }
        inflater.inflate(layoutId, this, true)
        searchManager = FLSearchManager()
        // Each callback only logs and posts to the main thread. onFinished and onError both become
        // SEARCH_COMPLETE with args (observer, query, requestId), and an error adds the Throwable
        // as args[3]. Both page callbacks become SEARCH_RESULTS with args (observer, query,
        // result). The extra true from onNextPage sits at args[3], which that branch does not
        // read, so every page replaces the list.
        searchObserver = object : Flap.SearchObserver<MixedSearchResult> {
            override fun onFinished(query: String, requestId: Long) {
                log.verbose("search complete: %s", searchManager?.query)
                postInput(Input.SEARCH_COMPLETE, this, query, requestId)
            }

            override fun onError(t: Throwable, query: String, requestId: Long) {
                log.warning("search error: %s", t)
                postInput(Input.SEARCH_COMPLETE, this, query, requestId, t)
            }

            override fun onNextPage(query: String, result: MixedSearchResult, requestId: Long) {
                log.trace("search more results: %s", result.toString())
                postInput(Input.SEARCH_RESULTS, this, query, result, true)
            }

            override fun onFirstPage(query: String, result: MixedSearchResult, requestId: Long) {
                log.trace("search results: %s", result.toString())
                postInput(Input.SEARCH_RESULTS, this, query, result)
            }
        }
    }

    /**
     * The state is restored first. Then setText fires the watcher, so for a non-empty valid query
     * the state becomes DELAYING and a new search is timed. For empty saved text, setText is
     * skipped and the restored state stands.
     */
    fun restoreInstanceState(savedInstanceState: Bundle) {
        if (savedInstanceState.getString("state_state") != null) {
            state = State.valueOf(savedInstanceState.getString("state_state")!!)
        }
        val searchText: CharSequence? = savedInstanceState.getString("search_text")
        if (searchText != null && searchText.isNotEmpty()) {
            searchBox.setText(searchText)
        }
    }

    /**
     * Writes the two keys that restoreInstanceState reads back.
     */
    fun saveInstanceState(outState: Bundle) {
        outState.putString("state_state", state.name)
        outState.putString("search_text", searchBox.text.toString())
    }

    /**
     * Must run on the UI thread. The text watcher turns the new text into TEXT_CHANGED, so the
     * search starts after the usual delay.
     */
    fun setSearchQuery(query: String) {
        FlipboardUtil.assertUiThread("FLSearchView:onSearchClicked")
        searchBox.setText(query)
    }

    /**
     * Moves the search state machine on by [input].
     */
    fun handleInput(input: Input, vararg args: Any?) {
        // Kept so that, after the branch, a change of state switches panels: IDLE shows flipper
        // child 1 through resetPanel, and any other state shows child 0.
        val oldState = state
        // Scratch variables shared by the trim loops below. Each loop strips characters with code
        // at or below space (spaces and control characters) from both ends.
        var startFound: Boolean
        var start: Int
        var end: Int
        var blank: Boolean
        when (input) {
            // Acts only while a debounce is pending, and then skips the wait and searches at once.
            // In any other state it only hides the keyboard.
            Input.ENTER_PRESSED -> {
                hideKeyboard()
                cancelDelayTimer()
                if (state == State.DELAYING) {
                    val t = searchBox.text.toString()
                    // Trim example: "  cat\n" has length 6. queryStart stops at 2, queryEnd moves
                    // from 5 to 4, and the query is "cat". Empty or all-blank text gives "".
                    var queryStart = 0
                    var queryEnd = t.length - 1
                    var queryStartFound = false
                    while (if (queryStartFound) queryStart <= queryEnd else queryStart <= queryEnd) {
                        val queryBlank = t[if (queryStartFound) queryEnd else queryStart].code <= ' '.code
                        if (queryStartFound) {
                            if (!queryBlank) {
                                break
                            }
                            queryEnd--
                        } else if (queryBlank) {
                            queryStart++
                        } else {
                            queryStartFound = true
                        }
                    }
                    val query = t.subSequence(queryStart, queryEnd + 1).toString()
                    if (searchManager?.isValidQuery(query) == true) {
                        val networkManager = NetworkManager.instance
                        if (networkManager.canUseNetwork()) {
                            // Clears old rows before switching to SEARCHING. Unlike the timer
                            // path, this path does not show the spinner.
                            clearSearchResults()
                            state = State.SEARCHING
                            searchManager?.search(query, Flap.SearchType.MIXED, searchObserver, null, sortType)
                        } else {
                            // Assumes the hosting context is a FlipboardActivity, as
                            // onFinishInflate also does.
                            FLToast.showFailureToast(context as FlipboardActivity, context.getString(R.string.network_not_available))
                        }
                    } else {
                        state = State.IDLE
                    }
                }
            }

            Input.TEXT_CHANGED -> {
                // Cancelling first restarts the 250 ms window on each keystroke, so only the last
                // edit in a burst searches.
                cancelDelayTimer()
                val t: String = searchBox.text.toString()
                start = 0
                end = t.length - 1
                startFound = false
                while (if (startFound) start <= end else start <= end) {
                    blank = t[if (startFound) end else start].code <= ' '.code
                    if (startFound) {
                        if (!blank) {
                            break
                        }
                        end--
                    } else if (blank) {
                        start++
                    } else {
                        startFound = true
                    }
                }
                val query: String = t.subSequence(start, end + 1).toString()
                // A non-empty but invalid query drops to IDLE and keeps the old rows. Empty text
                // also clears the rows.
                if (query.isNotEmpty()) {
                    if (searchManager?.isValidQuery(query) == true) {
                        searchAdapter?.notifyDataSetChanged()
                        state = State.DELAYING
                        startDelayTimer() // Will go back to idle if no network request is eventually fired
                    } else {
                        state = State.IDLE
                    }
                } else {
                    clearSearchResults()
                    state = State.IDLE
                }
            }

            // Posted from the shared timer's thread. It is ignored unless still DELAYING, which
            // covers a tick that was already queued when Enter, a new edit or clearing changed the
            // state. The text is read again, so the box contents at fire time are searched.
            Input.DELAY_TIMER_FIRED -> if (state == State.DELAYING) {
                val t: String = searchBox.text.toString()
                start = 0
                end = t.length - 1
                startFound = false
                while (if (startFound) start <= end else start <= end) {
                    blank = t[if (startFound) end else start].code <= ' '.code
                    if (startFound) {
                        if (!blank) {
                            break
                        }
                        end--
                    } else if (blank) {
                        start++
                    } else {
                        startFound = true
                    }
                }
                val query: String = t.subSequence(start, end + 1).toString()
                if (searchManager?.isValidQuery(query) == true) {
                    state = State.SEARCHING
                    spinner?.visibility = VISIBLE
                    numOfResultItems = 0
                    searchManager?.search(query, Flap.SearchType.MIXED, searchObserver, null, sortType)
                } else {
                    state = State.IDLE
                }
            }

            // Dropped unless it came from this view's observer and args[1] equals the current
            // trimmed text. For example, late results for "cat" arriving after the box reads
            // "cats" are discarded.
            Input.SEARCH_RESULTS -> if (args[0] === searchObserver) {
                val t: String = searchBox.text.toString()
                start = 0
                end = t.length - 1
                startFound = false
                while (if (startFound) start <= end else start <= end) {
                    blank = t[if (startFound) end else start].code <= ' '.code
                    if (startFound) {
                        if (!blank) {
                            break
                        }
                        end--
                    } else if (blank) {
                        start++
                    } else {
                        startFound = true
                    }
                }
                val query = t.subSequence(start, end + 1).toString()
                val section: Any? = args[1]
                if (section != null && section == query) {
                    val result = args[2] as MixedSearchResult
                    // Destructures the first three components of MixedSearchResult by position.
                    // Only items and sectionGroups are null-checked below.
                    val (items, sections, sectionGroups) = result
                    success = true
                    numOfResultItems = 0
                    topResultOffered = false
                    // The adapter is cleared for every page, so each delivery replaces what was
                    // shown.
                    searchAdapter?.clearItems()
                    // Row order is sections block, then group block, then items block, and each
                    // header appears only when its block has content. For example, 2 sections, no
                    // groups and 3 items give types [2,3,3,0,1,1,1].
                    val mixedSearchItemList: MutableList<MixedSearchItem?> = ArrayList()
                    // Type 2 heads the sections, each section is a type 3 item
                    if (sections.isNotEmpty()) {
                        mixedSearchItemList.add(MixedSearchItem(2, null, null, null))
                        for (searchSection in sections) {
                            mixedSearchItemList.add(MixedSearchItem(3, searchSection, null, null))
                        }
                    }
                    // Type 4 heads the type 5 item that holds the whole section list
                    if (sectionGroups != null && sectionGroups.isNotEmpty()) {
                        mixedSearchItemList.add(MixedSearchItem(4, null, null, null))
                        mixedSearchItemList.add(MixedSearchItem(5, null, null, sectionGroups))
                    }
                    // Type 0 heads the results, each result is a type 1 item
                    if (items != null && items.isNotEmpty()) {
                        mixedSearchItemList.add(MixedSearchItem(0, null, null, null))
                        for (searchResultItem in items) {
                            mixedSearchItemList.add(MixedSearchItem(1, null, searchResultItem, null))
                        }
                    }
                    searchAdapter?.addItems(mixedSearchItemList)
                }
            }

            // Filtered the same way as SEARCH_RESULTS, so a stale completion leaves the state and
            // spinner alone.
            Input.SEARCH_COMPLETE -> if (args[0] === searchObserver) {
                val t: String = searchBox.text.toString()
                start = 0
                end = t.length - 1
                startFound = false
                while (if (startFound) start <= end else start <= end) {
                    blank = t[if (startFound) end else start].code <= ' '.code
                    if (startFound) {
                        if (!blank) {
                            break
                        }
                        end--
                    } else if (blank) {
                        start++
                    } else {
                        startFound = true
                    }
                }
                val query = t.subSequence(start, end + 1).toString()
                val section: Any? = args[1]
                if (section != null && section == query) {
                    state = State.DONE
                    val text: String = searchBox.text.toString()
                    var textStart = 0
                    var textEnd = text.length - 1
                    var textStartFound = false
                    while (if (textStartFound) textStart <= textEnd else textStart <= textEnd) {
                        val textBlank = text[if (textStartFound) textEnd else textStart].code <= ' '.code
                        if (textStartFound) {
                            if (!textBlank) {
                                break
                            }
                            textEnd--
                        } else if (textBlank) {
                            textStart++
                        } else {
                            textStartFound = true
                        }
                    }
                    searchQuery = text.subSequence(textStart, textEnd + 1).toString()
                    // The cast binds before the minus, so this is now minus args[2], the requestId
                    // passed by the observer, read as a millisecond timestamp.
                    val timeSpent: Long = System.currentTimeMillis() - args[2] as Long
                    // Only onError supplies a fourth argument, so a plain finish keeps success as
                    // set by the results.
                    if (args.size > 3 && args[3] is Throwable) {
                        success = false
                    }
                    hideProgress()
                    searchAdapter?.notifyDataSetChanged()
                    logSearchUsage(timeSpent, searchQuery, "main_search", success)
                }
            }

            else -> {
            }
        }
        // Panel switching happens only on an actual change of state, so repeated inputs in the
        // same state leave the flipper alone.
        if (oldState != state) {
            log.info("STATE %s => %s ON %s", oldState, state, input)
            log.debug("Search query is: " + searchManager?.query)
            if (state === State.IDLE) {
                resetPanel()
            } else {
                showRecentPanel()
            }
        }
    }

    /**
     * Does nothing when the layout has no spinner.
     */
    private fun hideProgress() {
        val progressBar = spinner
        if (progressBar != null) {
            progressBar.clearAnimation()
            spinner?.visibility = GONE
        }
    }

    /**
     * Child 0 of the lower flipper. The check avoids setting the child it already shows.
     */
    private fun showRecentPanel() {
        if (lower.displayedChild != 0) {
            lower.displayedChild = 0
        }
    }

    /**
     * Child 1 of the lower flipper.
     */
    private fun showResultsPanel() {
        if (lower.displayedChild != 1) {
            lower.displayedChild = 1
        }
    }

    /**
     * Acts only when not IDLE and returns whether it did. setText("") fires the watcher, whose
     * empty-text branch clears results and sets IDLE before the explicit switch below.
     */
    fun clearSearch(view: View?): Boolean {
        var ret = false
        if (state !== State.IDLE) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(searchBox.windowToken, 0)
            searchBox.setText("")
            searchBox.clearFocus()
            showResultsPanel()
            state = State.IDLE
            ret = true
        }
        return ret
    }

    /**
     * Cancels any earlier task and schedules a new one after 0.25 × 1000 = 250 ms on the app's
     * shared Timer. The task only posts an input, so handling happens on the main thread.
     */
    private fun startDelayTimer() {
        cancelDelayTimer()
        delayTimer = object : TimerTask() {
            override fun run() {
                postInput(Input.DELAY_TIMER_FIRED)
            }
        }
        FlipboardManager.instance.sharedTimer.schedule(delayTimer, (0.25f * 1000).toLong())
    }

    /**
     * Sends a search receive event, with success mapped to 1 or 0.
     */
    private fun logSearchUsage(time: Long, searchTerm: String?, navFrom: String?, success: Boolean) {
        UsageEvent.create(UsageEvent.EventAction.receive, UsageEvent.EventCategory.search)
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .set(UsageEvent.CommonEventData.success, if (success) 1 else 0)
                .set(UsageEvent.CommonEventData.time_spent, time)
                .set(UsageEvent.CommonEventData.search_term, searchTerm)
                .submit()
    }

    /**
     * Called on a result click, on touch-scroll start and on the keyboard search action. It
     * records the trimmed box text at the top of the recent entries and saves them, and returns
     * early for empty or all-blank text.
     */
    fun saveRecentSearches() {
        val text = searchBox.text.toString()
        var start = 0
        var end = text.length - 1
        var startFound = false
        while (if (startFound) start <= end else start <= end) {
            val blank = text[if (startFound) end else start].code <= ' '.code
            if (startFound) {
                if (!blank) {
                    break
                }
                end--
            } else if (blank) {
                start++
            } else {
                startFound = true
            }
        }
        val query = text.subSequence(start, end + 1).toString()
        if (query.isEmpty()) {
            return
        }
        // Make sure the recent searches header is the first item
        if (recentTrendingSearchItemList.isNullOrEmpty()
                || recentTrendingSearchItemList?.get(0)?.itemText != context?.resources?.getString(R.string.recent_searches)) {
            addRecentTrendingItem(0, context?.resources?.getString(R.string.recent_searches) ?: "", true, RecentTrendingSearchItem.TYPE_RECENT)
        }
        var isExisted = false
        var count = 1
        // Scans recent entries from index 1 up to the next header or the end. For example, recents
        // [cat, dog] with query "Dog" remove "dog" at index 2 and insert "Dog" at 1, giving [Dog,
        // cat].
        while (count < (recentTrendingSearchItemList?.size ?: 0) && recentTrendingSearchItemList?.get(count)?.isHeaderTitle != true) {
            if (query.lowercase() == recentTrendingSearchItemList?.get(count)?.itemText?.lowercase() || count == maxRecentItems) {
                // Remove duplicate entry, or the last one once the list is full
                recentTrendingSearchItemList?.removeAt(count)

                // Always put to top
                addRecentTrendingItem(1, query, false, RecentTrendingSearchItem.TYPE_RECENT)
                isExisted = true
                break
            }
            count++
        }

        // If not existed, we should also add it
        if (!isExisted) {
            addRecentTrendingItem(1, query, false, RecentTrendingSearchItem.TYPE_RECENT)
        }
        recentTrendingAdapter?.notifyDataSetChanged()
        // Collects only the recent entries, from index 1 up to the trending header, and writes
        // them under the key onFinishInflate reads at startup.
        val recentSearchItems: MutableList<String?> = ArrayList()
        var count2 = 1
        while (count2 < (recentTrendingSearchItemList?.size ?: 0)) {
            if (recentTrendingSearchItemList?.get(count2)?.isHeaderTitle == true) {
                break
            }
            val itemText: String = recentTrendingSearchItemList?.get(count2)?.itemText ?: ""
            recentSearchItems.add(itemText)
            count2++
        }
        val json = JsonSerializationWrapper.toJsonString(recentSearchItems)
        FlipboardManager.instance.settingsPrefs.edit().putString("recent_search_suggestions", json).apply()
    }

    /**
     * Appends a header and then its entries to the end of the list. onFinishInflate adds recents
     * before trending, which saveRecentSearches relies on when it treats index 0 and the next
     * header as the recent block's bounds.
     */
    private fun addRecentSection(list: List<String?>, sectionTitle: String, type: Int) {
        val size = list.size
        if (size > 0) {
            // No need to show recents header if they're empty
            addRecentTrendingItem(recentTrendingSearchItemList?.size ?: 0, sectionTitle, true, type)
            for (index in 0 until size) {
                addRecentTrendingItem(recentTrendingSearchItemList?.size ?: 0, list[index], false, type)
            }
        }
    }

    /**
     * Inserts into the shared suggestion list without notifying the adapter. Callers that edit
     * after setup, such as saveRecentSearches, call notifyDataSetChanged themselves.
     */
    private fun addRecentTrendingItem(index: Int, itemText: String?, isHeaderTitle: Boolean, type: Int) {
        val item = RecentTrendingSearchItem()
        item.itemText = itemText
        item.isHeaderTitle = isHeaderTitle
        item.type = type
        recentTrendingSearchItemList?.add(index, item)
    }

    /**
     * Nulling the field makes repeated calls no-ops and lets startDelayTimer start clean.
     */
    private fun cancelDelayTimer() {
        if (delayTimer != null) {
            delayTimer?.cancel()
            delayTimer = null
        }
    }

    /**
     * After this, edits and the keyboard action no longer reach handleInput. The focus and list
     * listeners stay attached.
     */
    fun removeSearchBoxListeners() {
        searchBox.setOnEditorActionListener(null)
        searchBox.removeTextChangedListener(myTextWatcher)
    }

    /**
     * May be called from any thread. handleInput always runs later on the main thread, in order
     * with UI events, and the args are spread back into its varargs.
     */
    fun postInput(input: Input, vararg args: Any) {
        FlipboardManager.instance.runOnMainThread(Runnable { handleInput(input, *args) })
    }

    private fun resetPanel() {
        showResultsPanel()
    }

    /**
     * Binds views and listeners in dependency order. The adapter exists before the list uses it,
     * and lower is found before the chip list inside it. The suggestion list is created and filled
     * before its adapter is built. The context must be a FlipboardActivity or the cast throws.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        this.activity = context as FlipboardActivity
        val activity = context as FlipboardActivity
        searchAdapter = SearchListAdapter(activity)
        searchList = findViewById<View>(R.id.search_result_list_view) as ListView
        searchList.adapter = searchAdapter
        val emptyView = findViewById<View>(R.id.empty_text) as FLTextView?
        if (emptyView != null) {
            searchList.emptyView = emptyView
        }
        // Saves the current query as recent before navigating. Types 0 and 2 (headers) open
        // SearchResultActivity for the raw box text as article or partner results. Type 1 opens
        // the item URL, and type 3 opens the section, while other row types do nothing.
        searchList.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                Tracker.onItemClick(parent, view, position, id)
                val adapter = parent?.adapter
                saveRecentSearches()
                if (adapter is SearchListAdapter) {
                    val (type, section, item) =
                        searchList.getItemAtPosition(position)
                                as MixedSearchItem
                    val text = searchBox.text.toString()
                    if (type == 0) {
                        val intent = Intent(context, SearchResultActivity::class.java)
                        intent.putExtra(SearchResultActivity.extraQuery, text)
                        intent.putExtra(SearchResultActivity.extraType, SearchResultActivity.typeArticle)
                        context.startActivity(intent)
                    } else if (type == 1) {
                        val bundle = Bundle()
                        if (item != null) {
                            val title: String? = item.title
                            if (title != null) {
                                val searchHighLightTag = FlipboardManager.instance.getConfigSetting().searchHighLightTag
                                // Strips the configured highlight tags from the title. For
                                // example, with tag em, "<em>Cat</em> news" becomes "Cat news".
                                bundle.putString("extra.title", title.replace("<" + searchHighLightTag + ">", "").replace("</" + searchHighLightTag + ">", ""))
                                bundle.putString("extra.excerpt", item.excerptText)
                                bundle.putString("extra.id", item.id)
                                bundle.putString("extra.publisher.name", item.publisherName)
                            }
                            bundle.putParcelable("extra.inline.image", item.image)
                        }
                        // Type 1 rows are always built with a non-null result item in
                        // SEARCH_RESULTS, and type 3 rows with a section.
                        DeepLinkRouter.instance.openSharedUrl(item!!.url, "search", bundle)
                    } else if (type == 2) {
                        val intent = Intent(context, SearchResultActivity::class.java)
                        intent.putExtra(SearchResultActivity.extraQuery, text)
                        intent.putExtra(SearchResultActivity.extraType, SearchResultActivity.typePartner)
                        context.startActivity(intent)
                    } else if (type == 3) {
                        DeepLinkRouter.instance.openActionURL(DeepLinkRouter.instance.sectionActionUrl(section!!.remoteid), "")
                    }
                }
            }
        }
        searchList.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // Only a finger-driven scroll drops focus, hides the keyboard and records the
                // query. Fling and idle states are ignored.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    searchBox.clearFocus()
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(searchBox.windowToken, 0)
                    saveRecentSearches()
                }
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}
        })
        lower = findViewById<View>(R.id.content_drawer_lower_view_flipper) as ViewFlipper
        categories = ArrayMap()
        searchSuggestions = ArrayList()
        resultKeys = HashSet()
        spinner = findViewById<View>(R.id.spinner) as ProgressBar?
        searchBox = findViewById<View>(R.id.searchEditText) as EditText
        searchBox.clearFocus()
        searchBox.onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                Tracker.onFocusChange(v, hasFocus)
                if (hasFocus) {
                    onSearchFocused()
                }
            }
        }
        // Returns false, so the editor's default action handling still runs after the query is
        // saved and searched.
        searchBox.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    saveRecentSearches()
                    hideKeyboard()
                    handleInput(Input.ENTER_PRESSED)
                }
                return false
            }
        })
        searchBox.addTextChangedListener(myTextWatcher)
        recentTrendingList = lower.findViewById<View>(R.id.recent_trending_list_view) as FlowLayout
        recentTrendingSearchItemList = ArrayList()

        // Add recent search suggestions if they exist
        val recentSearchJson = FlipboardManager.instance.settingsPrefs.getString("recent_search_suggestions", "")
        // The default "" means nothing was saved yet, so no recent section is added.
        if (recentSearchJson!!.isNotEmpty()) {
            val typeDescriptor = object : TypeDescriptor<List<String>>() {}
            val recentSearchSuggestions = JsonSerializationWrapper.readListFromString(recentSearchJson, typeDescriptor)
            addRecentSection(recentSearchSuggestions, activity.resources.getString(R.string.recent_searches), RecentTrendingSearchItem.TYPE_RECENT)
        }

        // Add trending search suggestions
        val trendingSuggestions = FlipboardManager.instance.getTrendingSearches()
        addRecentSection(trendingSuggestions, activity.resources.getString(R.string.trending_searches), RecentTrendingSearchItem.TYPE_TRENDING)
        // Tapping a chip sets the box text, which goes through TEXT_CHANGED and the usual 250 ms
        // delay.
        recentTrendingAdapter = RecentTrendingSearchAdapter(activity, recentTrendingSearchItemList, object : Action1<String> {
            override fun call(s: String?) {
                searchBox.setText(s)
                hideKeyboard()
            }
        })
        recentTrendingList.setAdapter(recentTrendingAdapter)
    }

    /**
     * Orders items by higher categoryListWeight first, then HEADER_TOP items, then higher
     * categoryWeight, then HEADER_SUB items, then category name ascending, then higher feed-type
     * rank. For example, list weights 2.0 and 1.5 give 1.5 − 2.0, which is not above 0, so the
     * result is −1 and item1 sorts first. Null items count as weight 0 and category "".
     */
    override fun compare(item1: SearchResultItem?, item2: SearchResultItem?): Int {
        val categoryListWeight1 = getCategoryListWeight(item1)
        val categoryListWeight2 = getCategoryListWeight(item2)
        return if (categoryListWeight2 != categoryListWeight1) {
            if (categoryListWeight2 - categoryListWeight1 > 0f) 1 else -1
        } else {
            if (item1 != null && item1.feedType?.startsWith(SearchResultItem.FEED_TYPE_HEADER_TOP) == true) {
                if (item2 != null && item2.feedType?.startsWith(SearchResultItem.FEED_TYPE_HEADER_TOP) == true) 0 else -1
            } else {
                if (item2 != null && item2.feedType?.startsWith(SearchResultItem.FEED_TYPE_HEADER_TOP) == true) {
                    return 1
                }
                val categoryWeight1 = getCategoryWeight(item1)
                val categoryWeight2 = getCategoryWeight(item2)
                return if (categoryWeight2 != categoryWeight1) {
                    if (categoryWeight2 - categoryWeight1 > 0f) 1 else -1
                } else {
                    if (item1 != null && item1.feedType?.startsWith(SearchResultItem.FEED_TYPE_HEADER_SUB) == true) {
                        if (item2 != null && item2.feedType?.startsWith(SearchResultItem.FEED_TYPE_HEADER_SUB) == true) 0 else -1
                    } else {
                        if (item2 != null && item2.feedType?.startsWith(SearchResultItem.FEED_TYPE_HEADER_SUB) == true) {
                            return 1
                        }
                        val category1 = getCategory(item1)
                        val category2 = getCategory(item2)
                        if (category1 != category2) {
                            return category1.compareTo(category2)
                        }
                        val feedTypeRank1 = getFeedTypeRank(item1)
                        val feedTypeRank2 = getFeedTypeRank(item2)
                        // Neither item is a header here, so the ranks are 0 or −1 and collapsed
                        // items go last.
                        if (feedTypeRank2 - feedTypeRank1 > 0f) 1 else if (feedTypeRank2 == feedTypeRank1) 0 else -1
                    }
                }
            }
        }
    }

    /**
     * Returns the category weight of an item.
     * Otherwise returns 0;
     */
    private fun getCategoryWeight(item: SearchResultItem?): Float {
        var ret = 0f
        if (item != null) {
            ret = item.categoryWeight
        }
        return ret
    }

    /**
     * Returns weight rank of a list of items in a category
     * Otherwise returns 0;
     */
    private fun getCategoryListWeight(item: SearchResultItem?): Float {
        var ret = 0f
        if (item != null) {
            ret = item.categoryListWeight
        }
        return ret
    }

    /**
     * Returns the rank of an item by its feed type: headers rank first, collapsed items last.
     * Otherwise returns 0;
     */
    private fun getFeedTypeRank(item: SearchResultItem?): Float {
        var ret: Float = 0F
        // Matches by prefix, so any feed type starting with a header constant ranks as a header.
        if (item != null && item.feedType?.startsWith(SearchResultItem.FEED_TYPE_HEADER_TOP) == true) {
            ret = Float.MAX_VALUE
        } else if (item != null && item.feedType?.startsWith(SearchResultItem.FEED_TYPE_HEADER_SUB) == true) {
            ret = Float.MAX_VALUE
        } else if (item != null && item.feedType?.startsWith(SearchResultItem.FEED_TYPE_COLLAPSED) == true) {
            ret = -1f
        }
        return ret
    }

    /**
     * Returns the category that an item belongs to, or an empty string.
     */
    private fun getCategory(item: SearchResultItem?): String {
        var ret: String = ""
        if (item != null && item.category != null) {
            ret = item.category
        }
        return ret
    }

    private fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses HIDE_NOT_ALWAYS, while clearSearch and the scroll listener pass 0.
        imm.hideSoftInputFromWindow(searchBox.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    fun onSearchFocused() {
        FlipboardUtil.assertUiThread("FLSearchView:onSearchClicked")
        // Outside IDLE, focusing leaves the panels as they are.
        if (state === State.IDLE) {
            showResultsPanel()
            searchBox.requestFocus()
        }
    }

    private fun onClearClicked(): Boolean {
        val textCleared = clearSearch(null)
        return textCleared
    }

    /**
     * UI-thread only. It empties the containers and adapter, hides the spinner, shows child 1,
     * resets the counters and removes the footer only if the list has one and this view holds it.
     */
    fun clearSearchResults() {
        FlipboardUtil.assertUiThread("FLSearchView:clearSearchResults")
        categories?.clear()
        searchSuggestions?.clear()
        resultKeys?.clear()

        hideProgress()
        searchAdapter?.clearItems()
        resetPanel()
        dynamicSearchResultsStartIndex = 0
        totalMediumSearchResults = 0
        if (searchList.footerViewsCount > 0 && footerView != null) {
            searchList.removeFooterView(footerView)
        }
    }

    /**
     * IDLE means nothing pending, DELAYING means the debounce timer is set, SEARCHING means a
     * request is running, and DONE means the current text's search completed.
     */
    enum class State {
        IDLE,
        DELAYING,
        SEARCHING,
        DONE
    }

    /**
     * handleInput acts on five of these. SEARCH_ONE_RESULT and LOCAL_SEARCH_COMPLETE fall into its
     * empty else branch.
     */
    enum class Input {
        ENTER_PRESSED,
        TEXT_CHANGED,
        DELAY_TIMER_FIRED,
        SEARCH_ONE_RESULT,
        SEARCH_RESULTS,
        SEARCH_COMPLETE,
        LOCAL_SEARCH_COMPLETE
    }

    companion object {
        private val log: Log = Log.getLog("flsearchview", FlipboardUtil.isCdnLogEnabled())
        private var isNotDebugBuild: Boolean
        private var isNotDebugBuildCopy = false

        /**
         * Both flags take the negation of FlipboardManager.isChinaBuild once, when the class first
         * loads.
         */
        init {
            isNotDebugBuild = !FlipboardManager.isChinaBuild
            isNotDebugBuildCopy = !FlipboardManager.isChinaBuild
        }
    }
}
