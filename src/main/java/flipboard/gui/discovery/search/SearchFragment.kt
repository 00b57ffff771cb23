/*
 * A search screen that shows stored recent queries and trending entries while idle. On submit it
 * calls FlapClient.search2 and builds one sectioned result list of articles, partners, referrers
 * and hashtags, with each block capped at three rows plus a show-more row. Two adapters read lists
 * owned by the fragment (searchData and recentTrendingData); code mutates those lists in place and
 * then calls notifyDataSetChanged. Recent queries persist in shared preferences, and every submit,
 * scroll-drag or result tap saves the current text first. Hashtag follow and unfollow go through
 * network calls, update FollowCircleManager, post FollowHashTagEvent and may prompt for push.
 */
package flipboard.gui.discovery.search

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardPageFragment
import flipboard.activities.SearchResultActivity
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.event.FollowHashTagEvent
import flipboard.event.FollowHashTagInterface
import flipboard.gui.FLToast
import flipboard.gui.dialog.FLAlertDialog
import flipboard.gui.discovery.search.adapter.rencenttrending.RecentTrendingAdapter
import flipboard.gui.discovery.search.adapter.search.SearchAdapter
import flipboard.gui.discovery.search.data.BaseRecentTrendingData
import flipboard.gui.discovery.search.data.RecentData
import flipboard.gui.discovery.search.data.RecentTrendingDataTitle
import flipboard.gui.discovery.search.data.TrendingData
import flipboard.gui.discovery.search.data.TrendingListData
import flipboard.model.BaseSearchData
import flipboard.model.Hashtag
import flipboard.model.RefferListData
import flipboard.model.SearchResponse
import flipboard.model.SearchShowMoreData
import flipboard.model.SearchTitle
import flipboard.model.SearchType
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.toolbox.AndroidUtil
import flipboard.util.ActivityUtil
import flipboard.util.FlipboardUtil
import flipboard.util.FollowCircleManager
import flipboard.util.SharePreferencesUtils
import flipboard.util.UsageEventUtils
import flipboard.util.defaultSharedPreferences
import flipboard.util.isNotNullOrEmpty
import flipboard.util.setGone
import flipboard.util.setInvisible
import flipboard.util.setVisible

import android.widget.EditText

import org.greenrobot.eventbus.EventBus

class SearchFragment : FlipboardPageFragment(), FollowHashTagInterface {
    /**
     * Each view accessor calls requireView().findViewById on every read, so it throws if used
     * before onCreateView returns or after the view is destroyed; the adapter callbacks below
     * depend on the view still being alive.
     */
    private val rv_recent_trending: RecyclerView get() = requireView().findViewById(R.id.rv_recent_trending)
    private val rv_searched: RecyclerView get() = requireView().findViewById(R.id.rv_searched)
    private val iv_delete_edit: View get() = requireView().findViewById(R.id.iv_delete_edit)
    private val et_search_text: EditText get() = requireView().findViewById(R.id.et_search_text)
    private val tv_search: View get() = requireView().findViewById(R.id.tv_search)
    private val empty_text: View get() = requireView().findViewById(R.id.empty_text)
    /**
     * Read from the arguments in onCreateView. When true, the search asks only for hashtags, the
     * article, partner and referrer blocks are skipped, and no trending block is built.
     */
    private var circleMode = false
    /**
     * Keeps loadMore from sending a second page request while one is pending; it is set before the
     * request and cleared only in the error and completion callbacks.
     */
    private var loading = false

    companion object {
        /**
         * Packs the initial query and the circle flag into arguments; onCreateView reads them back
         * under the same keys, so the keys must stay in sync.
         */
        fun newInstance(text: String?, circleMode: Boolean): SearchFragment {
            val fragment = SearchFragment()
            val bundle = Bundle()
            bundle.apply {
                putString("key_search_intent_text", text)
                putBoolean("key_search_circle", circleMode)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        circleMode = arguments?.getBoolean("key_search_circle", false) ?: false
        intentText = arguments?.getString("key_search_intent_text") ?: ""
        // The layout is inflated without a parent, so a container does not apply the root's layout
        // params from the XML.
        return inflater.inflate(R.layout.fragment_search, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs before any search because startSearch and loadMore both read searchType.
        if (circleMode) {
            searchType = "hashtag"
        }
        focusSearchInput()

        val recentTrendingLayoutManager = LinearLayoutManager(activity)
        rv_recent_trending.layoutManager = recentTrendingLayoutManager
        rv_recent_trending.adapter = recentTrendingAdapter

        val searchLayoutManager = LinearLayoutManager(activity)
        rv_searched.layoutManager = searchLayoutManager
        rv_searched.adapter = searchAdapter

        // Clearing the field also drops any shown results and returns to the recent/trending list.
        iv_delete_edit.setOnClickListener {
            et_search_text.text.clear()
            showRecentView()
        }
        // Submit path: the text is saved to recents before it is read, and a blank query falls
        // back to the recent/trending list instead of searching.
        tv_search.setOnClickListener {
            saveRecentSearch()
            AndroidUtil.hideSoftKeyboard(activity)
            searchText = et_search_text.text.toString()
            if (!searchText.isNullOrBlank()) {
                startSearch(searchText)
            } else {
                showRecentView()
            }
        }
        et_search_text.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Acting only on ACTION_DOWN keeps the key-up event from running a second search;
                // returning false lets the EditText still handle the key.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    saveRecentSearch()
                    AndroidUtil.hideSoftKeyboard(activity)
                    searchText = et_search_text.text.toString()
                    if (!searchText.isNullOrBlank()) {
                        startSearch(searchText)
                    } else {
                        showRecentView()
                    }
                }
            }
            false
        }
        et_search_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Only the clear button's visibility follows the text; typing does not trigger a
            // search.
            override fun afterTextChanged(sLength: Editable?) {
                if (sLength != null) {
                    if (sLength.isNotEmpty()) {
                        setVisible(iv_delete_edit)
                    } else {
                        setInvisible(iv_delete_edit)
                    }
                }
            }
        })
        rv_searched.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // When the user starts dragging the results, the keyboard is dismissed and the
                // query is recorded.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    saveRecentSearch()
                    AndroidUtil.hideSoftKeyboard(activity)
                }
            }
        })
        refreshRecentTrending()
    }

    /**
     * Opens the keyboard on the input. When an initial text came from the arguments, it hides the
     * keyboard again and fills the field with the caret at the end; it does not start a search.
     */
    fun focusSearchInput() {
        et_search_text.requestFocus()
        AndroidUtil.showSoftKeyboard(activity, et_search_text, 0)
        if (!intentText.isNullOrBlank()) {
            AndroidUtil.hideSoftKeyboard(activity)
            et_search_text.setText(intentText)
            et_search_text.setSelection(et_search_text.text.length)
        }
    }

    /**
     * Moves the current query to the front of the stored RecentData and writes it back. A blank
     * query, or one already at index 0, returns early, so the many callers don't rewrite
     * preferences. Example: stored [b, a] with query a; remove gives [b], then insert gives [a,
     * b]. The list is not trimmed here.
     */
    fun saveRecentSearch() {
        val recentData = SharePreferencesUtils.getObject(activity, "key_search_recent_search", RecentData())
        val query = et_search_text.text.toString()
        if (query.isNullOrBlank()) {
            return
        }
        if (isNotNullOrEmpty(recentData.recentItems) && recentData.recentItems[0] == query) {
            return
        }
        recentData.recentItems.remove(query)
        recentData.recentItems.add(0, query)
        SharePreferencesUtils.putObject(activity, "key_search_recent_search", recentData)
        refreshRecentTrending()
    }

    /**
     * Rebuilds recentTrendingData from scratch. It adds a recent title and the RecentData only
     * when entries exist. Outside circle mode it then always adds the trending title, followed by
     * one TrendingListData only when it holds any item.
     */
    private fun refreshRecentTrending() {
        recentTrendingData.clear()
        val recentData: RecentData = SharePreferencesUtils.getObject(activity, "key_search_recent_search", RecentData())
        if (isNotNullOrEmpty(recentData.recentItems)) {
            val recentTitle = resources.getString(R.string.recent_searches)
            recentTrendingData.add(RecentTrendingDataTitle(recentTitle, true))
            recentTrendingData.add(recentData)
        }
        if (!circleMode) {
            val trendings = FlipboardManager.instance.trendingSearches
            val config = FlipboardManager.instance.exploreConfig
            val trendingTitle = resources.getString(R.string.trending_searches)
            recentTrendingData.add(RecentTrendingDataTitle(trendingTitle, false))
            val trendingList = ArrayList<TrendingData>()
            val trendingListData = TrendingListData()
            config?.run {
                if (isNotNullOrEmpty(searchQuickAccess)) {
                    for (i in searchQuickAccess) {
                        val title = i.title
                        val actionURL = i.actionURL
                        trendingList.add(TrendingData(title, actionURL))
                    }
                    // Quick-access entries become the list's items, so trending searches appended
                    // below follow them in the same list.
                    trendingListData.items = trendingList
                }
            }

            // Trending searches are appended when present. The list is added to the adapter
            // whenever it holds any entry, quick-access or trending.
            if (isNotNullOrEmpty(trendings)) {
                for (i in trendings) {
                    val trendingData = TrendingData(i)
                    trendingListData.items.add(trendingData)
                }
            }
            if (isNotNullOrEmpty(trendingListData.items)) {
                recentTrendingData.add(trendingListData)
            }
        }
        // One notify covers the whole rebuild, because the list was cleared and refilled in place.
        recentTrendingAdapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns to the idle state: results are emptied so a stale list cannot reappear, and
     * visibility swaps back to the recent/trending list.
     */
    fun showRecentView() {
        et_search_text.requestFocus()
        AndroidUtil.showSoftKeyboard(activity, et_search_text, 0)
        searchData.clear()
        searchAdapter.notifyDataSetChanged()
        setGone(rv_searched)
        setVisible(rv_recent_trending)
        setGone(empty_text)
    }

    /**
     * Shows the results list at once, then fills searchData when the response arrives. The view
     * null checks drop responses that arrive after the view is gone. Each block appends a
     * SearchTitle header and then rows, in this order: articles, partners, referrers, hashtags.
     */
    private fun startSearch(searchText: String) {
        setGone(rv_recent_trending)
        setGone(empty_text)
        setVisible(rv_searched)
        FlapClient.search2(searchText, searchType, "").subscribe({
            if (view == null) return@subscribe
            if (it.success) {
                UsageEventUtils.logSearchTermReceive(searchText)
                searchData.clear()
                //article handle
                if (!circleMode && isNotNullOrEmpty(it.items)) {
                    // Article block: with 5 items, rows 0..2 are shown, a show-more row follows,
                    // and items 3..4 go to extraItems. Show-more for articles opens
                    // SearchResultActivity rather than expanding in place.
                    itemNextPage = it.item_nextPage
                    val type = SearchType.ARTICLE
                    searchData.add(SearchTitle("相关文章", false, type, searchText))
                    if (it.items.size <= 3) {
                        searchData.addAll(it.items)
                    } else {
                        searchData.addAll(it.items.subList(0, 3))
                        searchData.add(SearchShowMoreData(type, searchText))
                        extraItems.clear()
                        extraItems.addAll(it.items.subList(3, it.items.size))
                    }
                }

                //partner handle
                if (!circleMode && isNotNullOrEmpty(it.sections)) {
                    // Partners get a show-more row even with three or fewer results when the
                    // server returned a next-page cursor, since loadMore can fetch more.
                    // extraSections is cleared so leftovers from an earlier query are not
                    // inserted.
                    sectionNextPage = it.section_nextPage
                    val type = SearchType.PATNER
                    searchData.add(SearchTitle("相关媒体", false, type, searchText))
                    if (it.sections.size <= 3) {
                        extraSections.clear()
                        searchData.addAll(it.sections)
                        if (!sectionNextPage.isNullOrBlank()) {
                            searchData.add(SearchShowMoreData(type, searchText))
                        }
                    } else {
                        searchData.addAll(it.sections.subList(0, 3))
                        searchData.add(SearchShowMoreData(type, searchText))
                        extraSections.clear()
                        extraSections.addAll(it.sections.subList(3, it.sections.size))
                    }
                }
                //referrer handle
                if (!circleMode && isNotNullOrEmpty(it.referrers)) {
                    // Referrers are packed into a single list row. Show-more appears at five or
                    // more and opens a user list screen.
                    val type = SearchType.REFERRER
                    searchData.add(SearchTitle("相关推荐人", false, type))
                    searchData.add(RefferListData(it.referrers))
                    if (it.referrers.size >= 5) {
                        searchData.add(SearchShowMoreData(type, searchText))
                    }
                }

                //hashtags handle
                if (isNotNullOrEmpty(it.hashtags)) {
                    // This is the only block that runs in circle mode. Past three results, the
                    // rest go to extraHashtags, which show-more expands in place.
                    val type = SearchType.HASHTAG
                    searchData.add(SearchTitle("相关小馆", false, type))
                    if (it.hashtags.size <= 3) {
                        searchData.addAll(it.hashtags)
                    } else {
                        searchData.addAll(it.hashtags.subList(0, 3))
                        searchData.add(SearchShowMoreData(type, searchText))
                        extraHashtags.clear()
                        extraHashtags.addAll(it.hashtags.subList(3, it.hashtags.size))
                    }
                }
                searchAdapter.notifyDataSetChanged()
                // An empty result switches the screen to the empty text.
                updateEmptyState()
            } else {
                searchData.clear()
                searchAdapter.notifyDataSetChanged()
                updateEmptyState()
            }
        }, {
            // A failed request is shown the same way as an unsuccessful response: results cleared
            // and the empty state shown.
            if (view == null) return@subscribe
            searchData.clear()
            searchAdapter.notifyDataSetChanged()
            updateEmptyState()
        }, {})
    }

    private fun notifySearchChanged() {
        searchAdapter.notifyDataSetChanged()
    }

    /**
     * Only switches to the empty text when there are no rows; it never restores the lists, which
     * startSearch and showRecentView do.
     */
    private fun updateEmptyState() {
        if (searchData.isNullOrEmpty()) {
            setGone(rv_recent_trending)
            setGone(rv_searched)
            setVisible(empty_text)
        }
    }

    /**
     * 关注回调
     */
    private fun handleFollowResult(result: Boolean, hashtag: Hashtag) {
        // On success the hashtag is marked followed in FollowCircleManager. isFollowed is set on
        // the same object that searchData holds, so the notify redraws its button, and the posted
        // event lets other listeners refresh.
        if (result) {
            UsageEventUtils.logCircleFollow("search", hashtag.hashtagId, hashtag.displayName)
            FollowCircleManager.setFollowed(hashtag.id, true)
            // The push prompt is shown after each follow until the user picks "不再询问". After that,
            // notifications are set off on the server, the hashtag is marked locally as switched
            // off, and a plain success toast is shown.
            if (!defaultSharedPreferences().getBoolean("pref_hasShow_hashtags_push_dialog_allcircle", false)) {
                showOpenPushDialog(hashtag)
            } else {
                customizePush(hashtag.id, false, false)
                hashtag.notificationSwitch = false
                FLToast.showSuccessToast(activity as FlipboardActivity, getString(R.string.follow_success))
            }
            hashtag.isFollowed = true
            searchAdapter.notifyDataSetChanged()
            EventBus.getDefault().post(FollowHashTagEvent(this))
        } else {
            FLToast.showFailureToast(activity as FlipboardActivity, getString(R.string.follow_fail))
        }
    }

    /**
     * Following runs at once; unfollowing asks for confirmation first. An error from either
     * request is handled as a failed result.
     */
    private fun toggleFollowHashtag(hashtag: Hashtag) {
        if (!hashtag.isFollowed) {
            FlapClient.followHashtag2(hashtag.id).subscribe({
                handleFollowResult(it.success, hashtag)
            }, {
                handleFollowResult(false, hashtag)
            })
        } else {
            FLAlertDialog.Builder(activity as FlipboardActivity).setTitleRes(R.string.are_you_sure_cancel_follow).setNegativeButtonRes(R.string.button_cancel, null).setPositiveButtonRes(R.string.button_confirm) { _, _ ->
                FlapClient.unfollowHashtag2(hashtag.id).subscribe({
                    handleUnfollowResult(it.success, hashtag)
                }, {
                    handleUnfollowResult(false, hashtag)
                })
            }.show()
        }
    }

    private fun showOpenPushDialog(hashtag: Hashtag) {
        // The negative button turns push off on the server. The positive button turns it on,
        // updates the row and checks system notification settings. The neutral button only stores
        // the flag that makes handleFollowResult skip this dialog from then on.
        FLAlertDialog.Builder(activity as FlipboardActivity).setTitle("关注成功，需要打开小馆精选内容推送吗？").setNegativeButton("不打开") { _, _ ->
            customizePush(hashtag.id, false, false)
        }.setPositiveButton("打开精选推送") { _, _ ->
            customizePush(hashtag.id, true, false, hashtag.displayName)
            hashtag.notificationSwitch = true
            searchAdapter.notifyDataSetChanged()
            FlipboardUtil.checkNotificationsEnabled(activity as FlipboardActivity)
        }.setNeutralButton("不再询问") { _, _ ->
            defaultSharedPreferences().edit().putBoolean("pref_hasShow_hashtags_push_dialog_allcircle", true).apply()
        }.show()
    }


    /**
     * A success toast appears only when the request succeeds with isOpen true, and it names
     * displayName; any error shows a failure toast.
     */
    private fun customizePush(id: String, isOpen: Boolean, showToast: Boolean = true, displayName: String = "") {
        FlapClient.updateUserHashtagSwitch2(id, isOpen).subscribe({ response ->
            if (response.success && isOpen) {
                FLToast.showSuccessToast(activity as FlipboardActivity, "成功定制「${displayName}」精选推送～")
            }
        }, {
            FLToast.showFailureToast(activity as FlipboardActivity, "失败，请稍后重试")
        })
    }

    /**
     * Mirrors handleFollowResult: the local follow state, the row and the event change only on
     * success.
     */
    private fun handleUnfollowResult(result: Boolean, hashtag: Hashtag) {
        if (result) {
            FollowCircleManager.setFollowed(hashtag.id, false)
            FLToast.showSuccessToast(activity as FlipboardActivity, getString(R.string.cancel_follow_success))
            hashtag.isFollowed = false
            searchAdapter.notifyDataSetChanged()
            EventBus.getDefault().post(FollowHashTagEvent(this))
        } else {
            FLToast.showFailureToast(activity as FlipboardActivity, getString(R.string.cancel_follow_fail))
        }
    }

    /**
     * Shared with SearchAdapter by reference, so every mutation must be followed by a notify. It
     * must stay declared before searchAdapter, because Kotlin runs property initializers in
     * declaration order and the adapter's initializer reads this list.
     */
    private val searchData = ArrayList<BaseSearchData>()
    /**
     * Every row callback first saves the query and hides the keyboard, then navigates and logs the
     * navigation.
     */
    private var searchAdapter = SearchAdapter(searchData, onSectionClick = {
        saveRecentSearch()
        AndroidUtil.hideSoftKeyboard(activity)
        DeepLinkRouter.openRemoteSection(it.remoteid, "search")
        UsageEventUtils.logSearchNavigate()
    }, onArticleClick = {
        saveRecentSearch()
        AndroidUtil.hideSoftKeyboard(activity)
        val extras = Bundle()
        it.title?.run {
            val titleHighlightTag = FlipboardManager.instance.getConfigSetting().searchHighLightTag
            // Strips the highlight tag from the title. For example, with tag b, "<b>foo</b> bar"
            // becomes "foo bar".
            val modifiedTitle = replace("<$titleHighlightTag>", "").replace("</$titleHighlightTag>", "")
            extras.putString("extra.title", modifiedTitle)
            extras.putString("extra.excerpt", it.excerptText)
            extras.putString("extra.id", it.id)
            extras.putString("extra.publisher.name", it.publisherName)
        }
        extras.putParcelable("extra.inline.image", it.image)
        DeepLinkRouter.openSharedUrl(it.url, "search", extras)
        UsageEventUtils.logSearchNavigate()
    }, onTopicClick = {
        saveRecentSearch()
        AndroidUtil.hideSoftKeyboard(activity)
        DeepLinkRouter.openRemoteSection(it.remoteid, "search_topic")
        UsageEventUtils.logSearchNavigate()
    }, onReferrerClick = {
        saveRecentSearch()
        AndroidUtil.hideSoftKeyboard(activity)
        ActivityUtil.openBigVProfile(activity, it.uid, "search")
        UsageEventUtils.logSearchNavigate()
    }, onHashtagClick = {
        saveRecentSearch()
        AndroidUtil.hideSoftKeyboard(activity)
        ActivityUtil.openCircleById(activity, it.id, "search")
        UsageEventUtils.logSearchNavigate()
    }, onShowMoreClick = { searchShowMoreData, position ->
        saveRecentSearch()
        AndroidUtil.hideSoftKeyboard(activity)
        when (searchShowMoreData.type) {
            SearchType.PATNER -> {
                // position is the show-more row's index, which loadMore replaces or inserts
                // around.
                loadMore(searchShowMoreData.searchText, position)
            }
            SearchType.ARTICLE -> {
                val intent = Intent(activity, SearchResultActivity::class.java)
                intent.putExtra(SearchResultActivity.extraQuery, searchShowMoreData.searchText)
                intent.putExtra(SearchResultActivity.extraType, SearchResultActivity.typeArticle)
                startActivity(intent)
            }
            SearchType.HASHTAG -> {
                // The show-more row is replaced by the buffered hashtags. Once the row is gone,
                // the same buffer cannot be expanded twice.
                searchData.removeAt(position)
                searchData.addAll(position, extraHashtags)
                notifySearchChanged()
            }
            SearchType.REFERRER -> {
                // Referrers are never expanded in place; the full list opens on another screen.
                ActivityUtil.openSearchUserList(activity, searchShowMoreData.searchText)
            }
            else -> {}
        }
    }, onHashtagFollowClick = {
        saveRecentSearch()
        AndroidUtil.hideSoftKeyboard(activity)
        toggleFollowHashtag(it)
    })
    /**
     * Shared with RecentTrendingAdapter and rebuilt only by refreshRecentTrending.
     */
    private val recentTrendingData = ArrayList<BaseRecentTrendingData>()
    /**
     * The first callback searches a tapped recent or trending text without adding it to recents.
     * The second writes null over the stored recents and rebuilds the list.
     */
    private var recentTrendingAdapter = RecentTrendingAdapter(recentTrendingData,
            { recentTrending ->
                if (!recentTrending.isNullOrBlank()) {
                    AndroidUtil.hideSoftKeyboard(activity)
                    et_search_text.setText(recentTrending)
                    et_search_text.setSelection(et_search_text.text.length)
                    startSearch(recentTrending)
                }
            },
            {
                SharePreferencesUtils.putObject(activity, "key_search_recent_search", null)
                refreshRecentTrending()
            })

    /**
     * Default query type; in circle mode onViewCreated replaces it before any search.
     */
    private var searchType = "article_hashtag"
    private var intentText = ""
    private var searchText = ""
    /**
     * Paging cursor for partners. A blank value means no more server pages, so loadMore only
     * expands extraSections.
     */
    private var sectionNextPage: String? = ""
    private val extraSections = ArrayList<SearchResponse.Section>()
    private val extraHashtags = ArrayList<Hashtag>()
    private var itemNextPage: String? = ""
    private val extraItems = ArrayList<SearchResponse.Item>()

    /**
     * Out-of-range positions return early. With no next page, the show-more row is swapped for the
     * buffered sections. Otherwise the next page is fetched, and the row is removed only if the
     * new cursor is blank. Buffered sections go in at position and new ones after them. Example:
     * position 5, 2 buffered, 3 new; buffered rows land at 5–6, new rows at 7–9, and a kept
     * show-more row moves to 10.
     */
    private fun loadMore(searchText: String, position: Int) {
        if (searchData.size <= position) {
            return
        }
        if (sectionNextPage.isNullOrBlank()) {
            searchData.removeAt(position)
            searchData.addAll(position, extraSections)
            extraSections.clear()
            searchAdapter.notifyDataSetChanged()
            return
        }
        if (loading) {
            return
        }
        loading = true
        FlapClient.search2(searchText, searchType, sectionNextPage).subscribe({
            if (it.success) {
                UsageEventUtils.logSearchTermReceive(searchText)
                sectionNextPage = it.section_nextPage
                if (sectionNextPage.isNullOrBlank()) {
                    searchData.removeAt(position)
                }

                // The count is taken before the buffer is cleared, so the new sections are placed
                // after the buffered ones.
                val extraSectionsCount = extraSections.size
                if (isNotNullOrEmpty(extraSections)) {
                    searchData.addAll(position, extraSections)
                    extraSections.clear()
                }
                if (isNotNullOrEmpty(it.sections)) {
                    searchData.addAll(position + extraSectionsCount, it.sections)
                }
                searchAdapter.notifyDataSetChanged()
            }
        }, {
            loading = false
        }) {
            loading = false
        }
    }
}
