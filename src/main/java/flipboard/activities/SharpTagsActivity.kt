/*
 * Lists sharptags of the type named by the intent_type extra, one page at a time. The adapter
 * shares the tags list and opens a tag's detail screen when it is clicked. onCreate loads the
 * first page, and the load-more callback fetches the next one with the stored pageKey.
 */
package flipboard.activities

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.app.R
import flipboard.gui.sharptags.adapter.SharpTagsAdapter
import flipboard.gui.view.LoadMoreRecyclerView
import flipboard.model.SharpTag
import flipboard.service.FlapClient
import flipboard.util.ActivityUtil

class SharpTagsActivity : FlipboardActivity() {
    private var pageKey: String = ""
    /**
     * Type filter sent with every request; empty when the extra is missing.
     */
    private var intentType: String = ""
    private val tags = arrayListOf<SharpTag>()
    /**
     * Clicking a tag opens its detail page by name and passes this screen's page name as the
     * source.
     */
    var adapter: SharpTagsAdapter = SharpTagsAdapter(tags) {
        ActivityUtil.openSharpTagDetail(this, it.name,this.getPageName())
    }

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_sharptags)
        findViewById<TextView>(R.id.tv_tool_name).text = "话题"
        intentType = intent.getStringExtra("intent_type") ?: ""


        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            Tracker.onClick(it)
            finish()
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<LoadMoreRecyclerView>(R.id.recyclerView).setLoadMoreCallback {
            fetchData(pageKey, true)
        }
        fetchData("", false)

    }

    /**
     * Fetches 15 tags: a first load clears the list first and a load-more appends. Only a
     * successful response updates pageKey and the list; errors are printed and change nothing.
     */
    private fun fetchData(page: String, loadMore: Boolean) {
        FlapClient.getSharpTags(intentType, page, 15).subscribe({
            if (it.success) {
                pageKey = it.pageKey
                if (!loadMore) {
                    tags.clear()
                }
                tags.addAll(it.items)
                adapter.notifyDataSetChanged()
            }
        }, {
            it.printStackTrace()
        })
    }

    override fun getPageName(): String {
        return "sharptags_list"
    }
}
