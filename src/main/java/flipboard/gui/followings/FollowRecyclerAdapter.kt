/*
 * Builds the followings screen from a FollowSectionViewModel.FollowingResponse. updateFromResponse
 * rebuilds a DataWrapper list whose type drives both getItemViewType and onCreateViewHolder, and
 * onBindViewHolder casts each row's realData to the model its holder expects. Type 1 is an
 * empty-following placeholder, type 2 a followed category and type 3 the recommendation block.
 */
package flipboard.gui.followings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.gui.followings.viewHolder.CategorySectionViewHolder
import flipboard.gui.followings.viewHolder.EmptyFollowingViewHolder
import flipboard.gui.followings.viewHolder.RecommendSectionCollectionViewHolder
import flipboard.model.ProfileSectionCategory
import flipboard.model.RecommendSectionResult
import flipboard.viewmodel.FollowSectionViewModel

class FollowRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = mutableListOf<DataWrapper>()

    fun updateFromResponse(response: FollowSectionViewModel.FollowingResponse) {
        // Each call replaces every row, and the notifyDataSetChanged at the end redraws the whole
        // list.
        items.clear()
        // 当前已关注的内容
        if (response.profileSectionResult?.success == true) {
            response.profileSectionResult?.categories?.
            filter { item -> item.hasSubscription() }
                ?.forEach { items.add(DataWrapper(2,it.title ?: "", it)) }
        }
        // If no followed category was added, because the request failed or no category had a
        // subscription, a single type 1 placeholder row is added; its realData is never read when
        // binding.
        if (items.none { it.type == 2 }) {
            items.add(DataWrapper(1, "我的关注", ""))
        }
        // 推荐关注
        if (response.recommendSectionResult?.success == true) {
            // Example: two subscribed categories plus a successful recommendation give types 2, 2
            // and 3 at positions 0, 1 and 2.
            items.add(DataWrapper(3, "推荐关注", response.recommendSectionResult))
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EmptyFollowingViewHolder) {
            holder.bind()
        } else if (holder is RecommendSectionCollectionViewHolder) {
            holder.bind(items[position].realData as RecommendSectionResult)
        } else if (holder is CategorySectionViewHolder) {
            holder.bind(items[position].realData as ProfileSectionCategory)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than 1, 2 or 3 throws, and updateFromResponse creates only those three.
        return when (viewType) {
            1 -> EmptyFollowingViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_following_empty, parent, false))
            2 -> CategorySectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.following_category_section, parent, false))
            3 -> RecommendSectionCollectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.recommend_section_collection, parent, false))
            else -> throw IllegalStateException()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }
}
