/*
 * Lets the user pick tags. The tags already chosen come in through the intent and fill a top grid,
 * and a second grid shows recommended tags fetched from FlapClient page by page. Both adapters
 * read the same selectedTags list. Tapping a chosen tag removes it and passes the list to the
 * recommend adapter, and the recommend adapter's callback swaps in a new list and redraws the top
 * grid. When the screen is destroyed, the selection is sent to the server.
 */
package flipboard.activities

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import flipboard.app.R
import flipboard.event.RefreshBigvListEvent
import flipboard.model.DefaultUserTagListResponse
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.service.FlapClient
import flipboard.usage.FlipboardUsageManager
import flipboard.util.UsageEventUtils
import flipboard.util.notNullOrEmpty
import org.greenrobot.eventbus.EventBus
import rx.functions.Action1

class SelectTagActivity : FlipboardActivity() {

    companion object {}

    private lateinit var recommendAdapter: RecommendTagListAdapter
    private lateinit var selectAdapter: SelectTagListAdapter

    /**
     * This list is shared by both adapters and is reassigned by the recommend callback, so
     * whenever the reference changes selectAdapter.selectedList has to be pointed at it again. The
     * intent's list replaces it only when that list is not empty.
     */
    private var selectedTags = mutableListOf<String>()
    /**
     * An empty key asks for the first page. Each response overwrites the key, so every refresh
     * sends the key from the latest response.
     */
    private var pageKey = ""
    override fun getPageName(): String {
        return "SelectTagActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_select_tag)
        UsageEventUtils.logUserTagEnter(FlipboardUsageManager.getInstance().getUserId().toString())
        intent.getStringArrayListExtra("intent_selected_tag_list")?.let {
            if (it.notNullOrEmpty()) {
                selectedTags = it
            }
        }
        findViewById<FrameLayout>(R.id.back_layout).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.refresh_text).setOnClickListener {
            requestUserTagList(pageKey)
        }
        val layoutManager2 = FlexboxLayoutManager(this)
        // These raw values are the flexbox constants for row direction, start alignment and
        // wrapping, so tags flow left to right and wrap onto new lines.
        layoutManager2.flexDirection = 0
        layoutManager2.justifyContent = 0
        layoutManager2.flexWrap = 1
        findViewById<RecyclerView>(R.id.selected_recycler_view).apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            this.layoutManager = layoutManager2
            // A removal changes selectedTags in place, and that is the same list this adapter
            // holds, so a redraw is all that is needed.
            selectAdapter = SelectTagListAdapter(selectedTags) { item ->
                selectedTags.remove(item)
                this@SelectTagActivity.findViewById<RecyclerView>(R.id.selected_recycler_view).adapter = selectAdapter
                selectAdapter.notifyDataSetChanged()
                // Until the first response arrives, recommendAdapter is not initialized, and
                // reading it would throw UninitializedPropertyAccessException.
                if (::recommendAdapter.isInitialized) {
                    recommendAdapter.setSelectedList(selectedTags)
                    this@SelectTagActivity.findViewById<RecyclerView>(R.id.recommend_recycler_view).adapter = recommendAdapter
                    recommendAdapter.notifyDataSetChanged()
                }
            }
            adapter = selectAdapter
        }
        selectAdapter.notifyDataSetChanged()
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.flexDirection = 0
        layoutManager.justifyContent = 0
        layoutManager.flexWrap = 1
        findViewById<RecyclerView>(R.id.recommend_recycler_view).apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            this.layoutManager = layoutManager
        }
        requestUserTagList(pageKey)
    }


    override fun onDestroy() {
        super.onDestroy()
        // This runs on every destroy, including recreation after a configuration change, whether
        // or not the selection changed.
        updateAccountTaglist()
    }

    private fun requestUserTagList(pageKey: String) {
        FlapClient.getDefaultUserTaglist(pageKey).subscribe(Action1<DefaultUserTagListResponse>{
            // The key is stored before branching, so a refresh continues from this response even
            // when addUserTagList replaces the list.
            this.pageKey = it.pageKey
            if (it.taglist.notNullOrEmpty()){
                // A later page with fewer than 20 tags is topped up by a second request from the
                // start; a short first page is the whole list. If the page is null or empty, the
                // second request supplies the whole list.
                if (it.taglist.size < 20 && pageKey.isNotEmpty()){
                    // For example, a refresh that returns 12 tags keeps those 12 and then appends
                    // the first page's tags after them.
                    addUserTagList(it.taglist)
                }else {
                    // A full page, or the first page, builds a new adapter, which drops the
                    // recommended tags shown before.
                    recommendAdapter = RecommendTagListAdapter(it.taglist, selectedTags) {
                        selectedTags = it as MutableList<String>
                        // The callback hands back a new list reference, so selectAdapter is
                        // pointed at it before the redraw.
                        selectAdapter.selectedList = selectedTags
                        findViewById<RecyclerView>(R.id.selected_recycler_view).adapter = selectAdapter
                        selectAdapter.notifyDataSetChanged()
                    }
                    findViewById<RecyclerView>(R.id.recommend_recycler_view).adapter = recommendAdapter
                    recommendAdapter.notifyDataSetChanged()
                }
            }else addUserTagList(it.taglist)
        }, Action1 {
            // Errors are only printed, and both grids keep what they showed before.
            it.printStackTrace()
        })
    }

    private fun addUserTagList(addList: List<String>){
        // This always asks for the first page. Its key then replaces the one requestUserTagList
        // just stored.
        FlapClient.getDefaultUserTaglist("").subscribe(Action1<DefaultUserTagListResponse>{
            this.pageKey = it.pageKey

            // The short page's tags come first and the first page's tags follow them.
            var tagList = addList.toMutableList()
            if (it.taglist.notNullOrEmpty()) {
                tagList.addAll(it.taglist)
            }
            recommendAdapter = RecommendTagListAdapter(tagList, selectedTags) {
                selectedTags = it as MutableList<String>
                selectAdapter.selectedList = selectedTags
                findViewById<RecyclerView>(R.id.selected_recycler_view).adapter = selectAdapter
                selectAdapter.notifyDataSetChanged()
            }
            findViewById<RecyclerView>(R.id.recommend_recycler_view).adapter = recommendAdapter
            recommendAdapter.notifyDataSetChanged()
        }, Action1 {
            it.printStackTrace()
        })
    }

    private fun updateAccountTaglist(){
        // A snapshot of the list is sent, so later changes to selectedTags do not reach the
        // request.
        FlapClient.updateAccountTaglist2(selectedTags.toList()).subscribe(Action1<FlipboardBaseResponse> {
            if (it.success) {
                // The event is posted only on a successful response. A failure is only printed.
                EventBus.getDefault().post(RefreshBigvListEvent())
            }
        }, Action1 {
            it.printStackTrace()
        })
    }

}
