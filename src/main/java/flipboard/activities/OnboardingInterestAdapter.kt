/*
 * Lists onboarding keywords in a RecyclerView, one OnboardingInterestItemHolder per row, and binds
 * each holder with the keyword at its position.
 */
package flipboard.activities

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.model.OnboardingData

/**
 * selectedList is handed to every holder, which adds keywords to it and removes them when rows are
 * tapped, so the caller reads the choices from this same list.
 */
internal class OnboardingInterestAdapter(val dataList: List<OnboardingData.Keyword>, val selectedList: MutableList<OnboardingData.Keyword>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val keyword = dataList[position]
        if (holder is OnboardingInterestItemHolder) {
            holder.bind(keyword, selectedList)
        }

    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val convertView = View.inflate(viewGroup.context, R.layout.item_on_boarding_select_interest, null)
        return OnboardingInterestItemHolder(convertView)
    }

}
