/*
 * A list row that shows recommended sections in a two-column grid. The grid and its adapter are
 * set up once in init. Each updateSections call replaces the whole list and redraws it.
 */
package flipboard.gui.followings.viewHolder

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View

import butterknife.bindView

import flipboard.cn.R
import flipboard.gui.recyclerutil.GridLayoutItemDecoration
import flipboard.model.SectionInfo
import flipboard.util.appContext
import flipboard.util.dpToPx

class RecommendSectionListViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val sectionRecyclerView: RecyclerView by bindView(R.id.recommend_section_list)

    private val adapter: SimpleSectionListAdapter = SimpleSectionListAdapter()

    init {
        val margin = appContext().dpToPx(5F)
        sectionRecyclerView.layoutManager = GridLayoutManager(view?.context, 2)
        sectionRecyclerView.addItemDecoration(GridLayoutItemDecoration(2, margin, 0))
        sectionRecyclerView.adapter = adapter
    }

    fun updateSections(sectionList: List<SectionInfo>) {
        // Item holders that already exist keep the tag they were created with, because the adapter
        // copies the tag only in onCreateViewHolder.
        adapter.tag = "toc_fallbacksections"
        adapter.sections.clear()
        adapter.sections.addAll(sectionList)
        adapter.notifyDataSetChanged()
    }
}
