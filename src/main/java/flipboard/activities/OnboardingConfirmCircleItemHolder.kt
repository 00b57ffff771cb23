/*
 * Binds one chosen hashtag on the confirm screen, showing only its logo and name, with no
 * selection state.
 */
package flipboard.activities

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.model.OnboardingData
import flipboard.util.Load

class OnboardingConfirmCircleItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bindCircle(data: OnboardingData.Hashtag) {
        val ivCircleIcon: ImageView = itemView.findViewById(R.id.iv_circle_icon)
        val tvCircleName: TextView = itemView.findViewById(R.id.tv_circle_name)
        Load.with(itemView.context).load(data.logoImage).into(ivCircleIcon)
        // The text comes from name, not the displayName used by the circle picker row.
        tvCircleName.text = data.name
    }

    companion object {
        /**
         * The adapter inflates this layout for every row.
         */
        const val layoutId = R.layout.item_onboarding_confirm_circle
    }
}
