package flipboard.gui.contentguide

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import flipboard.activities.FlipboardPageFragment
import flipboard.cn.R
import flipboard.gui.GridDividerItemDecoration
import flipboard.model.Category
import flipboard.service.ContentGuideDataSource
import flipboard.util.FlipboardUtil
import flipboard.util.Log
import flipboard.util.dpToPx
import rx.android.schedulers.AndroidSchedulers

class CategoryListFragment : FlipboardPageFragment(), CategoryClickCallback {
    lateinit var adapter: CategoryListAdapter
    private val log = Log.getLogger("CategoryListFragment", FlipboardUtil.isCdnLogEnabled())
    var onTitleReceivedCallback: ((String) -> Unit)? = null

    companion object {
        fun newInstance(onTitleReceivedCallback: (String) -> Unit): CategoryListFragment {
            val fragment = CategoryListFragment()
            fragment.onTitleReceivedCallback = onTitleReceivedCallback
            return fragment
        }
    }

    override fun onResumeFlip(firstResume: Boolean) {
        super.onResumeFlip(firstResume)
        // Subscribes on every resume, including the first, so each resume pushes the latest
        // category groups into the adapter and can re-send the title.
        ContentGuideDataSource.instance.categoryGroups.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ group ->
                    if (group?.title != null) {
                        // The title callback fires only when a group with a non-null title
                        // arrives; a null group still clears the adapter data below.
                        onTitleReceivedCallback?.invoke(group.title)
                    }
                    // A full data-set change is signalled, since the whole category list is
                    // replaced at once.
                    adapter.categories = group?.categories
                    adapter.notifyDataSetChanged()
                }, PageEnterErrorLogger)
    }

    /**
     * Builds the adapter before attaching it, so the lateinit adapter is set before onResumeFlip
     * reads it.
     */
    fun setupRecyclerView(recyclerView: RecyclerView) {
        adapter = CategoryListAdapter().apply {
            callback = this@CategoryListFragment
        }
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        recyclerView.adapter = adapter
        // 7dp spacing between cells, shared with the three-column span count used for the layout
        // manager.
        val spacing = recyclerView.context.dpToPx(7f)
        recyclerView.addItemDecoration(GridDividerItemDecoration(spacing, 3))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return RecyclerView(context!!).apply {
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
            val padding = context.dpToPx(16f)
            setPadding(padding, 0, padding, padding)
            // Turning off clipping lets items scroll under the 16dp side and bottom padding
            // instead of being cut at it.
            clipToPadding = false
            // Context.getColor exists only from API 23; older devices fall back to the Resources
            // call.
            val backgroundColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) // API >= 23
                context.getColor(R.color.white)
            else
                context.resources.getColor(R.color.white)
            setBackgroundColor(backgroundColor)
        }.also {
            setupRecyclerView(it)
        }
    }

    override fun onCategoryClicked(category: Category) {
        Log.main.info("onClicked category=$category")
    }
}
