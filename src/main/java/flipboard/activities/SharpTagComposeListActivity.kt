/*
 * Shows a paged list of sharptag items for composing. onCreate hands the list to an adapter that
 * shares the items list, then asks for the first page. The load-more callback asks for each later
 * page with the key saved from the last successful response.
 */
package flipboard.activities

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.app.R
import flipboard.gui.sharptags.adapter.SharpTagsComposeAdapter
import flipboard.gui.view.LoadMoreRecyclerView
import flipboard.model.SharptagItem
import flipboard.service.FlapClient

class SharpTagComposeListActivity : FlipboardActivity() {
    /**
     * Key of the next page as returned by the server; the empty string asks for the first page.
     */
    private var pageKey: String = ""
    private val items = arrayListOf<SharptagItem>()
    private var adapter: SharpTagsComposeAdapter = SharpTagsComposeAdapter(items)

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_sharptags_compose_list)
        findViewById<TextView>(R.id.tv_tool_name).text = "话题"
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            Tracker.onClick(it)
            finish()
        }
        val title = intent.getStringExtra("intent_title")

        // Replaces the title set a few lines above. With no intent_title extra the toolbar text is
        // empty.
        findViewById<TextView>(R.id.tv_tool_name).text = title?:""

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<LoadMoreRecyclerView>(R.id.recyclerView).setLoadMoreCallback {
            fetchData(pageKey,true)
        }
        fetchData("",false)

    }

    /**
     * Requests 15 items for the given page key. A first load clears the list before adding and a
     * load-more appends. A failed response or an error leaves the list and pageKey as they were;
     * errors are only printed.
     */
    private fun fetchData(page: String, loadMore: Boolean) {
        FlapClient.getSharptagsComposeList(page, 15).subscribe({
            if (it.success) {
                pageKey = it.pageKey
                if (!loadMore) {
                    items.clear()
                }
                items.addAll(it.items)
                adapter.notifyDataSetChanged()
            }
        }, {
            it.printStackTrace()
        })
    }

    override fun getPageName(): String {
        return "SharpTagCompose"
    }

    override fun getBackgroundColor(): Int {
        return resources.getColor(flipboard.cn.R.color.color_F7F7F7)
    }
}
