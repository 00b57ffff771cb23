/*
 * Builds the header of a comment list: a horizontal strip of filter options, each labeled with a
 * comment count taken from a CommentaryClassification, plus hot and new sort toggles. bindData
 * fills a fresh Adapter with Option entries, marks the entry whose id equals the selected id, and
 * wires clicks to the caller's callbacks and to usage logging. Id "0" is always added first. It is
 * followed either by one entry per eligible vote option or by id "1" for the author-only filter.
 * updateGradient reads the layout manager that bindData installs, so it must run after bindData.
 */
package flipboard.gui.bigvcomment.holder

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.gui.bigvcomment.CommentTitleData
import flipboard.gui.bigvcomment.commentsort.CommentaryClassification
import flipboard.model.PostPreview
import flipboard.util.hide
import flipboard.util.show
import flipboard.util.UsageEventUtils
import flipboard.util.hasItems

class DetailTitleHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView) {
    private val tvSortByHot: TextView = itemView.findViewById(R.id.tv_sort_by_hot)
    private val tvSortByNew: TextView = itemView.findViewById(R.id.tv_sort_by_new)
    private val viewGradient = itemView.findViewById<View>(R.id.view_gradient)
    private val rcyOptions = itemView.findViewById<RecyclerView>(R.id.rcy_options)
    /**
     * Null until the first bindData, which replaces it with a new instance every time.
     */
    private var adapter: Adapter? = null

    @SuppressLint("NotifyDataSetChanged")
    fun bindData(data: CommentTitleData
                 , comments: CommentaryClassification?
                 , postPreview: PostPreview?
                 , sortCommand: ((isNew: Boolean) -> Unit)?
                 , onOptionClick: ((id: String) -> Unit)?) {
        rcyOptions.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        adapter = Adapter().also { rcyOptions.adapter = it }
        adapter?.dataList?.clear()
        // The all-comments count is the hot comments plus their replies, minus hot comments with
        // empty text. Example: three hot comments with 2, 0 and 1 replies, one of them textless,
        // gives 3 + 3 - 1 = 5.
        var value = comments?.hotComments?.size ?: 0
        comments?.hotComments?.forEach {
            value += it.replyComments.size
            if (TextUtils.isEmpty(it.text)) {
                value-- // comments without text are not counted
            }
        }
        // Pinned and sticky comments each add one for themselves plus their replies, with no
        // empty-text deduction. A pinned comment with 2 replies turns 5 into 8.
        comments?.pinnedComment?.apply { value += replyComments.size + 1 }
        comments?.stickyComment?.apply { value += replyComments.size + 1 }
        adapter?.dataList?.add(Option(id = "0", name = "全部评论", selected = data.selectedOptionId == "0", number = value))
        val post = postPreview
        // For vote posts, each vote option can get its own tab. It is keyed by the option id, and
        // its comments are the second element of the voteGroups entry for that id.
        if (post?.type == "vote") {
            post.options?.forEach {
                // A tab needs a positive number and commentGroup exactly true; a null commentGroup
                // is skipped.
                if (it.number > 0 && it.commentGroup == true) {
                    val commentGroup = comments?.voteGroups?.get(it.id)?.second
                    // The option is dropped only when its own group is empty and neither the
                    // sticky nor the pinned comment carries any vote options.
                    if (!commentGroup.hasItems() && !comments?.stickyComment?.voteData?.options.hasItems() && !comments?.pinnedComment?.voteData?.options.hasItems()) return@forEach
                    var value = commentGroup?.size ?: 0
                    // Sticky and pinned comments are credited to an option only when their first
                    // vote option has this option's id. Example: a group of 2 comments with 1 and
                    // 0 replies, plus a matching sticky with 3 replies, gives 2 + 4 + 1 = 7.
                    comments?.stickyComment?.let { sticky ->
                        if (sticky.voteData?.options?.firstOrNull()?.id == it.id) {
                            value += (comments?.stickyComment?.replyComments?.size ?: 0) + 1
                        }
                    }
                    comments?.pinnedComment?.let { pinned ->
                        if (pinned.voteData?.options?.firstOrNull()?.id == it.id) {
                            value += (comments?.pinnedComment?.replyComments?.size ?: 0) + 1
                        }
                    }
                    commentGroup?.forEach { sub ->
                        value += sub.replyComments.size
                    }
                    adapter?.dataList?.add(Option(id = it.id ?: ""
                            , name = it.commentGroupText ?: ""
                            , selected = data.selectedOptionId == it.id
                            , number = value))
                }
            }
        } else {
            // Comparing with false means a null enabled adds no author-only tab.
            if (data.highlighted && data.enabled == false) {
                // Falls back to the by-date count when the by-likes list is empty or missing.
                // Empty-text deductions still walk only the by-likes list, so with by-likes empty
                // and 4 by-date comments the count is 4.
                var value = comments?.authorCommentsByLikes?.size ?: 0
                if (value == 0) {
                    value = comments?.authorCommentsByDate?.size ?: 0
                }
                comments?.authorCommentsByLikes?.forEach {
                    if (TextUtils.isEmpty(it.text)) {
                        value-- // comments without text are not counted
                    }
                }
                adapter?.dataList?.add(Option(id = "1", name = "只看Po主", selected = data.selectedOptionId == "1", number = value))
            }
        }
        // Set before notifyDataSetChanged because each option ViewHolder takes this handler when
        // it is bound.
        adapter?.onOptionClick = {
            onOptionClick?.invoke(it.id)
            if (!comments?.hotComments.isNullOrEmpty()) {
                // Logging runs after the caller's callback, and only when at least one hot comment
                // exists. The first hot comment's statusId is sent, and a type of "vote" becomes
                // "vote_post".
                UsageEventUtils.logCommentSort(comments?.hotComments?.get(0)?.statusId
                        , postPreview?.url
                        , "${postPreview?.type}_post")
            }
        }
        adapter?.notifyDataSetChanged()
        // Exactly one toggle is selected: hot when not expanded, new when expanded.
        tvSortByHot.isSelected = !data.expanded
        tvSortByNew.isSelected = data.expanded
        tvSortByHot.setOnClickListener {
            // The callback gets false for hot and true for new, matching how expanded drives the
            // selection above.
            sortCommand?.invoke(false)
            if (!comments?.hotComments.isNullOrEmpty()) {
                UsageEventUtils.logCommentReorder(comments?.hotComments?.get(0)?.statusId
                        , postPreview?.url
                        , "${postPreview?.type}_post")
            }
        }
        tvSortByNew.setOnClickListener {
            sortCommand?.invoke(true)
            if (!comments?.hotComments.isNullOrEmpty()) {
                UsageEventUtils.logCommentReorder(comments?.hotComments?.get(0)?.statusId
                        , postPreview?.url
                        , "${postPreview?.type}_post")
            }
        }
    }

    fun updateGradient() {
        // This cast fails if bindData has not yet set the LinearLayoutManager.
        val layoutManager = rcyOptions.layoutManager as LinearLayoutManager
        // itemCount is one past the last position, so the gradient hides only when the last option
        // is completely visible and shows while options remain off screen.
        if (layoutManager.findLastCompletelyVisibleItemPosition() >= (adapter?.itemCount ?: 0) - 1) {
            hide(viewGradient)
        } else {
            show(viewGradient)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bind(data: Option, onOptionClick: ((option: Option) -> Unit)?) {
            val tvOptionName = itemView.findViewById<TextView>(R.id.tv_option_name)
            // Shows the name followed by the count in parentheses, e.g. name "A" with number 8
            // gives "A(8)".
            tvOptionName.text = data.name + "(" + data.number + ")"
            tvOptionName.isSelected = data.selected
            tvOptionName.setOnClickListener {
                onOptionClick?.invoke(data)
            }
        }
    }

    data class Option(val id: String, val name: String, val selected: Boolean, val number: Int)

    class Adapter : RecyclerView.Adapter<ViewHolder>() {

        /**
         * Filled in place by DetailTitleHolder.bindData; onBindViewHolder indexes it directly, so
         * its size is the item count.
         */
        val dataList: ArrayList<Option> = ArrayList()
        var onOptionClick: ((option: Option) -> Unit)? = null

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(dataList[position], onOptionClick)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.holder_comment_detail_title_option, parent, false))
        }

        override fun getItemCount(): Int {
            return dataList.size
        }
    }

    companion object
}
