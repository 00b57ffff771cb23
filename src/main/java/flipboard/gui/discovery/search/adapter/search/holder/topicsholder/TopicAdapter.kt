/*
 * Shows search topics as rows that display each topic's title, and passes taps to an optional
 * callback. getView reuses the recycled view when one is given and otherwise inflates a row layout
 * into the parent.
 */
package flipboard.gui.discovery.search.adapter.search.holder.topicsholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import flipboard.cn.R
import flipboard.model.SearchResponse

class TopicAdapter(val topics: ArrayList<SearchResponse.Topic>, val onTopicClick: ((topic: SearchResponse.Topic) -> Unit)?) : BaseAdapter() {

    override fun getView(i: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView
                ?: parent?.let { LayoutInflater.from(it.context).inflate(R.layout.holder_search_topic_item, it, false) }
        val textView = view?.findViewById<TextView>(R.id.text)

        val topic = topics[i]
        textView?.text = topic.title

        // The listener is set again on every call, so a reused view reports the topic now at
        // position i and not the one it showed before.
        view?.setOnClickListener {
            onTopicClick?.invoke(topic)
        }

        return view!!
    }

    override fun getItem(p0: Int): Any {
        return topics[p0]
    }

    /**
     * Ids are positions, so the fourth topic has id 3.
     */
    override fun getItemId(p0: Int): Long {
        return p0.toLong()
    }

    override fun getCount() = topics.count()
}
