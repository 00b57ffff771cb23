package flipboard.gui.bigvprofile.holder

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import flipboard.cn.R
import flipboard.model.userstatus.TagListData
import flipboard.usage.FlipboardUsageManager
import flipboard.util.ActivityUtil
import flipboard.util.isNotNullOrEmpty

class TagListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {}

    lateinit var tagListAdapter: TagListAdapter

    /**
     * Binds one profile's tags into a flexbox list, or shows the empty layout when there are none.
     */
    fun bindTagList(data: TagListData) {
        val taglistRecyclerView =
            itemView.findViewById(R.id.taglist_recycler_view) as RecyclerView
        val emptyTagList = itemView.findViewById(R.id.lyt_taglist_empty) as LinearLayout
        val tvSelectTag = itemView.findViewById(R.id.tv_select_tag) as TextView

        //标签列表
        val layoutManager = FlexboxLayoutManager(itemView.context)
        layoutManager.flexDirection = 0
        layoutManager.justifyContent = 0
        layoutManager.flexWrap = 1
        taglistRecyclerView.setHasFixedSize(true)
        taglistRecyclerView.isNestedScrollingEnabled = false
        taglistRecyclerView.layoutManager = layoutManager

        // Copied into a mutable list so the "挑选标签" entry can be appended without changing
        // data.taglist.
        val tagList = data.taglist.toMutableList()

        // An empty tag list shows the empty layout instead, and then no "挑选标签" entry is added even
        // for the user's own account.
        if (isNotNullOrEmpty(tagList)) {
            //判断是否为本人账户，决定是否展示挑选标签
            val flipboardUsageManager = FlipboardUsageManager.getInstance()
            // The "挑选标签" entry is appended last, only when the current user's id matches the
            // profile's userId.
            if (flipboardUsageManager.userId.toString() == data.userId) {
                tagList.add("挑选标签")
            }

            // A new adapter is built on every bind, so a recycled holder never shows tags from an
            // earlier profile.
            tagListAdapter = TagListAdapter(tagList)
            taglistRecyclerView.adapter = tagListAdapter
            tagListAdapter.notifyDataSetChanged()
            taglistRecyclerView.visibility = View.VISIBLE
            emptyTagList.visibility = View.GONE
        } else {
            emptyTagList.visibility = View.VISIBLE
            taglistRecyclerView.visibility = View.GONE

        }

        // The listener is set even when the list is empty, since tv_select_tag lives in the same
        // item view.
        tvSelectTag.setOnClickListener {
            ActivityUtil.openTagSelection(itemView.context)
        }
    }
}
