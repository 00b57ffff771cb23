/*
 * Supplies one inflated tag row for each string in tagDataList, for an AdapterView. getView reuses
 * the recycled row when one is given. bindTag puts the text on each row and a click that reports
 * the tag string.
 */
package flipboard.gui.bigvcomment.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import flipboard.cn.R

class ShowTagListAdapter(
    private val tagDataList: List<String>,
    private val onTagClick: ((String) -> Unit)?
) : BaseAdapter() {
    override fun getCount(): Int {
        return tagDataList.size
    }

    override fun getItem(position: Int): Any {
        return tagDataList[position]
    }

    /**
     * The id is just the position, so ids do not follow a tag when the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: parent?.let {
            LayoutInflater.from(it.context).inflate(R.layout.holder_show_tag_item, it, false)
        }
        val tag = tagDataList[position]
        // The !! throws if there is no recycled view and parent is null, since no row can be
        // inflated then.
        bindTag(view!!, tag)
        return view
    }

    /**
     * The listener is replaced on each call, so a reused row reports only its current tag.
     */
    fun bindTag(view: View, tag: String) {
        val tvTagName = view.findViewById<TextView>(R.id.tv_tag_name)
        tvTagName.text = tag
        view.setOnClickListener {
            onTagClick?.invoke(tag)
        }
    }

}
