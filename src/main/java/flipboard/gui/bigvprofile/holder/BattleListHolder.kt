/*
 * Shows up to four battle badge icons (3, 7, 14, 21) on a profile row and opens a tip dialog when
 * one is tapped. bindBadges resets the layout and icons, then walks the badge list. A badge whose
 * show flag is set appears in color, and one without it appears gray only on the user's own
 * profile. When no colored badge appeared on someone else's profile, the whole layout is hidden.
 */
package flipboard.gui.bigvprofile.holder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.gui.dialog.BattleTipDialogFragment
import flipboard.model.User
import flipboard.model.userstatus.BattleListData
import flipboard.util.hide
import flipboard.util.show
import flipboard.util.isNotNullOrEmpty

class BattleListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    private val battleLayout: LinearLayout = itemView.findViewById(R.id.lyt_battle)
    private val battle3Icon: ImageView = itemView.findViewById(R.id.iv_battle_3)
    private val battle7Icon: ImageView = itemView.findViewById(R.id.iv_battle_7)
    private val battle14Icon: ImageView = itemView.findViewById(R.id.iv_battle_14)
    private val battle21Icon: ImageView = itemView.findViewById(R.id.iv_battle_21)

    /**
     * Reset at the start of each bind that has badges, so it only reflects the current user.
     */
    private var hasShownBadge = false

    /**
     * 绑定徽章数据
     */
    fun bindBadges(battleListData: BattleListData, user: User) {
        val userBadges = battleListData.badges
        // When isNotNullOrEmpty fails, nothing here runs, so the layout and icons keep whatever
        // state the previous bind left on this recycled holder.
        if (isNotNullOrEmpty(userBadges)) {
            hasShownBadge = false
            show(battleLayout)
            // All icons start hidden, so an icon only appears if the current list names it.
            hide(battle3Icon)
            hide(battle7Icon)
            hide(battle14Icon)
            hide(battle21Icon)
            // Ids other than the four below are skipped; if an id repeats, its click listener
            // comes from the last entry with that id.
            for (badge in userBadges) {
                if (badge.id == "battle_3") {
                    if (badge.show) {
                        hasShownBadge = true
                        battle3Icon.setImageResource(R.drawable.battle_3)
                        show(battle3Icon)
                    } else {
                        if (user.isMySelf()) {
                            battle3Icon.setImageResource(R.drawable.battle_3_gray)
                            show(battle3Icon)
                        }
                    }
                    // The listener is set even when the icon stayed hidden, and it captures this
                    // badge so the tip describes the entry that set it.
                    battle3Icon.setOnClickListener { v: View? ->
                        Tracker.onClick(v)
                        showBattleTip(badge, user.isMySelf())
                    }
                }
                if (badge.id == "battle_7") {
                    if (badge.show) {
                        hasShownBadge = true
                        battle7Icon.setImageResource(R.drawable.battle_7)
                        show(battle7Icon)
                    } else {
                        if (user.isMySelf()) {
                            battle7Icon.setImageResource(R.drawable.battle_7_gray)
                            show(battle7Icon)
                        }
                    }
                    battle7Icon.setOnClickListener { v: View? ->
                        Tracker.onClick(v)
                        showBattleTip(badge, user.isMySelf())
                    }
                }
                if (badge.id == "battle_14") {
                    if (badge.show) {
                        hasShownBadge = true
                        battle14Icon.setImageResource(R.drawable.battle_14)
                        show(battle14Icon)
                    } else {
                        if (user.isMySelf()) {
                            battle14Icon.setImageResource(R.drawable.battle_14_gray)
                            show(battle14Icon)
                        }
                    }
                    battle14Icon.setOnClickListener { v: View? ->
                        Tracker.onClick(v)
                        showBattleTip(badge, user.isMySelf())
                    }
                }
                if (badge.id == "battle_21") {
                    if (badge.show) {
                        hasShownBadge = true
                        battle21Icon.setImageResource(R.drawable.battle_21)
                        show(battle21Icon)
                    } else {
                        if (user.isMySelf()) {
                            battle21Icon.setImageResource(R.drawable.battle_21_gray)
                            show(battle21Icon)
                        }
                    }
                    battle21Icon.setOnClickListener { v: View? ->
                        Tracker.onClick(v)
                        showBattleTip(badge, user.isMySelf())
                    }
                }
            }
            // Example: another user's list with only battle_7, not shown, leaves hasShownBadge
            // false, so the layout is hidden; on one's own profile the gray icon keeps it visible.
            if (!hasShownBadge && !user.isMySelf()) {
                hide(battleLayout)
            }
        }
    }

    /**
     * Builds a new dialog fragment on every call, passing whether the viewer owns the badge.
     */
    fun showBattleTip(badge: User.Badge, isMySelf: Boolean) {
        val battleTipDialogFragment = BattleTipDialogFragment.newInstance(badge, isMySelf)
        // The cast assumes the row's context is a FlipboardActivity; any other context throws
        // ClassCastException.
        battleTipDialogFragment.showDialog((itemView.context as FlipboardActivity), "BattleTipDialogFragment")
    }


    companion object {
    }
}
