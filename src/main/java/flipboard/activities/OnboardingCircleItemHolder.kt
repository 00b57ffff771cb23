/*
 * Binds one hashtag ("circle") row in a selectable list and lets a tap add it to, or remove it
 * from, a selection list that the caller owns and shares across every row. The row shows the name,
 * description, member count and logo, plus up to four member avatars that Glide loads through a
 * circular transform. At bind time, membership in the selection list decides both the check icon
 * and the hashtag's isChecked flag. The click handler then reads isChecked and updates the list,
 * the icon and the flag together.
 */
package flipboard.activities

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.io.GlideApp
import flipboard.model.OnboardingData
import flipboard.util.GlideCircleTransform
import flipboard.util.LetterSpacingUtils
import flipboard.util.Load
import flipboard.util.notEmpty

class OnboardingCircleItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Call this on every bind, because the click listener it installs captures this hashtag and
     * selectedList and replaces the listener left by the row's previous binding.
     */
    fun bindHashtag(hashtag: OnboardingData.Hashtag, selectedList: MutableList<OnboardingData.Hashtag>) {
        val ryt: LinearLayout = itemView.findViewById(R.id.ryt_container)
        val tvCircleName: TextView = itemView.findViewById(R.id.tv_circle_name)
        val tvCircleDescription: TextView = itemView.findViewById(R.id.tv_circle_description)
        val tvFollowNum: TextView = itemView.findViewById(R.id.tv_follow_num)
        val ivCircleIcon: ImageView = itemView.findViewById(R.id.iv_circle_icon)
        val ivSelect: ImageView = itemView.findViewById(R.id.iv_isSelect)
        val ivHead1: ImageView = itemView.findViewById(R.id.iv_follow_head1)
        val ivHead2: ImageView = itemView.findViewById(R.id.iv_follow_head2)
        val ivHead3: ImageView = itemView.findViewById(R.id.iv_follow_head3)
        val ivHead4: ImageView = itemView.findViewById(R.id.iv_follow_head4)
        // The flag is rebuilt from list membership on every bind, so a stale isChecked from an
        // earlier screen or binding is overwritten; contains relies on Hashtag's equals.
        if (selectedList.contains(hashtag)) {
            ivSelect.setImageResource(R.drawable.circle_selected)
            hashtag.isChecked=true
        } else {
            ivSelect.setImageResource(R.drawable.circle_unselect)
            hashtag.isChecked=false

        }
        LetterSpacingUtils.applyLetterSpacing(tvCircleDescription)
        tvCircleName.setText(hashtag.displayName)
        tvCircleDescription.setText(hashtag.description)
        // The count is shown as plain digits, so a flMemberCount of 120 becomes the text "120".
        tvFollowNum.setText(hashtag.flMemberCount.toString()+"")
        Load.with(itemView.context).load(hashtag.logoImage).into(ivCircleIcon)
        // Avatar slots are filled in order from userLogo; with three entries, heads 1 to 3 load
        // and head 4 is cleared.
        if(notEmpty(hashtag.userLogo)) {
            // The avatar_default placeholder shows while each avatar loads; all four slots use the
            // same transform.
            GlideApp.with(itemView.context).load(hashtag.userLogo.get(0)).placeholder(R.drawable.avatar_default).transform(GlideCircleTransform(3,-1)).into(ivHead1)
            // Slots beyond the list size are cleared, so a recycled row does not keep avatars from
            // an earlier hashtag.
            if(hashtag.userLogo.size>1) {
                GlideApp.with(itemView.context).load(hashtag.userLogo.get(1)).placeholder(R.drawable.avatar_default).transform(GlideCircleTransform(3,-1)).into(ivHead2)
            } else {
                clearHead(ivHead2)
            }
            if(hashtag.userLogo.size>2) {
                GlideApp.with(itemView.context).load(hashtag.userLogo.get(2)).placeholder(R.drawable.avatar_default).transform(GlideCircleTransform(3,-1)).into(ivHead3)
            } else {
                clearHead(ivHead3)
            }
            if(hashtag.userLogo.size>3) {
                GlideApp.with(itemView.context).load(hashtag.userLogo.get(3)).placeholder(R.drawable.avatar_default).transform(GlideCircleTransform(3,-1)).into(ivHead4)
            } else {
                clearHead(ivHead4)
            }
        } else {
            // With no user logos, all four slots are cleared, so a recycled row shows no avatars
            // at all.
            clearHead(ivHead1)
            clearHead(ivHead2)
            clearHead(ivHead3)
            clearHead(ivHead4)
        }
        // Toggle the selection state of this circle
        ryt.setOnClickListener {
            // The toggle trusts isChecked rather than re-checking the list, so the flag and the
            // list must stay in step; each branch updates both, and a second tap undoes the first.
            if (hashtag.isChecked) {
                // remove drops only the first matching entry, by equals.
                selectedList.remove(hashtag)
                ivSelect.setImageResource(R.drawable.circle_unselect)
                hashtag.isChecked=false

            } else {
                selectedList.add(hashtag)
                ivSelect.setImageResource(R.drawable.circle_selected)
                hashtag.isChecked=true

            }
        }

    }

    /**
     * Clearing cancels any pending Glide request for the view so that a late load cannot fill the
     * slot afterwards, and then it blanks the image.
     */
    private fun clearHead(iv: ImageView) {
        GlideApp.with(itemView.context).clear(iv)
        iv.setImageDrawable(null)
    }


}
