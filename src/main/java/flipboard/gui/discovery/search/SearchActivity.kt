/*
 * Runs a search screen: an input field, a list of recent and trending queries shown while idle,
 * and a results list filled from FlapClient.search2. Typing Enter or tapping a suggestion calls
 * startSearchText, which rebuilds searchResults into titled groups (sections, referrers, hashtags,
 * articles) and keeps overflow sections and hashtags in pending lists until a "show more" row is
 * tapped. searchResults and recentTrendingList are mutated in place by the activity and redrawn
 * through their adapters with notifyDataSetChanged. Each tap on a result first records the typed
 * query as a recent search and hides the keyboard, then navigates or follows. The companion
 * helpers take the activity explicitly, so they act on its fields and views rather than on any
 * state of their own.
 */
package flipboard.gui.discovery.search

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import flipboard.activities.BigVProfileActivity
import flipboard.activities.FlipboardActivity
import flipboard.activities.SearchResultActivity
import flipboard.app.DeepLinkRouter
import flipboard.util.SharePreferencesUtils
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
import flipboard.gui.view.LoadMoreRecyclerView
import flipboard.model.BaseSearchData
import flipboard.model.FlapObjectResult
import flipboard.model.Hashtag
import flipboard.model.RefferListData
import flipboard.model.SearchResponse
import flipboard.model.SearchShowMoreData
import flipboard.model.SearchTitle
import flipboard.model.SearchType
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import flipboard.util.FollowCircleManager
import flipboard.util.defaultSharedPreferences
import flipboard.util.gone
import flipboard.util.invisible
import flipboard.util.isNotNullOrEmpty
import flipboard.util.visible

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

import rx.functions.Action0
import rx.functions.Action1

class SearchActivity : FlipboardActivity(), FollowHashTagInterface {

    /**
     * Pixel height the content view is shifted down in onCreate and slid back up by in onStart.
     */
    private var tabHeight = 0
    /**
     * Set from the intent; when true, only hashtag results are shown, the query source becomes
     * "hashtag" and the trending block is left out.
     */
    private var isCircleSearch = false
    /**
     * Guards the "more sections" request so repeated taps start only one request at a time;
     * cleared on error and on completion.
     */
    private var isLoadingPartner = false
    /**
     * Guards article load-more the same way, so a scroll that fires the callback again while a
     * page is in flight is ignored.
     */
    private var isLoadingArticle = false
    /**
     * The single backing list for searchAdapter; every change here must be followed by
     * notifyDataSetChanged to stay in step with the screen.
     */
    private val searchResults = ArrayList<BaseSearchData>()
    /**
     * Each lambda handles one kind of tap from the adapter, and each starts by saving the current
     * query as a recent search and hiding the keyboard.
     */
    private val searchAdapter: SearchAdapter = SearchAdapter(searchResults, { title ->
        saveRecentSearch(this)
        AndroidUtil.hideSoftKeyboard(this)
        when (title.searchType) {
            SearchType.PATNER -> {
                //更多 相关媒体
                startActivity(Intent(this, SearchResultActivity::class.java).apply {
                    putExtra(SearchResultActivity.extraQuery, title.query)
                    putExtra(SearchResultActivity.extraType, SearchResultActivity.typePartner)
                })
            }
            SearchType.ARTICLE -> {
                //更多 相关文章
                startActivity(Intent(this, SearchResultActivity::class.java).apply {
                    putExtra(SearchResultActivity.extraQuery, title.query)
                    putExtra(SearchResultActivity.extraType, SearchResultActivity.typeArticle)
                })
            }
            else -> {}
        }
    }, { section ->
        saveRecentSearch(this)
        AndroidUtil.hideSoftKeyboard(this)
        // Sections open by remote id with "search" as the navigation source, and a navigate event
        // is logged.
        DeepLinkRouter.openRemoteSection(section.remoteid, "search")
        UsageEvent.create(UsageEvent.EventAction.navigate, UsageEvent.EventCategory.search).submit()
    }, { item ->
        saveRecentSearch(this)
        AndroidUtil.hideSoftKeyboard(this)
        val bundle = Bundle()
        // Title, excerpt, id and publisher are passed only when a title exists; the image and URL
        // are passed in both cases.
        item.title?.let { title ->
            val searchHighLightTag = FlipboardManager.instance.getConfigSetting().searchHighLightTag
            // Strips the configured highlight markup; with tag "em", "<em>news</em> today" becomes
            // "news today".
            bundle.putString("extra.title", title.replace("<${searchHighLightTag}>", "", false)
                    .replace("</${searchHighLightTag}>", "", false))
            bundle.putString("extra.excerpt", item.excerptText)
            bundle.putString("extra.id", item.id)
            bundle.putString("extra.publisher.name", item.publisherName)
        }
        bundle.putParcelable("extra.inline.image", item.image)
        DeepLinkRouter.openSharedUrl(item.url, "search", bundle)
        UsageEvent.create(UsageEvent.EventAction.navigate, UsageEvent.EventCategory.search).submit()
    }, { topic ->
        saveRecentSearch(this)
        AndroidUtil.hideSoftKeyboard(this)
        // Topics open the same way as sections but are tagged "search_topic".
        DeepLinkRouter.openRemoteSection(topic.remoteid, "search_topic")
        UsageEvent.create(UsageEvent.EventAction.navigate, UsageEvent.EventCategory.search).submit()
    }, { referrer ->
        saveRecentSearch(this)
        AndroidUtil.hideSoftKeyboard(this)
        startActivity(Intent(this, BigVProfileActivity::class.java).apply {
            // FLAG_ACTIVITY_NEW_TASK is added to the profile intent, which carries the user id and
            // "search" as the source.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("intent_user_id", referrer.uid)
            putExtra("intent_nav_from", "search")
        })
        UsageEvent.create(UsageEvent.EventAction.navigate, UsageEvent.EventCategory.search).submit()
    }, { hashtag ->
        saveRecentSearch(this)
        AndroidUtil.hideSoftKeyboard(this)
        // Tapping a hashtag opens its circle with "search" as the source.
        ActivityUtil.startCircleActivity(this, hashtag.id, "search")
        UsageEvent.create(UsageEvent.EventAction.navigate, UsageEvent.EventCategory.search).submit()
    }, { data, itemPosition ->
        saveRecentSearch(this)
        AndroidUtil.hideSoftKeyboard(this)
        // Handles a "show more" row at itemPosition: hashtags expand from pendingHashtags,
        // sections expand locally or page from the server, and articles open the full result
        // screen.
        when (data.type) {
            SearchType.HASHTAG -> {
                //更多 相关小馆
                searchResults.removeAt(itemPosition)
                searchResults.addAll(itemPosition, pendingHashtags)
                searchAdapter.notifyDataSetChanged()
            }
            SearchType.PATNER -> {
                //更多 相关媒体
                if (searchResults.size > itemPosition) {
                    val searchText = data.searchText
                    // With no further server page, the held-back sections fill the row's place and
                    // the row is removed for good.
                    if (sectionNextPage.isNullOrBlank()) {
                        searchResults.removeAt(itemPosition)
                        searchResults.addAll(itemPosition, pendingSections)
                        pendingSections.clear()
                        searchAdapter.notifyDataSetChanged()
                    } else if (!isLoadingPartner) {
                        isLoadingPartner = true
                        // Requests the next section page with the stored sectionNextPage token for
                        // the query carried by the row.
                        FlapClient.search2(searchText, searchSource, sectionNextPage).subscribe(Action1 { response ->
                            if (response.success) {
                                UsageEvent.create(UsageEvent.EventAction.receive, UsageEvent.EventCategory.search).apply {
                                    set(UsageEvent.CommonEventData.search_term, searchText)
                                }.submit()
                                sectionNextPage = response.section_nextPage
                                // no further pages: the "show more" row goes away
                                if (sectionNextPage.isNullOrBlank()) {
                                    searchResults.removeAt(itemPosition)
                                }
                                // Example: row at 3 with 3 pending sections; pending go to 3..5
                                // and the new page starts at 3 + 3 = 6, so the row, if kept, ends
                                // up after both.
                                val offset = pendingSections.size
                                if (isNotNullOrEmpty(pendingSections)) {
                                    searchResults.addAll(itemPosition, pendingSections)
                                    pendingSections.clear()
                                }
                                if (isNotNullOrEmpty(response.sections)) {
                                    searchResults.addAll(itemPosition + offset, response.sections)
                                }
                                searchAdapter.notifyDataSetChanged()
                            }
                        }, Action1 {
                            isLoadingPartner = false
                        }, Action0 {
                            isLoadingPartner = false
                        })
                    }
                }
            }
            SearchType.ARTICLE -> {
                //更多 相关文章
                startActivity(Intent(this, SearchResultActivity::class.java).apply {
                    putExtra(SearchResultActivity.extraQuery, data.searchText)
                    putExtra(SearchResultActivity.extraType, SearchResultActivity.typeArticle)
                })
            }
            else -> {}
        }
    }, { hashtag ->
        saveRecentSearch(this)
        AndroidUtil.hideSoftKeyboard(this)
        // The follow button on a hashtag row toggles following; see followCircle.
        followCircle(hashtag)
    })
    /**
     * Rows for the idle view: a recent-searches title and block, then trending title and entries;
     * rebuilt only by refreshRecentTrending.
     */
    private val recentTrendingList = ArrayList<BaseRecentTrendingData>()
    /**
     * The first callback runs a search for a tapped suggestion; the second clears the stored
     * recent searches.
     */
    private val recentTrendingAdapter = RecentTrendingAdapter(recentTrendingList, { itemStr ->
        if (!itemStr.isNullOrBlank()) {
            AndroidUtil.hideSoftKeyboard(this)
            // Puts the suggestion in the field with the cursor at its end, and sets
            // currentSearchText so article load-more pages this query.
            findViewById<EditText>(R.id.et_search_text).setText(itemStr)
            findViewById<EditText>(R.id.et_search_text).setSelection(findViewById<EditText>(R.id.et_search_text).text.length)
            currentSearchText = itemStr
            startSearchText(this, itemStr)
        }
    }, {
        // Stores null under the recent-search key, then rebuilds the idle list from storage.
        SharePreferencesUtils.putObject(this, "key_search_recent_search", null)
        refreshRecentTrending()
    })
    /**
     * Query passed in the launching intent; it is placed in the field once the entry animation
     * ends.
     */
    private var initialSearchText: String? = ""
    /**
     * Sections beyond the first two from the first response, waiting for the PATNER "show more"
     * tap.
     */
    private val pendingSections = ArrayList<SearchResponse.Section>()
    /**
     * Server token for the next section page; blank means no more pages.
     */
    private var sectionNextPage: String? = ""
    /**
     * Hashtags beyond the first two, shown in place of the HASHTAG "show more" row.
     */
    private val pendingHashtags = ArrayList<Hashtag>()
    /**
     * Server token for the next article page; reset to "" on each new search so load-more stays
     * idle until a response supplies one.
     */
    private var articleNextPage: String? = ""
    /**
     * The query load-more pages against; set by Enter and by tapped suggestions, not by typing
     * alone.
     */
    private var currentSearchText: String? = ""
    /**
     * Source sent with every search2 call; switched to "hashtag" for circle search in onCreate.
     */
    private var searchSource = "article_hashtag"

    companion object {

        /**
         * Resets to the idle state: focuses the field, shows the keyboard, empties the results,
         * and shows the recent and trending list again.
         */
        private fun focusSearchInput(activity: SearchActivity) {
            activity.findViewById<EditText>(R.id.et_search_text).requestFocus()
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(activity.findViewById<EditText>(R.id.et_search_text), 0)
            activity.apply {
                searchResults.clear()
                searchAdapter.notifyDataSetChanged()
            }
            activity.findViewById<LoadMoreRecyclerView>(R.id.rv_searched).gone()
            activity.findViewById<RecyclerView>(R.id.rv_recent_trending).visible()
            activity.findViewById<TextView>(R.id.empty_text).gone()
        }

        /**
         * Moves the typed query to the head of the stored recent list; e.g. ["a","b"] with keyword
         * "b" becomes ["b","a"], while a keyword already first causes no write at all.
         */
        private fun saveRecentSearch(activity: SearchActivity) {
            val recentData = SharePreferencesUtils.getObject(activity, "key_search_recent_search", RecentData()) as RecentData
            val keyword = activity.findViewById<EditText>(R.id.et_search_text).text.toString()
            if (!keyword.isNullOrBlank()) {
                // An empty list, or a head that differs from the keyword, is the only case that
                // writes and refreshes the idle list.
                if (!isNotNullOrEmpty(recentData.recentItems) || recentData.recentItems[0] != keyword) {
                    // Removing first keeps each query in the list once.
                    recentData.recentItems.remove(keyword)
                    recentData.recentItems.add(0, keyword)
                    SharePreferencesUtils.putObject(activity, "key_search_recent_search", recentData)
                    activity.refreshRecentTrending()
                }
            }
        }

        /**
         * Only acts when there are no results: both lists hide and the empty text shows; with
         * results, the visibility set by startSearchText stays.
         */
        private fun updateEmptyState(activity: SearchActivity) {
            if (activity.searchResults.isEmpty()) {
                activity.findViewById<RecyclerView>(R.id.rv_recent_trending).gone()
                activity.findViewById<LoadMoreRecyclerView>(R.id.rv_searched).gone()
                activity.findViewById<TextView>(R.id.empty_text).visible()
            }
        }

        /**
         * Switches to the results view at once, then fills searchResults when the first page
         * arrives; "" as the page token asks for the first page.
         */
        private fun startSearchText(activity: SearchActivity, searchStr: String) {
            activity.findViewById<RecyclerView>(R.id.rv_recent_trending).gone()
            activity.findViewById<TextView>(R.id.empty_text).gone()
            activity.findViewById<LoadMoreRecyclerView>(R.id.rv_searched).visible()
            FlapClient.search2(searchStr, activity.searchSource, "").subscribe(Action1 { response ->
                if (response.success) {
                    UsageEvent.create(UsageEvent.EventAction.receive, UsageEvent.EventCategory.search).apply {
                        set(UsageEvent.CommonEventData.search_term, searchStr)
                    }.submit()
                    activity.apply {
                        // The list is rebuilt from scratch so results of an earlier query never
                        // mix with this one.
                        searchResults.clear()
                        articleNextPage = ""
                        // Circle search skips the sections, referrers and articles groups, leaving
                        // only hashtags.
                        if (!isCircleSearch && isNotNullOrEmpty(response.sections)) {
                            sectionNextPage = response.section_nextPage
                            searchResults.add(SearchTitle("相关媒体", false, SearchType.PATNER, searchStr))
                            // Two or fewer sections show in full, with a "show more" row only if
                            // the server has another page.
                            if (response.sections.size <= 2) {
                                pendingSections.clear()
                                searchResults.addAll(response.sections)
                                if (!sectionNextPage.isNullOrBlank()) {
                                    searchResults.add(SearchShowMoreData(SearchType.PATNER, searchStr))
                                }
                            } else {
                                // Example with 5 sections: title at 0, sections at 1 and 2, "show
                                // more" at 3, and the other 3 kept in pendingSections.
                                searchResults.addAll(response.sections.subList(0, 2))
                                searchResults.add(SearchShowMoreData(SearchType.PATNER, searchStr))
                                pendingSections.clear()
                                pendingSections.addAll(response.sections.subList(2, response.sections.size))
                            }
                        }
                        if (!isCircleSearch && isNotNullOrEmpty(response.referrers)) {
                            searchResults.add(SearchTitle("相关推荐人", false, SearchType.REFERRER))
                            // All referrers go into one row rather than one row each.
                            searchResults.add(RefferListData(response.referrers))
                        }
                        if (isNotNullOrEmpty(response.hashtags)) {
                            searchResults.add(SearchTitle("相关小馆", false, SearchType.HASHTAG))
                            // Hashtags follow the same two-then-"show more" split, but the rest is
                            // held locally with no paging.
                            if (response.hashtags.size <= 2) {
                                searchResults.addAll(response.hashtags)
                            } else {
                                searchResults.addAll(response.hashtags.subList(0, 2))
                                searchResults.add(SearchShowMoreData(SearchType.HASHTAG, searchStr))
                                pendingHashtags.clear()
                                pendingHashtags.addAll(response.hashtags.subList(2, response.hashtags.size))
                            }
                        }
                        // Articles come last so that load-more can simply append further pages at
                        // the end of the list.
                        if (!isCircleSearch && isNotNullOrEmpty(response.items)) {
                            articleNextPage = response.item_nextPage
                            searchResults.add(SearchTitle("相关文章", false, SearchType.ARTICLE, searchStr))
                            searchResults.addAll(response.items)
                        }
                        searchAdapter.notifyDataSetChanged()
                        // A response that filled no group leaves the list empty, so the empty text
                        // shows.
                        updateEmptyState(activity)
                    }
                } else {
                    activity.apply {
                        searchResults.clear()
                        searchAdapter.notifyDataSetChanged()
                        updateEmptyState(activity)
                    }
                }
            }, Action1 {
                activity.apply {
                    searchResults.clear()
                    searchAdapter.notifyDataSetChanged()
                    updateEmptyState(activity)
                }
            }, Action0 { })
        }

        /**
         * On success the follow is recorded and the push prompt is offered unless the user chose
         * "don't ask again". In that case push is set off for the circle and the hashtag is marked
         * to match locally.
         */
        private fun handleFollowResult(activity: SearchActivity, isSuccess: Boolean, hashtag: Hashtag) {
            // The push choice here uses only the shared preference flag and does not ask the
            // server for the current setting.
            if (isSuccess) {
                val hashtagId = hashtag.hashtagId
                val hashtagName = hashtag.displayName
                UsageEvent.create(UsageEvent.EventAction.follow, UsageEvent.EventCategory.circle).apply {
                    set(UsageEvent.CommonEventData.nav_from, "search")
                    set(UsageEvent.CommonEventData.circle_id, hashtagId)
                    set(UsageEvent.CommonEventData.circle_name, hashtagName)
                }.submit()
                FollowCircleManager.setFollowed(hashtag.id, true)
                if (!defaultSharedPreferences().getBoolean("pref_hasShow_hashtags_push_dialog_allcircle", false)) {
                    FLAlertDialog.MaterialDialogBuilder(activity).apply {
                        val manager = FlipboardManager.instance
                        typeface(manager.mediumTypeface, manager.regularTypeface)
                        positiveColorRes(R.color.link_blue)
                        negativeColorRes(R.color.link_blue)
                        neutralColorRes(R.color.link_blue)
                        content("关注成功，需要打开小馆精选内容推送吗？")
                        negativeText("不打开")
                        // 0 goes with the negative button and 1 with the positive one.
                        negativeListener = HashtagPushDialogListener(0, activity, hashtag)
                        positiveText("打开精选推送")
                        positiveListener = HashtagPushDialogListener(1, activity, hashtag)
                        neutralText("不再询问")
                        // "Don't ask again" only stores the flag; later follows then take the else
                        // branch.
                        neutralListener = DialogInterface.OnClickListener { _, _ ->
                            defaultSharedPreferences().edit().putBoolean("pref_hasShow_hashtags_push_dialog_allcircle", true).apply()
                        }
                    }.show()
                } else {
                    // With the prompt turned off, push is switched off on the server and on the
                    // local model, and a plain success toast is shown.
                    updatePushSwitch(activity, hashtag.id, false, false)
                    hashtag.notificationSwitch = false
                    FLToast.showMessageToast(activity, activity.getString(R.string.follow_success))
                }
                // Set in both branches so the row redraws as followed; the event lets other
                // screens holding FollowHashTagEvent subscribers refresh.
                hashtag.isFollowed = true
                activity.searchAdapter.notifyDataSetChanged()
                EventBus.getDefault().post(FollowHashTagEvent(activity))
            } else {
                FLToast.showMessageToast(activity, activity.getString(R.string.follow_fail))
            }
        }

        /**
         * Mirrors a successful follow: marks the circle unfollowed, redraws the row and posts the
         * same event; failure only shows a toast.
         */
        private fun handleCancelFollowResult(activity: SearchActivity, isSuccess: Boolean, hashtag: Hashtag) {
            if (isSuccess) {
                FollowCircleManager.setFollowed(hashtag.id, false)
                FLToast.showMessageToast(activity, activity.getString(R.string.cancel_follow_success))
                hashtag.isFollowed = false
                activity.searchAdapter.notifyDataSetChanged()
                EventBus.getDefault().post(FollowHashTagEvent(activity))
            } else {
                FLToast.showFailureToast(activity, activity.getString(R.string.cancel_follow_fail))
            }
        }

        /**
         * Sends the push setting for a circle; the success toast shows only when enabling, and any
         * error shows a retry toast.
         */
        fun updatePushSwitch(activity: SearchActivity, circleId: String, isEnableSwitch: Boolean, isMost: Boolean, circleName: String? = "") {
            FlapClient.updateUserHashtagSwitch2(circleId, isEnableSwitch).subscribe(Action1 { response ->
                if (response.success && isEnableSwitch) {
                    FLToast.showMessageToast(activity, "成功定制「$circleName」精选推送～")
                }
            }, Action1 {
                FLToast.showFailureToast(activity, "失败，请稍后重试")
            })
        }
    }

    /**
     * Not followed: follows at once. Followed: asks for confirmation before unfollowing. Request
     * errors are passed on as a failed result so the failure toast shows.
     */
    private fun followCircle(hashtag: Hashtag) {
        if (!hashtag.isFollowed) {
            FlapClient.followHashtag2(hashtag.id).subscribe(Action1<FlapObjectResult<*>> { result ->
                handleFollowResult(this, result.success, hashtag)
            }, Action1<Throwable> {
                handleFollowResult(this, false, hashtag)
            })
        } else {
            FLAlertDialog.Builder(this).apply {
                setMessageRes(R.string.are_you_sure_cancel_follow)
                setNegativeButtonRes(R.string.button_cancel, null)
                setPositiveButtonRes(R.string.button_confirm, DialogInterface.OnClickListener { _, _ ->
                    FlapClient.unfollowHashtag2(hashtag.id).subscribe(Action1<FlapObjectResult<*>> { result ->
                        handleCancelFollowResult(this@SearchActivity, result.success, hashtag)
                    }, Action1<Throwable> {
                        handleCancelFollowResult(this@SearchActivity, false, hashtag)
                    })
                })
                show()
            }
        }
    }

    /**
     * Zero animation ids turn off the exit transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * A first back press clears a non-blank query; only an empty field lets the activity close.
     */
    override fun onBackPressed() {
        if (!findViewById<EditText>(R.id.et_search_text).text.isNullOrBlank()) {
            findViewById<EditText>(R.id.et_search_text).text.clear()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        // The content starts one tab height lower so onStart can slide it into place.
        setSearchPage(false)
        tabHeight = resources.getDimensionPixelSize(R.dimen.tab_item_title_height)
        contentView.translationY = tabHeight.toFloat()
        initialSearchText = intent.getStringExtra("key_search_text")
        isCircleSearch = intent.getBooleanExtra("key_search_circle", false)
        if (isCircleSearch) {
            searchSource = "hashtag"
        }
        findViewById<RecyclerView>(R.id.rv_recent_trending).apply {
            layoutManager = LinearLayoutManager(this@SearchActivity)
            adapter = recentTrendingAdapter
        }
        findViewById<LoadMoreRecyclerView>(R.id.rv_searched).apply {
            layoutManager = LinearLayoutManager(this@SearchActivity)
            adapter = searchAdapter
        }
        // The clear button empties the field and returns to the idle list.
        findViewById<ImageView>(R.id.iv_delete_edit).setOnClickListener {
            findViewById<EditText>(R.id.et_search_text).text.clear()
            focusSearchInput(this@SearchActivity)
        }
        findViewById<TextView>(R.id.tv_quite).setOnClickListener {
            // The quit label acts like back, so it first clears any text.
            onBackPressed()
        }
        // Enter saves the query and searches it, or resets to idle when blank; returning false
        // lets the key event go on to other handlers.
        findViewById<EditText>(R.id.et_search_text).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER &&
                    event.action == KeyEvent.ACTION_DOWN) {
                saveRecentSearch(this)
                AndroidUtil.hideSoftKeyboard(this)
                currentSearchText = findViewById<EditText>(R.id.et_search_text).text.toString()
                if (!currentSearchText.isNullOrBlank()) {
                    startSearchText(this, currentSearchText!!)
                } else {
                    focusSearchInput(this)
                }
            }
            false
        }
        findViewById<EditText>(R.id.et_search_text).addTextChangedListener(object : TextWatcher {
            // Shows the clear button only while the field has text; invisible keeps its space in
            // the layout.
            override fun afterTextChanged(p0: Editable?) {
                p0?.apply {
                    if (isNotEmpty()) {
                        findViewById<ImageView>(R.id.iv_delete_edit).visible()
                    } else {
                        findViewById<ImageView>(R.id.iv_delete_edit).invisible()
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        findViewById<LoadMoreRecyclerView>(R.id.rv_searched).apply {
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Starting a drag on the results counts as picking the query, so it is saved and
                // the keyboard is hidden.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    when (newState) {
                        RecyclerView.SCROLL_STATE_DRAGGING -> {
                            saveRecentSearch(this@SearchActivity)
                            AndroidUtil.hideSoftKeyboard(this@SearchActivity)
                        }
                    }
                }
            })
            setLoadMoreCallback {
                // Load-more pages only articles, appended at the end of the list. It uses
                // currentSearchText, which is set by the Enter key or a tapped suggestion.
                if (!articleNextPage.isNullOrBlank()
                        && !currentSearchText.isNullOrBlank()) {
                    val searchText = currentSearchText

                    if (!isLoadingArticle) {
                        isLoadingArticle = true
                        // Requests the next article page with articleNextPage; only items are used
                        // from this response.
                        FlapClient.search2(searchText, searchSource, articleNextPage).subscribe(Action1 { response ->
                            if (response.success) {
                                UsageEvent.create(UsageEvent.EventAction.receive, UsageEvent.EventCategory.search).apply {
                                    set(UsageEvent.CommonEventData.search_term, searchText)
                                }.submit()
                                articleNextPage = response.item_nextPage
                                if (isNotNullOrEmpty(response.items)) {
                                    searchResults.addAll(response.items)
                                    searchAdapter.notifyDataSetChanged()
                                }
                            }
                        }, Action1 {
                            // Errors and completion both release the guard so a later scroll can
                            // try again.
                            isLoadingArticle = false
                        }, Action0 {
                            isLoadingArticle = false
                        })
                    }
                }
            }
        }
        // Fills the idle list once at creation; saving or clearing recent searches calls it again.
        refreshRecentTrending()
    }

    override fun onStart() {
        super.onStart()
        // Runs the slide-up only while the view still sits at its starting offset, so a later
        // onStart does not move it again.
        if (contentView.y == tabHeight.toFloat()) {
            contentView.animate()
                    .setDuration(100)
                    .translationYBy(-tabHeight.toFloat())
                    .setListener(object : AnimatorListenerAdapter() {

                        override fun onAnimationEnd(animation: Animator) {
                            // Focuses the field and shows the keyboard when the slide ends.
                            findViewById<EditText>(R.id.et_search_text).requestFocus()
                            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(findViewById<EditText>(R.id.et_search_text), 0)
                            // A passed-in query is only placed in the field with the keyboard
                            // hidden; the watcher here just toggles the clear button, so no search
                            // starts from this.
                            if (!initialSearchText.isNullOrBlank()) {
                                findViewById<EditText>(R.id.et_search_text).apply {
                                    AndroidUtil.hideSoftKeyboard(this@SearchActivity)
                                    setText(initialSearchText)
                                    setSelection(findViewById<EditText>(R.id.et_search_text).text.length)
                                }
                            }
                        }
                    })
        }
    }

    override fun getPageName() = "SearchActivity"

    /**
     * Rebuilds the idle list from the stored recent searches and, outside circle search, the
     * trending entries.
     */
    private fun refreshRecentTrending() {
        recentTrendingList.clear()
        val recentData = SharePreferencesUtils.getObject(this, "key_search_recent_search", RecentData()) as RecentData
        if (isNotNullOrEmpty(recentData.recentItems)) {
            recentTrendingList.add(RecentTrendingDataTitle(resources.getString(R.string.recent_searches), true))
            // The whole RecentData goes in as one row under its title.
            recentTrendingList.add(recentData)
        }
        if (!isCircleSearch) {
            val searchShortCuts = FlipboardManager.instance.getSearchShortCuts()
            val exploreConfig = FlipboardManager.instance.exploreConfig
            // The trending title is added even when no quick access or shortcut entries follow it.
            recentTrendingList.add(RecentTrendingDataTitle(resources.getString(R.string.trending_searches), false))
            exploreConfig?.apply {
                if (isNotNullOrEmpty(searchQuickAccess)) {
                    searchQuickAccess.forEach {
                        // Quick access entries come from the explore config and carry a title and
                        // an action URL, and they are placed before the search shortcuts.
                        recentTrendingList.add(TrendingData(it.title, it.actionURL))
                    }
                }
            }
            if (isNotNullOrEmpty(searchShortCuts)) {
                searchShortCuts.forEach {
                    recentTrendingList.add(TrendingData(it))
                }
            }
        }
        recentTrendingAdapter.notifyDataSetChanged()
    }
}
