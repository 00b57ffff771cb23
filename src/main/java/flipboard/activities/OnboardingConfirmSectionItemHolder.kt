/*
 * Fills one onboarding section row from an OnboardingData.Section and turns its follow label into
 * a toggle. The follow state is kept in the section's isFollow field, not in the view, so a tap
 * flips that field and redraws the label, and the section object in the adapter's list carries the
 * change.
 */
package flipboard.activities

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.model.OnboardingData
import flipboard.util.LetterSpacingUtils
import flipboard.util.Load

internal class OnboardingConfirmSectionItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(data: OnboardingData.Section) {
        var ivSectionIcon: ImageView = itemView.findViewById(R.id.iv_section_icon)
        var tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        var tvSubtitle: TextView = itemView.findViewById(R.id.tv_subtitle)
        var tvFollowSection: TextView = itemView.findViewById(R.id.tv_follow_section)
        LetterSpacingUtils.applyLetterSpacing(tvSubtitle)
        Load.with(itemView.context)
                .load(data.image)
                .fit()
                .into(ivSectionIcon)
        tvTitle.text = data.title
        tvSubtitle.text = data.description
        // A followed section shows a grey 已关注, an unfollowed one a red 关注.
        fun showFollowState() {
            if (data.isFollow) {
                tvFollowSection.text = "已关注"
                tvFollowSection.setTextColor(itemView.context.resources.getColor(R.color.color_CCCCCC))
            } else {
                tvFollowSection.text = "关注"
                tvFollowSection.setTextColor(itemView.context.resources.getColor(R.color.color_F52828))
            }
        }
        // Drawn once on bind, so a recycled row shows this section's state before any tap.
        showFollowState()
        tvFollowSection.setOnClickListener { v ->
            Tracker.onClick(v)
            // Because the field on the section itself is flipped, a later bind of the same section
            // shows the new state.
            data.isFollow = !data.isFollow
            showFollowState()
        }
    }
}
