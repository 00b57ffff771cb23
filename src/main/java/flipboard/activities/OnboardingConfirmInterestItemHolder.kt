/*
 * Binds one keyword as a title-only chip on the confirm screen, reusing a layout that also
 * contains an icon.
 */
package flipboard.activities

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.model.OnboardingData

class OnboardingConfirmInterestItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bindKeyword(item: OnboardingData.Keyword) {
        val tvTitle: TextView = itemView.findViewById(R.id.title)
        val ivIcon: ImageView = itemView.findViewById(R.id.iv_icon)
        tvTitle.text = item.displayName
        // The icon is hidden on every bind, so the chips on this screen always show text only.
        ivIcon.visibility = View.GONE
    }

    companion object {
        const val layoutId = R.layout.item_on_boarding_select_interest
    }
}
