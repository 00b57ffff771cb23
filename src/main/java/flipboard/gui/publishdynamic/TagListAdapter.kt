/*
 * Feeds a list widget one row per TagData, where each row shows either a named tag with a remove
 * icon or an add-tag button. getView reuses or inflates the holder_tag_item layout and binds it
 * through the bindView extension. That extension toggles the two sections by isAddTag and routes
 * clicks to the optional callbacks. Item ids are simply the row positions.
 */
package flipboard.gui.publishdynamic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.gui.publishdynamic.data.TagData
import flipboard.util.hide
import flipboard.util.show
import java.util.ArrayList

class TagListAdapter(
    private val tagDataList: ArrayList<TagData>,
    private val onTagRemove: ((TagData) -> Unit)?,
    private val onAddTagClick: ((TagData) -> Unit)?
) : BaseAdapter() {

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        // A recycled view is reused as it is, and a new one is inflated only when a parent is
        // given.
        val view = convertView ?: parent?.let {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.holder_tag_item, parent, false)
        }
        val tagData = tagDataList[position]
        view?.bindView(tagData)
        return view!!
    }

    override fun getItem(position: Int): Any {
        return tagDataList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return tagDataList.size
    }

    /**
     * Listeners are set again on every bind, so a recycled row reports the TagData it now shows,
     * and each click goes to Tracker before the callback.
     */
    fun View.bindView(tagData: TagData) {
        val llTag = findViewById<View>(R.id.ll_tag)
        val llAddTag = findViewById<View>(R.id.ll_add_tag)
        val tvTagName = findViewById<TextView>(R.id.tv_tag_name)
        val ivRemoveTag = findViewById<ImageView>(R.id.iv_remove_tag)

        if (tagData.isAddTag) {
            llAddTag.show()
            llTag.hide()
        } else {
            llAddTag.hide()
            llTag.show()
        }
        ivRemoveTag.setOnClickListener {
            Tracker.onClick(it)
            onTagRemove?.invoke(tagData)
        }
        llAddTag.setOnClickListener {
            Tracker.onClick(it)
            onAddTagClick?.invoke(tagData)
        }
        tvTagName.text = tagData.tagName
    }
}
