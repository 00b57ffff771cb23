/*
 * Binds one keyword row as a selectable chip: red with a tick when chosen, light grey with a
 * circle otherwise. On bind, whether a keyword is chosen is read from the shared selectedList.
 * Taps track that state in a view tag and update both the list and the look.
 */
package flipboard.activities

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.model.OnboardingData

internal class OnboardingInterestItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(item: OnboardingData.Keyword, selectedList: MutableList<OnboardingData.Keyword>) {
        val title = itemView.findViewById<TextView>(R.id.title)
        val container = itemView.findViewById<LinearLayout>(R.id.container)
        val image = itemView.findViewById<ImageView>(R.id.iv_icon)
        // Membership uses the Keyword's equals, so any equal keyword object in the list marks the
        // row as chosen.
        if (selectedList.contains(item)) {
            container.setBackgroundResource(R.color.color_F52828)
            title.setTextColor(itemView.context.resources.getColor(R.color.white))
            image.setImageResource(R.drawable.tick_icon)
        } else {
            container.setBackgroundResource(R.color.color_F7F7F7)
            title.setTextColor(itemView.context.resources.getColor(R.color.color_282828))
            image.setImageResource(R.drawable.circle_icon)
        }
        // keep the check tag in sync with the bound item's selection state
        container.setTag(R.id.onboarding_interest_check, selectedList.contains(item))
        title.text = item.displayName
        container.setOnClickListener(View.OnClickListener { v ->
            Tracker.onClick(v)
            // A missing tag counts as unchecked, so the first tap selects. For example, a tag of
            // true gives nextCheck false, so the item is removed and the row turns grey.
            val nextCheck = !(container.getTag(R.id.onboarding_interest_check) as Boolean? ?: false)
            if (nextCheck) {
                selectedList.add(item)
                container.setBackgroundResource(R.color.color_F52828)
                title.setTextColor(itemView.context.resources.getColor(R.color.white))
                image.setImageResource(R.drawable.tick_icon)
            } else {
                selectedList.remove(item)
                container.setBackgroundResource(R.color.color_F7F7F7)
                title.setTextColor(itemView.context.resources.getColor(R.color.color_282828))
                image.setImageResource(R.drawable.circle_icon)
            }

            // Storing the new state lets the next tap flip it back the other way.
            container.setTag(R.id.onboarding_interest_check, nextCheck)
        })
    }
}
