/*
 * Shows a header at position 0 and an onboarding circle row at every later position. Each row
 * binds a Hashtag together with the shared selectedList, which the holder receives by reference.
 */
package flipboard.activities

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.model.OnboardingCircleData
import flipboard.model.OnboardingData

internal class OnboardingCircleAdapter(
    private val dataList: List<OnboardingCircleData>,
    private val selectedList: MutableList<OnboardingData.Hashtag>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_on_boarding_select_circle, parent, false)
            OnboardingCircleItemHolder(itemView)
        } else {
            val headView = LayoutInflater.from(parent.context)
                .inflate(R.layout.onboarding_circle_head_item, parent, false)
            OnboardingCircleHeaderHolder(headView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Read for every position, including the header, which gets no binding.
        val item = dataList[position]
        val itemViewType = getItemViewType(position)
        if (itemViewType == 1) {
            (holder as? OnboardingCircleItemHolder)?.let {
                // Row data that is not a Hashtag leaves the row unbound.
                if (item is OnboardingData.Hashtag) {
                    it.bindHashtag(item, selectedList)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends only on position: a list of five gives types 0, 1, 1, 1, 1.
        return when (position) {
            0 -> 0
            else -> 1
        }
    }
}
