package flipboard.activities

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.model.OnboardingData

/**
 * Adapts a read-only list of keywords into confirm-screen chips, with one view type and one row
 * per list entry.
 */
class OnboardingConfirmInterestAdapter(private val dataList:List<OnboardingData.Keyword>):RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are skipped silently, but the list lookup still runs first.
        val item = dataList[position]
        if (holder is OnboardingConfirmInterestItemHolder) {
            holder.bindKeyword(item)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // With a null parent, the root's layout_ attributes from the XML are not applied to the
        // chip.
        return OnboardingConfirmInterestItemHolder(View.inflate(viewGroup.context, OnboardingConfirmInterestItemHolder.layoutId, null))
    }
}
