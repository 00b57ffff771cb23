/*
 * Shows a block of recommended sections with a title, a view-all link and a next control. The
 * holder keeps one RecommendSectionsAdapter for its whole life. The init block wires it into a
 * vertical RecyclerView once, and each bind only replaces the adapter's contents and resets the
 * two click listeners. The next control posts UpdateRecommendPageKey on the default EventBus and
 * submits a usage event, so any reload is left to whoever receives the event.
 */
package flipboard.gui.followings.viewHolder

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.bindView
import flipboard.cn.R
import flipboard.gui.category.CategoryActivity
import flipboard.gui.recyclerutil.LinearLayoutItemDecoration
import flipboard.model.RecommendSection
import flipboard.model.RecommendSectionResult
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.dpToPx
import org.greenrobot.eventbus.EventBus

class RecommendSectionCollectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val titleView: TextView by bindView(R.id.title)
    private val viewAllView: View by bindView(R.id.view_all)
    private val recommendView: RecyclerView by bindView(R.id.recommendations)
    private val nextView: View by bindView(R.id.next)

    val sectionsAdapter = RecommendSectionsAdapter()

    /**
     * The layout manager, adapter and divider are set here, not in bind. Rebinding a recycled
     * holder therefore does not stack extra item decorations.
     */
    init {
        titleView.typeface = FlipboardManager.instance.boldTypeface

        with(recommendView) {
            layoutManager = LinearLayoutManager(recommendView.context, LinearLayoutManager.VERTICAL, false)
            adapter = sectionsAdapter
            addItemDecoration(LinearLayoutItemDecoration(dpToPx(recommendView.context, 1f)))
        }
    }

    fun bind(data: RecommendSectionResult) {
        sectionsAdapter.setSections(data.sections)
        viewAllView.setOnClickListener {
            val context = itemView.context
            // Unlike FollowMoreViewHolder, this passes no extra_category, only the source.
            val intent = Intent(itemView.context, CategoryActivity::class.java)
            intent.putExtra("source", "toc_推荐关注")
            context.startActivity(intent)
        }
        nextView.setOnClickListener {
            EventBus.getDefault().post(UpdateRecommendPageKey())
            UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.toc).set(UsageEvent.CommonEventData.type, "换一批").submit()
        }
    }

    /**
     * This nested adapter holds its own copy of the sections and logs each count, create and bind
     * through the package-level log.
     */
    class RecommendSectionsAdapter : RecyclerView.Adapter<RecommendSectionViewHolder>() {

        private val sections: MutableList<RecommendSection> = mutableListOf()

        override fun getItemCount(): Int {
            log.debug("getItemCount itemCount=" + sections.size)
            return sections.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendSectionViewHolder {
            log.debug("onCreateViewHolder viewType=${viewType}")
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_recommend_section_item, parent, false)
            return RecommendSectionViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecommendSectionViewHolder, position: Int) {
            holder.bind(sections[position])
            log.debug("onBindViewHolder position=${position}")
        }

        /**
         * Clears the private list and then copies data into it. Later changes to the caller's list
         * stay hidden until the next call, and an empty list empties the view.
         */
        fun setSections(data: List<RecommendSection>) {
            sections.clear()
            sections.addAll(data)
            notifyDataSetChanged()
        }

    }

}
