/*
 * Shows a frameless, transparent dialog describing one badge. onCreateView reads the badge and
 * isMyself flag from the arguments, so the fragment must be built through newInstance.
 * onViewCreated then fills the card. The "battleKing" badge gets a fixed image and text, with
 * instruction and progress hidden. Any other badge picks its image by threshold and shows its
 * title, description, instruction and score/total progress; instruction and progress stay visible
 * only when isMyself is true. Tapping the background or the cancel icon dismisses the dialog.
 */
package flipboard.gui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import flipboard.cn.R
import flipboard.model.User
import flipboard.toolbox.AndroidUtil
import flipboard.util.hide
import flipboard.util.setBottomMargin
import flipboard.util.show

class BattleTipDialogFragment : FLDialogFragment() {

    private lateinit var badge: User.Badge

    private var isMyself: Boolean = false

    companion object {
        /**
         * These argument keys must match the ones read back in onCreateView.
         */
        fun newInstance(badge: User.Badge, isMyself: Boolean): BattleTipDialogFragment {
            val fragment = BattleTipDialogFragment()
            val args = Bundle()
            args.putParcelable("intent_badge", badge)
            args.putBoolean("intent_is_myself", isMyself)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FloydThemeTransparent)
        // The dialog is not retained across configuration changes.
        retainInstance = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The !! throws if the fragment was created without a badge argument.
        badge = arguments?.getParcelable<User.Badge>("intent_badge")!!
        isMyself = arguments?.getBoolean("intent_is_myself") ?: false
        val view = inflater.inflate(R.layout.layout_battle_tip_dialog, container, true)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The outer layout covers the background, so tapping outside the card dismisses.
        requireView().findViewById<RelativeLayout>(R.id.fl_content).setOnClickListener {
            dismiss()
        }
        // consume clicks on the card so they do not reach the dismissing background
        requireView().findViewById<FrameLayout>(R.id.fl_center).setOnClickListener {

        }
        if (badge.id == "battleKing") {
            requireView().findViewById<ImageView>(R.id.iv_badge).setImageResource(R.drawable.battle_king)
            requireView().findViewById<TextView>(R.id.tv_battle_title).text = "不扶墙就服你"
            val tvDesc = requireView().findViewById<TextView>(R.id.tv_battle_desc).apply {
                text = "鼓掌数论英雄，最佳辩手King就是你！"
            }
            requireView().findViewById<TextView>(R.id.tv_battle_instruction).hide()
            requireView().findViewById<LinearLayout>(R.id.lyt_battle_progress).hide()
            // With instruction and progress hidden, a 29dp bottom margin on the description keeps
            // space below the card text.
            tvDesc.setBottomMargin(AndroidUtil.dpToPx(context, 29f))

        } else {
            // Thresholds other than 3, 7, 14 and 21 leave whatever image the layout provides.
            when (badge.data.threshold) {
                3 -> requireView().findViewById<ImageView>(R.id.iv_badge).setImageResource(R.drawable.battle_3)
                7 -> requireView().findViewById<ImageView>(R.id.iv_badge).setImageResource(R.drawable.battle_7)
                14 -> requireView().findViewById<ImageView>(R.id.iv_badge).setImageResource(R.drawable.battle_14)
                21 -> requireView().findViewById<ImageView>(R.id.iv_badge).setImageResource(R.drawable.battle_21)
            }

            requireView().findViewById<TextView>(R.id.tv_battle_title).text = badge.data.title
            val tvDesc = requireView().findViewById<TextView>(R.id.tv_battle_desc).apply {
                text = badge.data.desc
            }
            val tvInstruction = requireView().findViewById<TextView>(R.id.tv_battle_instruction).apply {
                text = badge.data.instruction
            }
            // Shown as raw counts, e.g. "5 / 7".
            requireView().findViewById<TextView>(R.id.tv_battle_progress).text = "${badge.data.score} / ${badge.data.total}"
            if (this@BattleTipDialogFragment.isMyself) {
                tvInstruction.show()
                requireView().findViewById<LinearLayout>(R.id.lyt_battle_progress).show()
            } else {
                tvInstruction.hide()
                requireView().findViewById<LinearLayout>(R.id.lyt_battle_progress).hide()
                // Same 29dp spacing as the battleKing case, since the blocks below are hidden.
                tvDesc.setBottomMargin(AndroidUtil.dpToPx(context, 29f))
            }

            // Converting to float first avoids integer division: score 5, total 7 gives 71.43 and
            // progress 71. A total of 0 gives Infinity, which toInt turns into Int.MAX_VALUE, or
            // NaN when score is also 0, which becomes 0.
            val score = badge.data.score.toFloat()
            val percent = score / badge.data.total * 100
            requireView().findViewById<ProgressBar>(R.id.progress_view).progress = percent.toInt()
        }
        requireView().findViewById<ImageView>(R.id.iv_cancel).setOnClickListener {
            dismiss()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
