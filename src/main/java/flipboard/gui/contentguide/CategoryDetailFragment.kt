package flipboard.gui.contentguide

import android.os.Build
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import flipboard.activities.FLListingActivity
import flipboard.activities.FlipboardPageFragment
import flipboard.cn.R
import flipboard.model.Category
import flipboard.util.dpToPx

/**
 * One page of sections for a single category, passed in as a serializable argument.
 */
class CategoryDetailFragment : FlipboardPageFragment() {
    companion object {
        private val ARG_CATEGORY = "category"

        /**
         * The category goes in the arguments bundle so it is restored when the fragment is
         * recreated.
         */
        fun newInstance(category: Category): CategoryDetailFragment {
            val fragment = CategoryDetailFragment()
            val arguments = Bundle()
            arguments.putSerializable(ARG_CATEGORY, category)
            fragment.arguments = arguments
            return fragment
        }
    }

    lateinit var category: Category

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val recyclerView = RecyclerView(requireContext())

        recyclerView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)

        val margin = dpToPx(recyclerView.context, 16f)
        // Side and bottom padding with clipToPadding off lets rows scroll under the padding while
        // the last row still ends 16dp from the bottom.
        recyclerView.setPadding(margin, 0, margin, margin)
        recyclerView.clipToPadding = false
        // Context.getColor exists only from API 23; older versions use the resources call.
        recyclerView.setBackgroundColor(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) recyclerView.context.getColor(R.color.white) else recyclerView.context.resources.getColor(R.color.white))

        recyclerView.layoutManager = LinearLayoutManager(context)

        val adapter = CategoryAdapter()
        // Throws if the category has no sections list.
        adapter.sections = category.sections!!
        recyclerView.adapter = adapter
        return recyclerView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate, so it is set before onCreateView and before any visibility change.
        category = arguments!!.get(ARG_CATEGORY) as Category
    }

    override fun onPageVisibilityChanged(isVisible: Boolean) {
        super.onPageVisibilityChanged(isVisible)
        val activity = activity
        if (activity is FLListingActivity) {
            // The toolbar title follows the visible page, and is changed only inside an
            // FLListingActivity.
            activity.getFLToolbar().title = category.title
        }
    }
}
