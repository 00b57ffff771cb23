/*
 * Binds a publisher profile header row in a RecyclerView from one PublisherInfo. It chooses the
 * name, description and avatar from the sheet first and the user second, and shows or hides the
 * verification, section and owner-only views. It also fills in the counters and the follow state,
 * and attaches every click handler. statusText turns the publisher status and the viewer's
 * ownership into the status label. The label's click handler reads that same text back and the
 * status to pick a tip, which showTip displays in a full-screen PopupWindow kept in popupWindow
 * until dismissTip closes it.
 */
package flipboard.gui.bigvprofile.holder

import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import flipboard.activities.FlipboardActivity
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.FLMediaView
import flipboard.gui.section.ProfileFragment
import flipboard.model.PublisherInfo
import flipboard.util.ActivityUtil
import flipboard.util.FlipboardUtil
import flipboard.util.FollowManager
import flipboard.util.Load
import flipboard.util.TimeUtil
import flipboard.util.showMuteDialog
import flipboard.util.visible

class BigVPublisherHeadHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    /**
     * Holds the most recent tip popup; each showTip call replaces it, so dismissTip can only close
     * the last one created.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * Compares statusEnum as a string against each PublisherStatus name. For the four
     * pre-publication states the owner gets a state-specific prompt, while other viewers get a
     * label chosen by whether sectionId is blank. For example, WAITING with a non-owner and
     * sectionId "abc" yields the same label as PUBLISHED. An unknown status yields an empty
     * string.
     */
    fun statusText(info: PublisherInfo): String {
        return when (info.publisherStatus.statusEnum) {
            ProfileFragment.PublisherStatus.SIGNCONTRACT.toString() ->
                if (info.user.isMySelf) "完善资料" else {
                    if (info.user.sectionId.isNullOrBlank()) "即将上架" else "媒体已上架"
                }
            ProfileFragment.PublisherStatus.INITIAL.toString() ->
                if (info.user.isMySelf) "完善资料" else {
                    if (info.user.sectionId.isNullOrBlank()) "即将上架" else "媒体已上架"
                }
            ProfileFragment.PublisherStatus.WAITING.toString() ->
                if (info.user.isMySelf) "资料审核中" else {
                    if (info.user.sectionId.isNullOrBlank()) "即将上架" else "媒体已上架"
                }
            ProfileFragment.PublisherStatus.REFUSED.toString() ->
                if (info.user.isMySelf) "审核未通过" else {
                    if (info.user.sectionId.isNullOrBlank()) "即将上架" else "媒体已上架"
                }
            // PUBLISHED and BANNED ignore both ownership and sectionId.
            ProfileFragment.PublisherStatus.PUBLISHED.toString() -> "媒体已上架"
            ProfileFragment.PublisherStatus.BANNED.toString() -> "媒体已下架"
            else -> ""
        }
    }


     /**
      * Views are looked up and every listener is reassigned on each call. The callback only
      * receives "profile_main" when follow is tapped; this method does not change follow state
      * itself.
      */
     fun onBindViewHolder(publisherInfo: PublisherInfo,callback: ((String) -> Unit)?) {
        val ivBg: FLMediaView = itemView.findViewById(R.id.iv_bg)
        val ivPublisherHead: ImageView = itemView.findViewById(R.id.iv_publisher_head)
        val ivVerify: ImageView = itemView.findViewById(R.id.iv_publisher_verify_icon)
        val ivStatus: ImageView = itemView.findViewById(R.id.iv_publisher_text_icon)
        val tvNickName: TextView = itemView.findViewById(R.id.tv_nickname)
        val tvDescription: TextView = itemView.findViewById(R.id.tv_description)
        val tvUpdateNum: TextView = itemView.findViewById(R.id.tv_month_update_value)
        val tvPublisherFollow: TextView = itemView.findViewById(R.id.tv_publisher_follow)
        val tvFollowerNum: TextView = itemView.findViewById(R.id.tv_followers_num)
        val tvPublisherStatus: TextView = itemView.findViewById(R.id.tv_publisher_status)
        val tvSectionList: TextView = itemView.findViewById(R.id.tv_section_list)
        val tvPublisherInfo: TextView = itemView.findViewById(R.id.tv_publisher_info)
        val tvSectionInfo: TextView = itemView.findViewById(R.id.tv_section_info)
        val vgFollowEditor: View? = itemView.findViewById(R.id.vg_publisher_follow_editor)
        val ivNoComment: ImageView = itemView.findViewById(R.id.iv_no_comment)

        // Falls back to the user's display name when the sheet name is null or blank.
        tvNickName.text =  if (publisherInfo.sheet.sheetName.isNullOrBlank()) publisherInfo.user.displayName else publisherInfo.sheet.sheetName
        if (!publisherInfo.sheet.sheetDesc.isNullOrBlank()) {
            tvDescription.visibility = View.VISIBLE
            tvDescription.text = publisherInfo.sheet.sheetDesc
        } else {
            tvDescription.visibility = View.GONE
        }
        // The avatar prefers the sheet logo and uses the user's image URL otherwise.
        if (!publisherInfo.sheet.logo.isNullOrBlank()) {
            Load.with(itemView.context).load(publisherInfo.sheet.logo).into(ivPublisherHead)
        } else {
            Load.with(itemView.context).load(publisherInfo.user.imageUrl).into(ivPublisherHead)
        }
        // The verification icon, status icon and section list need a non-blank sectionId and a
        // status other than BANNED; the section info link also requires the viewer to be the
        // owner.
        if (!publisherInfo.user.sectionId.isNullOrBlank() && publisherInfo.publisherStatus.statusEnum != ProfileFragment.PublisherStatus.BANNED.toString()) {
            ivVerify.visibility = View.VISIBLE
            ivStatus.visibility = View.VISIBLE
            if (publisherInfo.user.isMySelf) {
                tvSectionInfo.visibility = View.VISIBLE
            }
            tvSectionList.visibility = View.VISIBLE
        }

        if (publisherInfo.user.isMySelf) {
            tvPublisherInfo.visibility = View.VISIBLE
        }

        // The background image is loaded only when its URL is non-blank.
        if (!publisherInfo.user.profileBackgroundImage.isNullOrBlank()) {
            Load.with(itemView.context).load(publisherInfo.user.profileBackgroundImage).intoMediaView(ivBg)
        }
        tvFollowerNum.text = publisherInfo.metric.subscribe_total.toString()
        tvUpdateNum.text = publisherInfo.metric.article_latest.toString()
        // Badges may be null. Only a badge with id "nocomment" and show set reveals the icon,
        // whose dialog gets the badge's expiry and whether the viewer is the owner.
        publisherInfo.user.badges?.forEach { badge ->
            if (badge.id == "nocomment" && badge.show) {
                ivNoComment.visible()
                ivNoComment.setOnClickListener {
                    showMuteDialog(itemView.context, badge.data.expiredAt, publisherInfo.user.isMySelf)
                }
            }
        }

        // Opens the viewer only for a non-empty sheet logo, even when the avatar was loaded from
        // the user image fallback.
        ivPublisherHead.setOnClickListener {
            if (!TextUtils.isEmpty(publisherInfo.sheet.logo)) ActivityUtil.openImageViewer(itemView.context, publisherInfo.sheet.logo, arrayOf(publisherInfo.sheet.logo), navFrom = "profile")
        }
        ivVerify.setOnClickListener {
            // Casts the context to FlipboardActivity, so the item view must be inflated with that
            // activity as context or the click throws.
            FlipboardUtil.showOfficialAccountDialog(itemView.context as FlipboardActivity)
        }
        // The follow label reflects FollowManager at bind time only; isSelected switches the
        // button's selected-state styling.
        if (FollowManager.isFollowed(publisherInfo.user.uid)) {
            tvPublisherFollow.isSelected = true
            tvPublisherFollow.text = itemView.context.resources.getString(R.string.already_followed)
        } else {
            tvPublisherFollow.isSelected = false
            tvPublisherFollow.text = itemView.context.resources.getString(R.string.follow)

        }
        // The owner's own profile hides the follow controls with INVISIBLE, which keeps their
        // layout space. vgFollowEditor is nullable because findViewById returns null when the
        // layout lacks it.
        if (publisherInfo.user.isMySelf) {
            vgFollowEditor?.visibility = View.INVISIBLE
            tvPublisherFollow.visibility = View.INVISIBLE
        } else {
            vgFollowEditor?.visibility = View.VISIBLE
            tvPublisherFollow.visibility = View.VISIBLE
        }
        tvPublisherFollow.setOnClickListener {
            callback?.invoke("profile_main")
        }
        // The status click handler below compares against this exact text, so the two must stay in
        // sync.
        tvPublisherStatus.text = statusText(publisherInfo)

        tvSectionList.setOnClickListener {
            // Uses the user's sectionId, which the visibility check above guarantees is non-blank
            // whenever this label is shown.
            DeepLinkRouter.instance.openRemoteSection(publisherInfo.user.sectionId, navFrom = "profile_main")
        }

        tvSectionInfo.setOnClickListener {
            DeepLinkRouter.instance.handleOpenHost(Uri.parse("flipboardcn://open/link?url=https%3A%2F%2Fnext.publisher.example%2Ffloducer%2Fdashboard&useWKWebView=true&useJsWebView=true"), "profile_main", null)
        }

        tvPublisherInfo.setOnClickListener {
            // Routes the owner by status: SIGNCONTRACT to the contract screen, INITIAL to info
            // update, WAITING and REFUSED to verification, and PUBLISHED and BANNED to the result
            // screen. Any other status does nothing.
            when (publisherInfo.publisherStatus.statusEnum) {
                ProfileFragment.PublisherStatus.SIGNCONTRACT.toString() -> {
                    ActivityUtil.openPublisherSignContract(itemView.context)
                }
                ProfileFragment.PublisherStatus.INITIAL.toString() -> {
                    ActivityUtil.openPublisherUpdateInfo(itemView.context)
                }
                ProfileFragment.PublisherStatus.WAITING.toString() -> {
                    ActivityUtil.openPublisherInfoVerify(itemView.context)
                }
                ProfileFragment.PublisherStatus.REFUSED.toString() -> {
                    ActivityUtil.openPublisherInfoVerify(itemView.context)
                }
                ProfileFragment.PublisherStatus.PUBLISHED.toString() -> {
                    ActivityUtil.openPublisherInfoResult(itemView.context)
                }
                ProfileFragment.PublisherStatus.BANNED.toString() -> {
                    ActivityUtil.openPublisherInfoResult(itemView.context)
                }
            }
        }

        tvPublisherStatus.setOnClickListener {
            // No tip appears when the label equals the published label. That covers PUBLISHED and
            // non-owners in early states who already have a section. For example, REFUSED with a
            // non-owner and a blank sectionId shows a different label, so a tip appears.
            if (tvPublisherStatus.text != "媒体已上架") {
                when (publisherInfo.publisherStatus.statusEnum) {
                    ProfileFragment.PublisherStatus.SIGNCONTRACT.toString() -> {
                        showTip(if (publisherInfo.user.isMySelf) "请点击下方的\"入驻信息\"填写并提交入驻材料" else "媒体入驻中，敬请期待！")
                    }
                    ProfileFragment.PublisherStatus.INITIAL.toString() -> {
                        showTip(if (publisherInfo.user.isMySelf) "请点击下方的\"入驻信息\"填写并提交入驻材料" else "媒体入驻中，敬请期待！")
                    }
                    ProfileFragment.PublisherStatus.WAITING.toString() -> {
                        // Formats sheetUpdatedAt for the owner's waiting message; non-owners get a
                        // fixed text instead.
                        val time =  TimeUtil.formatIsoDateTime(publisherInfo.publisherStatus.sheetUpdatedAt)
                        showTip(if (publisherInfo.user.isMySelf) "您已于${time}提交信息，请等待审核，可联系示例应用小助手了解进度，小助手微信：assistant_wechat，如有问题示例应用小助手也可能会主动联系您。" else "施工中")
                    }
                    ProfileFragment.PublisherStatus.REFUSED.toString() -> {
                        showTip(if (publisherInfo.user.isMySelf) "您的资料存在问题或不完善，请根据提示修改后重新提交" else "施工中")
                    }
                    ProfileFragment.PublisherStatus.PUBLISHED.toString() -> {
                    }
                    ProfileFragment.PublisherStatus.BANNED.toString() -> {
                        // For the owner, banReason is appended right after the notice and then
                        // reassigned to a contact line, so the final append adds that line. Other
                        // viewers get a short notice followed by the banned-reason resource.
                        var banReason = itemView.context.resources.getString(R.string.publisher_banned_reason)
                        val tip = StringBuilder()
                        if (publisherInfo.user.isMySelf) {
                            tip.append("您的媒体已被示例应用下架，下架以后已经关注的用户仍然可以继续使用，但是您的媒体会从媒体列表、推荐等各种渠道下架\n ")
                                    .append(banReason)
                            banReason = "您可联系小助手微信「assistant_wechat」获取更多信息"
                        } else {
                            tip.append("该媒体已下架\n ")
                        }
                        tip.append(banReason)
                        showTip(tip.toString())
                    }

                }
            }
        }
    }

    /**
     * Inflates the tip layout without a parent, sets the text, and makes the close icon call
     * dismissTip. A new full-screen popup is created on each call.
     */
    private fun showTip(tipText: String) {
        val publisherStatusTipView =
            View.inflate(itemView.context, R.layout.layout_publisher_status_tip_view, null)

        val lytTip = publisherStatusTipView.findViewById<LinearLayout>(R.id.lyt_tip)
        val tvTip = publisherStatusTipView.findViewById<TextView>(R.id.tv_tip)
        val ivClose = publisherStatusTipView.findViewById<ImageView>(R.id.iv_close)

        tvTip.text = tipText
        ivClose.setOnClickListener {
            dismissTip()
        }

        popupWindow = PopupWindow(publisherStatusTipView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The anchor is the holder's attached item view; only its window token is used, with
        // placement fixed at the top.
        popupWindow!!.showAtLocation(itemView, Gravity.TOP, 0, 0)
    }

    /**
     * Does nothing when no popup exists or the current one is already hidden.
     */
    private fun dismissTip() {
        if (popupWindow != null && popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        }
    }

    companion object
}
