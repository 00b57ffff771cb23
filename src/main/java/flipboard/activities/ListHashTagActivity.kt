/*
 * Lets the user pick a hashtag from a list fetched from the server, and hands the choice back to
 * the calling screen as the activity result. onCreate reads the launch extras, gives the
 * RecyclerView an adapter that shares the items list, and starts fetchHashtags. The subscriber's
 * onNext fills the recommended and regular lists, filtered by publish type. onCompleted then adds
 * pinyin index letters, sorts, merges both lists into items and refreshes the adapter and side
 * bar. Side-bar taps search items for the first matching letter; items stays empty until
 * onCompleted has run.
 */
package flipboard.activities

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.github.promeg.pinyinhelper.Pinyin
import flipboard.app.R
import flipboard.gui.hashtaglist.HashTagListAdapter
import flipboard.model.BaseHashTagListData
import flipboard.model.Hashtag
import flipboard.model.ListHashtagsResponse
import flipboard.service.FlapClient
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.widget.FBSideBar

class ListHashTagActivity : FlipboardActivity() {

    /**
     * Read from the extras in onCreate before fetchHashtags, because onNext reads them to decide
     * whether to add its two synthetic entries.
     */
    var isShowNotShareComment = false
    var isShowOnlyShareToProfilePage = false
    /**
     * The same instance is handed to HashTagListAdapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val items = arrayListOf<BaseHashTagListData>()
    private val recommendHashtags = arrayListOf<BaseHashTagListData>()
    private val hashtags = arrayListOf<BaseHashTagListData>()
    /**
     * Empty unless the extra is given; an empty or unknown value takes the else branch in onNext,
     * which keeps every tag unfiltered.
     */
    private var publishType: String = ""
    private var requestFrom: String = ""
    private var adapter = HashTagListAdapter(items) { hashtag ->
        val intent = Intent()
        // The picked entry travels under result_intent_hashtag, so it must implement Parcelable or
        // this cast throws ClassCastException.
        intent.putExtra("result_intent_hashtag", hashtag as Parcelable)
        // -1 equals Activity.RESULT_OK.
        setResult(-1, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_list_hashtag)
        isShowNotShareComment = intent.getBooleanExtra("intent_is_show_not_share_comment", false)
        isShowOnlyShareToProfilePage = intent.getBooleanExtra("intent_is_show_only_share_to_profile_page", false)
        publishType = intent.getStringExtra("intent_publish_type")?:""
        requestFrom = intent.getStringExtra("intent_request_from")?:""
        findViewById<FrameLayout>(R.id.back_button).setOnClickListener {
            Tracker.onClick(it)
            finish()
        }
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_hashtaglist).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rv_hashtaglist).adapter = adapter
        // Stays visible until the request ends; onError and onCompleted both hide it.
        findViewById<View>(R.id.loadingPage).visibility = View.VISIBLE
        // Scrolls so the first item whose displayNameCapital equals the tapped letter sits at the
        // top. position1 stays -1 when nothing matches, so the list falls back to position 0. For
        // example, items [recommended, A-tag, X-tag] with letter X give position 2.
        findViewById<FBSideBar>(R.id.side_bar).setOnSelectIndexItemListener { index ->
            var position = 0
            var position1 = -1
            for ((index1, item) in items.withIndex()) {
                if ((item as Hashtag).displayNameCapital == index) {
                    position1 = index1
                    break
                }
            }
            if (position1 >= 0) position = position1
            linearLayoutManager.scrollToPositionWithOffset(position, 0)
        }

        fetchHashtags()
    }

    override fun getPageName(): String {
   return          "ListHashTagActivity"
 
    }


    companion object {

    }

    /**
     * These return the live lists, not copies, so callers see and can change what the fetch
     * builds.
     */
    fun getHashtagList() = hashtags
    fun getRecommendList() = recommendHashtags

    private fun fetchHashtags(){
        // requestFrom is passed to the request as given, even when empty.
        FlapClient.listHashtags2(requestFrom).subscribe(object : ObserverAdapter<ListHashtagsResponse>() {
            override fun onNext(item: ListHashtagsResponse) {
                // Clearing items and hashtags here lets a new emission replace earlier regular
                // results.
                items.clear()
                getHashtagList().clear()
                // The synthetic entries go into hashtags ahead of the server tags, though the sort
                // in onCompleted reorders them with the rest. When both flags are set, the first
                // entry has no divider line and the second has one.
                if (isShowNotShareComment) {
                    val hashtag = Hashtag()
                    hashtag.displayName = "取消发布为想法"
                    hashtag.isShowLine = !isShowOnlyShareToProfilePage
                    hashtag.resultType = ListHashtagsResponse.ResultType.NOT_SHARE_COMMENT
                    getHashtagList().add(hashtag)
                }
                if (isShowOnlyShareToProfilePage) {
                    val hashtag = Hashtag()
                    hashtag.displayName = "暂无合适小馆"
                    hashtag.description = "分享到合适的小馆会有更多的赞哦～"
                    hashtag.isShowLine = true
                    hashtag.resultType = ListHashtagsResponse.ResultType.ONLY_SHARE_PROFILE_PAGE
                    getHashtagList().add(hashtag)
                }
                when (publishType) {
                    "article" -> {
                        // isIndexHeader is set through apply on every recommended tag before
                        // filtering, so tags dropped by the acceptArticleStatus filter are also
                        // changed. The image and video branches repeat this with their own status
                        // flags.
                        getRecommendList().addAll(
                            item.recommendHashtags.asSequence()
                                .map {
                                    it.apply {
                                        isIndexHeader = true
                                    }
                                }
                            .filter {
                                it.acceptArticleStatus
                            }.toList())
                        getHashtagList().addAll(item.hashtags.asSequence().filter {
                            it.acceptArticleStatus
                        }.toList())
                    }
                    "image" -> {
                        getRecommendList().addAll(
                            item.recommendHashtags.asSequence()
                                .map {
                                    it.apply {
                                        isIndexHeader = true
                                    }
                                }
                            .filter {
                                it.acceptImageStatus
                            }.toList())
                        getHashtagList().addAll(item.hashtags.asSequence().filter {
                            it.acceptImageStatus
                        }.toList())
                    }
                    "video" -> {
                        getRecommendList().addAll(
                            item.recommendHashtags.asSequence()
                                .map {
                                    it.apply {
                                        isIndexHeader = true
                                    }
                                }
                            .filter {
                                it.acceptVideoStatus
                            }.toList())
                        getHashtagList().addAll(item.hashtags.asSequence().filter {
                            it.acceptVideoStatus
                        }.toList())
                    }
                    else -> {
                        // With no known publish type nothing is filtered, and recommended tags
                        // keep whatever isIndexHeader value they arrived with.
                        getRecommendList().addAll(item.recommendHashtags)
                        getHashtagList().addAll(item.hashtags)
                    }
                }
            }

            override fun onError(e: Throwable) {
                // Under the RxJava contract onCompleted does not follow an error, so items, the
                // side bar and the adapter stay as they were after whatever onNext cleared.
                findViewById<View>(R.id.loadingPage).visibility = View.GONE
            }

            override fun onCompleted() {
                findViewById<View>(R.id.loadingPage).visibility = View.GONE
                val ref = arrayListOf<String>()
                // Each hashtag gets its index letter: the first character of the pinyin of the
                // first character, e.g. a name starting with 小 gives "X"; non-Chinese characters
                // come back from the library as they are.
                getHashtagList().forEach {
                    if ((it as Hashtag).displayName.isNotEmpty()) {
                        val capital = Pinyin.toPinyin(it.displayName[0]).subSequence(0, 1).toString()
                        it.displayNameCapital = capital
                        ref.add(capital)
                    }
                }
                // Sorting by pinyin
                getHashtagList().sortWith(Comparator { o1, o2 ->
                    val displayName1 = Pinyin.toPinyin((o1 as Hashtag).displayName[0])
                    val displayName2 = Pinyin.toPinyin((o2 as Hashtag).displayName[0])
                    // compareValues orders the full pinyin strings of the first characters,
                    // case-sensitively. sortWith is stable, so names with the same first-character
                    // pinyin keep the order onNext gave them.
                    return@Comparator compareValues(displayName1, displayName2)
                })
                // Recommended tags go first, so the side-bar search only lands in them when a
                // recommended tag's displayNameCapital matches, which is never set for them.
                items.addAll(getRecommendList())
                items.addAll(getHashtagList())
                // Hashtags that share a letter each add it to ref, so it holds duplicates; distinct
                // plus sort turns it into the ordered side-bar labels, e.g. ["X","A","X"] becomes
                // ["A","X"].
                val list = ref.asSequence().distinct().sortedWith(Comparator { o1, o2 ->
                    return@Comparator compareValues(o1, o2)
                }).toList()
                // The letters come only from regular tags, since ref was filled from hashtags and
                // never from the recommended list.
                findViewById<FBSideBar>(R.id.side_bar).setIndexItems(list)
                // Needed because items was changed in place behind the adapter's back.
                adapter.notifyDataSetChanged()
            }
        })
    }
}
