/*
 * Binds a search-result row whose flow layout lists topics. Each bind builds a new TopicAdapter
 * over the given topic list and hands it the click callback, so the layout's rows follow the data
 * passed in.
 */
package flipboard.gui.discovery.search.adapter.search.holder.topicsholder

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.gui.FlowLayout
import flipboard.model.SearchResponse
import flipboard.model.TopicListData

class TopicsItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(topicListData: TopicListData, function: ((topic: SearchResponse.Topic) -> Unit)?) {

        val topicListView = itemView.findViewById<FlowLayout>(R.id.topic_list)

        topicListView.adapter = TopicAdapter(topicListData.topicList, function)
    }

    companion object {
        fun createViewHolder(context: Context): RecyclerView.ViewHolder {
            // With no parent, the layout params declared on the inflated root are not applied.
            val view = View.inflate(context, R.layout.holder_search_topics, null)
            return TopicsItemHolder(view)
        }
    }
}
