/*
 * Screen showing a publisher submission that is still under review or was refused. onCreate wires
 * the back and update-info buttons, then calls queryPublisherInfo, which fetches the publisher
 * info once from FlapClient. On success the callback stores the sheet for the update-info handler
 * and adjusts the status texts and visibility for the WAITING or REFUSED status. Then, for every
 * status, it fills in the name, description, logo and cover, plus the first section if there is
 * one. Responses without success and errors leave the inflated layout untouched.
 */
package flipboard.activities

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import flipboard.app.R
import flipboard.gui.section.ProfileFragment
import flipboard.io.GlideApp
import flipboard.model.Sheet
import flipboard.service.FlapClient
import flipboard.toolbox.AndroidUtil
import flipboard.util.ActivityUtil
import flipboard.util.GlideCircleTransform
import flipboard.util.Load
import flipboard.util.copyToClipboard
import flipboard.util.isNotEmptyList

/**
 * 媒体审核
 */
class PublisherInfoVerifyActivity : FlipboardActivity() {

    /**
     * Set by a successful query; the update-info button passes it on, or passes null if tapped
     * earlier.
     */
    private var sheet: Sheet? = null

    override fun getPageName(): String?
        = "PublisherInfoVerifyActivity"

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.fragment_publisher_info_verify)
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            Tracker.onClick(it)
            finish()
        }
        findViewById<View>(R.id.tv_update_info).setOnClickListener {
            Tracker.onClick(it)
            // finish() does not stop this block, so the update screen is still opened after
            // closing is requested.
            finish()
            ActivityUtil.openPublisherUpdateInfo(this, sheet)
        }
        queryPublisherInfo()
    }

    private fun queryPublisherInfo() {
        // Errors are only printed and a response with success set to false is ignored, so the
        // screen keeps its inflated defaults.
        FlapClient.getPublisherInfo().subscribe({ it ->
            if (it.success) {
                sheet = it.publisherInfo.sheet

                if (it.publisherInfo.publisherStatus.statusEnum == ProfileFragment.PublisherStatus.WAITING.toString()) {
                    findViewById<TextView>(R.id.tv_status).text = "您的资料正在审核中"
                    findViewById<TextView>(R.id.tv_update_info).text = "返回修改资料"
                    findViewById<ImageView>(R.id.iv_status).setImageResource(flipboard.cn.R.drawable.publisher_verify_icon)
                    // Hidden here, but the section check further down runs after this branch and
                    // may show it again.
                    findViewById<RelativeLayout>(R.id.ryt_section).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tv_status_refused_reason).visibility = View.GONE
                    // The copy handler is attached only in the waiting state, so in other states
                    // this code sets no action on the view.
                    findViewById<TextView>(R.id.tv_status_tip_copy).setOnClickListener({
                        Tracker.onClick(it)
                        copyToClipboard(this,"已复制")
                        AndroidUtil.copyText(this, "demoaccount")
                    })
                } else if (it.publisherInfo.publisherStatus.statusEnum == ProfileFragment.PublisherStatus.REFUSED.toString()) {
                    findViewById<TextView>(R.id.tv_status).text = "您的资料审核未通过"
                    findViewById<TextView>(R.id.tv_update_info).text = "修改资料 重新上传"
                    findViewById<ImageView>(R.id.iv_status).setImageResource(flipboard.cn.R.drawable.publisher_verify_error_icon)
                    // With a blank reason, the default tip and copy views stay as inflated and the
                    // reason view is not changed.
                    if (!it.publisherInfo.publisherStatus.sheetRefusedReason.isNullOrBlank()) {
                        findViewById<TextView>(R.id.tv_status_tip).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_status_tip_copy).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_status_refused_reason).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_status_refused_reason).text = "原因: " + it.publisherInfo.publisherStatus.sheetRefusedReason
                    }
                }

                // Runs for every status of a successful response, including statuses that match
                // neither branch above.
                findViewById<TextView>(R.id.tv_publisher_name).text = it.publisherInfo.sheet.sheetName
                findViewById<TextView>(R.id.tv_publisher_description).text = it.publisherInfo.sheet.sheetDesc
                // The logo is circle-cropped with the default avatar as placeholder; the cover
                // uses the Load helper with no placeholder.
                GlideApp.with(this).load(it.publisherInfo.sheet.logo).placeholder(flipboard.cn.R.drawable.avatar_default).transform(GlideCircleTransform(1, 0)).into(findViewById<ImageView>(R.id.iv_publisher_logo))
                Load.with(this).load(it.publisherInfo.sheet.assetTier1).into(findViewById<ImageView>(R.id.iv_publisher_cover))


                // Only the first section is shown; otherwise the row is made INVISIBLE, which
                // keeps its space in the layout.
                if (it.publisherInfo.sections.isNotEmptyList()) {
                    findViewById<RelativeLayout>(R.id.ryt_section).visibility = View.VISIBLE
                    val section = it.publisherInfo.sections[0]
                    // The section author's image gets the same circular crop and default-avatar
                    // placeholder as the publisher logo.
                    GlideApp.with(this).load(section.authorImageURL).placeholder(flipboard.cn.R.drawable.avatar_default).transform(GlideCircleTransform(1, 0)).into(findViewById<ImageView>(R.id.iv_section_avatar))
                    findViewById<TextView>(R.id.tv_section_name).text = section.title
                } else {
                    findViewById<RelativeLayout>(R.id.ryt_section).visibility = View.INVISIBLE
                }
            }

        }, { it.printStackTrace() })
    }

}
