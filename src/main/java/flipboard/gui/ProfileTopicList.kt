/*
 * Shows the user's profile sections as a flow of category headers, topic and publisher items, and
 * dividers. fetchProfileSections flattens the server's categories into one ProfileSection list
 * held by ProfileAdapter. The adapter picks a layout for each item by its type string. Edit mode
 * is switched from outside and changes what a click on an item does: instead of opening the
 * section, the item is removed from the adapter list and from the user's sections.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import flipboard.cn.R
import flipboard.model.ProfileSection
import flipboard.model.ProfileSectionResult
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.util.ActivityUtil
import rx.functions.Action1

class ProfileTopicList @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FlowLayout(context, attrs) {

    private val adapter: ProfileAdapter

    /**
     * Declared above init because property initializers and init blocks run top to bottom, so
     * moving it below init would pass a null listener to the adapter. The item's second component,
     * bound as remoteid, names the section the user drops, and position is the index captured when
     * the row was bound.
     */
    private val onDeleteListener: (position: Int, item: ProfileSection) -> Unit = { position, (_, remoteid) ->
        adapter.topicList.removeAt(position)
        adapter.notifyDataSetChanged()
        FlipboardManager.instance.getUser().removeSectionById(remoteid, false, "profile")
    }

    init {
        adapter = ProfileAdapter(onDeleteListener)
        setAdapter(adapter)
        // Posts the first fetch to the view's message queue instead of running it during
        // construction.
        post { fetchProfileSections() }
    }


    /**
     * Only sets the flag, and notifyDataSetChanged rebinds every row so the edit icons and click
     * behavior follow it.
     */
    fun setEditMode(editMode: Boolean) {
        adapter.setEditMode(editMode)
        adapter.notifyDataSetChanged()
    }

    fun fetchProfileSections() {
        // Each category is flattened as a header, its valid topics, and then, if publishers is
        // non-null, a divider and the valid publishers. For example, topics [t1 valid, t2 invalid]
        // and publishers [p1] give [header, t1, divider, p1]. A header or divider is still added
        // when its list is non-null but filters to empty.
        FlapClient.getProfileSections().map {
            val result = ArrayList<ProfileSection>()
            (it as ProfileSectionResult).categories?.forEach {
                if (it.topics != null || it.publishers != null) {
                    result.add(ProfileSection(it.title, null, categoryType()))
                }
                it.topics?.filter { it.isValid() }?.apply {
                    result.addAll(this)
                }
                it.publishers?.filter { it.isValid() }?.apply {
                    result.add(ProfileSection(null, null, dividerType()))
                    result.addAll(this)
                }
            }
            result
        }.subscribe(Action1<ArrayList<ProfileSection>> {
            // Replaces the list rather than appending to it, so a repeated fetch does not
            // duplicate rows.
            if (adapter.topicList.isNotEmpty()) {
                adapter.topicList.clear()
            }
            adapter.topicList.addAll(it)
            adapter.notifyDataSetChanged()
        }, Action1<Throwable> {
            // A failure is only logged, and the list keeps whatever it showed before.
            Log.w("ProfileTopicList", "Failed to fetch profile sections", it)
        })
    }

    class ProfileAdapter(val onDeleteListener: (index: Int, item: ProfileSection) -> Unit) : BaseAdapter() {
        private var editMode = false
        val topicList = ArrayList<ProfileSection>()

        fun setEditMode(editMode: Boolean) {
            this.editMode = editMode
        }

        override fun getCount(): Int {
            return topicList.size
        }

        override fun getItem(position: Int): Any {
            return topicList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val v: View
            var textView: FLStaticTextView? = null
            val context = parent.context
            val item = topicList[position]
            // convertView is ignored, so each call inflates a new view. The category layout's root
            // must itself be an FLStaticTextView for this cast. Dividers leave textView null, so
            // no title is set on them.
            if (item.type == categoryType()) {
                v = LayoutInflater.from(parent.context).inflate(R.layout.profile_category_item, parent, false)
                textView = v as FLStaticTextView
                textView.setTypeface(FlipboardManager.instance.titleTypeface)
            } else if (item.type == dividerType()) {
                v = LayoutInflater.from(parent.context).inflate(R.layout.profile_section_divider, parent, false)
            } else {
                v = LayoutInflater.from(parent.context).inflate(R.layout.profile_topic_item, parent, false)
                textView = v.findViewById<FLStaticTextView>(R.id.topic_title)
                v.findViewById<View>(R.id.topic_edit).visibility = if (editMode) View.VISIBLE else View.GONE
                v.setOnClickListener {
                    if (editMode) {
                        // Uses the position captured at bind time as the index that the listener
                        // removes from topicList.
                        onDeleteListener.invoke(position, item)
                    } else {
                        context.startActivity(ActivityUtil.getSectionIntent(context, item.remoteid, "profile"))
                    }
                }
            }
            textView?.text = item.title

            return v
        }
    }

    companion object {
        private val CATEGORY_TYPE = "category"
        private val DIVIDER_TYPE = "divider"


        private fun categoryType() = CATEGORY_TYPE
        private fun dividerType() = DIVIDER_TYPE
    }

}
