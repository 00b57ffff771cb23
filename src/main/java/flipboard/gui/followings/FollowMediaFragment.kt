/*
 * Lists followed media sections: it inflates fragment_follow_media_list, puts a vertical
 * LinearLayoutManager and a FollowMediaAdapter on rv_follow, and takes data from outside through
 * showSections. showSections then switches between the list and a no-data panel. Because
 * showSections calls requireView, it must run only while the view exists, after onCreateView and
 * before onDestroyView.
 */
package flipboard.gui.followings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import flipboard.activities.FlipboardPageFragment
import flipboard.cn.R
import flipboard.gui.view.LoadMoreRecyclerView
import flipboard.model.ProfileSectionCategory
import flipboard.util.hide
import flipboard.util.show

class FollowMediaFragment : FlipboardPageFragment() {
    private var sections: List<ProfileSectionCategory>? = null
    private val adapter = FollowMediaAdapter()

    /**
     * A null or non-ArrayList result is copied into a new ArrayList for the adapter, so every
     * result reaches the empty check.
     */
    fun showSections(result: List<ProfileSectionCategory>?) {
        sections = result
        // The safe cast reuses the caller's ArrayList instance, so the adapter shares it rather
        // than holding a copy, and a null result becomes an empty list.
        adapter.sections = result as? ArrayList<ProfileSectionCategory> ?: ArrayList<ProfileSectionCategory>(result.orEmpty())
        adapter.notifyDataSetChanged()
        // The check uses the stored original, so a null result and an empty list both show the
        // no-data panel and hide the list.
        if (sections.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(flipboard.app.R.id.lyt_no_data).show()
            requireView().findViewById<LoadMoreRecyclerView>(flipboard.app.R.id.rv_follow).hide()
        } else {
            requireView().findViewById<LinearLayout>(flipboard.app.R.id.lyt_no_data).hide()
            requireView().findViewById<LoadMoreRecyclerView>(flipboard.app.R.id.rv_follow).show()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(flipboard.app.R.id.rv_follow).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(flipboard.app.R.id.rv_follow).adapter = adapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_follow_media_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
