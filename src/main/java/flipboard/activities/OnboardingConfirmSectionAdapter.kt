/*
 * Lists onboarding sections in a RecyclerView: onCreateViewHolder inflates a section row and wraps
 * it in OnboardingConfirmSectionItemHolder, and onBindViewHolder passes the section at that
 * position to the holder's bind.
 */
package flipboard.activities

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.model.OnboardingData

internal class OnboardingConfirmSectionAdapter(val dataList: List<OnboardingData.Section>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val section = dataList[position]
        if (holder is OnboardingConfirmSectionItemHolder) {
            holder.bind(section)
        }
    }

    override fun getItemCount(): Int {
        // The row count is dataList's size, and positions index straight into it.
        return dataList.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var convertView = View.inflate(viewGroup.getContext(), R.layout.item_onboarding_confirm_section, null)
        return OnboardingConfirmSectionItemHolder(convertView);
    }
}
