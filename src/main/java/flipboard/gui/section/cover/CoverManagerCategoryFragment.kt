/*
 * Shows the user's profile section categories in a vertical list, where each row has a title,
 * followed topic and publisher counts, and a cover image. The categories are fetched from
 * FlapClient when the fragment is created. They are fetched again whenever an EventBus event
 * reports a follow state synced to the server, and each result replaces the adapter's whole list.
 * Tapping a row passes its category to the optional controller. The useCategoryTexts flag picks
 * one of two sets of header texts and is read only in onViewCreated, so it must be set before the
 * view is created.
 */
package flipboard.gui.section.cover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.bindView

import flipboard.activities.FlipboardFragment
import flipboard.cn.R
import flipboard.gui.FLTextView
import flipboard.model.ProfileSectionCategory
import flipboard.model.SectionFollowStateSyncedToServerSucceedEvent
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.util.Load
import flipboard.util.Log
import flipboard.util.registerSafely

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CoverManagerCategoryFragment : FlipboardFragment() {
    private val recyclerView by bindView<RecyclerView>(R.id.recycler_view)
    private val title by bindView<FLTextView>(R.id.title)
    private val descriptionView by bindView<FLTextView>(R.id.description)
    /**
     * The controller is looked up when a row is clicked, so one set after construction still
     * receives clicks; while it is null, clicks do nothing.
     */
    private val adapter = Adapter { category ->
        controller?.onCategoryClicked(category)
    }

    // true shows the cover manager texts, false the following manager texts
    var useCategoryTexts: Boolean = true
    var controller: CoverManagerController? = null

    private fun fetchProfileSection() {
        // A result whose categories are null leaves the current list unchanged, and errors are
        // only printed.
        FlapClient.getProfileSections()
            .subscribe({ result ->
                result.categories?.run {
                    adapter.setCategories(this)
                }
            }, { it.printStackTrace() })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fetchProfileSection()
        // This registers in onCreate and unregisters in onDestroy, so refresh events still arrive
        // while the view is destroyed, and they update only the adapter.
        EventBus.getDefault().registerSafely(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSectionChanged(event: SectionFollowStateSyncedToServerSucceedEvent) {
        Log.main.debug("onSectionChanged event=$event")
        // Refetches the full category list so the follow counts in each row match the new follow
        // state.
        fetchProfileSection()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cover_manager_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        title.apply {
            typeface = FlipboardManager.instance.boldTypeface
            if (useCategoryTexts) {
                setText(R.string.cover_manager_category_title)
            } else {
                setText(R.string.following_manage_title)
            }
        }

        descriptionView.apply {
            if (useCategoryTexts) {
                setText(R.string.cover_manager_category_desc)
            } else {
                setText(R.string.following_manage_description)
            }
        }

        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@CoverManagerCategoryFragment.context, LinearLayoutManager.VERTICAL, false)
            // The adapter outlives the view, so a list fetched before the view existed appears
            // once the adapter is attached here.
            adapter = this@CoverManagerCategoryFragment.adapter
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class Adapter(private val itemClick: (ProfileSectionCategory) -> Unit) :
        RecyclerView.Adapter<CategoryVH>() {
        private val categories = mutableListOf<ProfileSectionCategory>()

        override fun onCreateViewHolder(parent: ViewGroup, type: Int): CategoryVH {
            val context = parent.context
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(
                R.layout.item_cover_manager_category,
                parent,
                false
            )
            return CategoryVH(view).apply {
                // The bold typeface is set once per holder here, because bind changes only the
                // texts and the image.
                title.typeface = FlipboardManager.instance.boldTypeface
            }
        }

        /**
         * Replaces the list rather than merging into it: a refetch of 3 categories after 5 leaves
         * exactly 3 rows, all redrawn by notifyDataSetChanged.
         */
        fun setCategories(categories: List<ProfileSectionCategory>) {
            if (this.categories.isNotEmpty()) {
                this.categories.clear()
            }
            this.categories.addAll(categories)
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: CategoryVH, position: Int) {
            holder.bind(categories[position], itemClick)
        }

        override fun getItemCount(): Int {
            return categories.size
        }
    }

    class CategoryVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title by bindView<FLTextView>(R.id.title)
        val desc by bindView<FLTextView>(R.id.desc)
        val cover by bindView<ImageView>(R.id.cover)

        fun bind(category: ProfileSectionCategory, itemClick: (ProfileSectionCategory) -> Unit) {
            title.text = category.title
            // Shows the counts of followed topics and publishers, where a null list counts as 0.
            desc.text =
                "已关注${category.topics?.size ?: 0}个主题， ${category.publishers?.size ?: 0}个内容源"
            Load.with(itemView.context)
                .placeholder(R.drawable.light_gray_box)
                .load(category.imageURL)
                .into(cover)

            // The listener is set again on every bind, so a recycled row reports its current
            // category.
            itemView.setOnClickListener {
                itemClick(category)
            }
        }
    }
}
