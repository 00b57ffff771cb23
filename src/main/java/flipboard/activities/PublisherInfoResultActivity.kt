/*
 * Screen showing the outcome of a publisher review. onCreate wires the back, update-info, copy and
 * publisher-home buttons, then calls queryPublisherInfo, which fetches the publisher info once
 * from FlapClient. On success the callback stores the sheet and the user's section id in fields
 * that the update-info and home click handlers read later. It then fills either the online or the
 * offline layout, depending on the status. Clicks made before the response arrives see the initial
 * field values.
 */
package flipboard.activities

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import flipboard.app.DeepLinkRouter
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

/**
 * 媒体审核结果
 */
class PublisherInfoResultActivity : FlipboardActivity() {
    /**
     * Sheet from the last successful query; it stays null until then and is handed as is to the
     * update-info screen.
     */
    private var sheet: Sheet? = null
    /**
     * Section opened by the publisher-home button; it starts empty, so taps before a successful
     * query do nothing.
     */
    private var sectionId: String? = ""

    override fun getPageName(): String?
        = "PublisherInfoResultActivity"

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.fragment_publisher_info_result)
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            Tracker.onClick(it)
            finish()
        }
        findViewById<View>(R.id.tv_update_info).setOnClickListener {
            Tracker.onClick(it)
            finish()
            // finish() only marks this activity to close, so it can still start the update screen
            // here with the stored sheet.
            ActivityUtil.openPublisherUpdateInfo(this, sheet)
        }
        findViewById<View>(R.id.tv_copy).setOnClickListener {
            Tracker.onClick(it)
            // Copies the fixed text through AndroidUtil; copyToClipboard is then given only the
            // confirmation message.
            AndroidUtil.copyText(this, "demoaccount")
            copyToClipboard(this, "已复制")
        }
        findViewById<View>(R.id.fl_publisher_home).setOnClickListener {
            Tracker.onClick(it)
            // Null, empty and blank ids are skipped; the elvis operator only satisfies the
            // non-null parameter, since the check already rules out null.
            if (!sectionId.isNullOrBlank()) {
                DeepLinkRouter.instance.openRemoteSection(sectionId ?: "", "publisher_published_status")
            }
        }
        queryPublisherInfo()

    }

    private fun queryPublisherInfo() {
        // A response with success set to false changes nothing on screen, and errors are only
        // printed, so the layout stays as inflated.
        FlapClient.getPublisherInfo().subscribe({ it ->
            if(it.success) {
                sheet = it.publisherInfo.sheet
                sectionId = it.publisherInfo.user.sectionId
                // The status is matched by string against the enum constant's name; any other
                // status still stores sheet and sectionId but leaves the views unchanged.
                if (it.publisherInfo.publisherStatus.statusEnum == ProfileFragment.PublisherStatus.PUBLISHED.toString()) {
                    findViewById<TextView>(R.id.tv_status).text = resources.getString(flipboard.cn.R.string.publisher_online)
                    findViewById<TextView>(R.id.tv_title).text = "媒体上架"
                    findViewById<TextView>(R.id.tv_top_status).text = "媒体上架"
                    findViewById<TextView>(R.id.tv_update_info).text = "修改媒体信息"
                    findViewById<ImageView>(R.id.iv_status).setImageResource(flipboard.cn.R.drawable.publisher_online_icon)
                    findViewById<LinearLayout>(R.id.lyt_online_view).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.lyt_offline_view).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_publisher_name).text = it.publisherInfo.sheet.sheetName
                    findViewById<TextView>(R.id.tv_publisher_description).text = it.publisherInfo.sheet.sheetDesc
                    // The logo is circle-cropped with the default avatar as placeholder; the cover
                    // goes through the separate Load helper with no placeholder.
                    GlideApp.with(this).load(it.publisherInfo.sheet.logo).placeholder(flipboard.cn.R.drawable.avatar_default).transform(GlideCircleTransform(1, 0)).into(findViewById<ImageView>(R.id.iv_publisher_logo))
                    Load.with(this).load(it.publisherInfo.sheet.assetTier1).into(findViewById<ImageView>(R.id.iv_publisher_cover))

                } else if (it.publisherInfo.publisherStatus.statusEnum == ProfileFragment.PublisherStatus.BANNED.toString()) {
                    findViewById<TextView>(R.id.tv_status).text = "媒体已下架"
                    findViewById<TextView>(R.id.tv_title).text = "媒体下架"
                    findViewById<TextView>(R.id.tv_top_status).text = "媒体下架"
                    findViewById<TextView>(R.id.tv_update_info).text = "重新提交媒体资料"
                    findViewById<ImageView>(R.id.iv_status).setImageResource(flipboard.cn.R.drawable.publisher_offline_icon)
                    findViewById<LinearLayout>(R.id.lyt_online_view).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.lyt_offline_view).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_offline_publisher_name).text = it.publisherInfo.sheet.sheetName
                    GlideApp.with(this).load(it.publisherInfo.sheet.logo).placeholder(flipboard.cn.R.drawable.avatar_default).transform(GlideCircleTransform(1, 0)).into(findViewById<ImageView>(R.id.iv_offline_publisher_logo))
                }
            }
        }, { it.printStackTrace() })



    }
}
