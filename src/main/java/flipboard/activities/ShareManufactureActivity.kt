/*
 * Shows a share screen for a ShareInfo passed in the intent and offers four actions on the
 * rendered card. onCreate reads the ShareInfo plus the circle and context extras and fills two
 * card layouts from the same data. It then wires the close button and the WeChat timeline, WeChat
 * session, save-image and share-other buttons. Each action button logs the same share event with
 * the stored circleId and contextFrom. The WeChat and share-other buttons then finish the
 * activity, while saving keeps the screen open.
 */
package flipboard.activities

import android.Manifest
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import flipboard.app.R
import flipboard.gui.dialog.RequestPermissionTipDialogFragment
import flipboard.model.ShareInfo
import flipboard.toolbox.persist.FileUtils
import flipboard.util.BitmapUtils
import flipboard.util.ShareCardUtils
import flipboard.util.UsageEventUtils

class ShareManufactureActivity : FlipboardActivity() {
    /**
     * Both default to empty strings when the extras are missing, and only the share logging reads
     * them.
     */
    private var circleId: String = ""
    private var contextFrom: String = ""

    companion object {
    }

    override fun getPageName(): String
        = "ShareManufactureActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_share_manufacture)
        findViewById<TextView>(R.id.tv_close).setOnClickListener {
            finish()
        }
        val shareInfo = intent.getParcelableExtra<ShareInfo>("intent_share_manufacture_data")
        circleId = intent.getStringExtra("circle_id") ?: ""
        contextFrom = intent.getStringExtra("context_from") ?: ""

        // Without a ShareInfo the cards stay unfilled, yet the buttons are still wired and log
        // null ids and titles.
        if (shareInfo != null) {
            // The same data fills both layouts; only the final flag differs.
            ShareCardUtils.sharePageManufactureCardUISet(this, findViewById(R.id.layout_show_card), shareInfo, false)
            ShareCardUtils.sharePageManufactureCardUISet(this, findViewById(R.id.layout_show_card_with_qr), shareInfo, true)
        }

        findViewById<LinearLayout>(R.id.layout_share_wechat_timeline).setOnClickListener {
            // The shared image is always the variant with the QR code.
            ShareCardUtils.shareToWeChat(this, findViewById(R.id.layout_show_card_with_qr), true)
            UsageEventUtils.logZineShare(shareInfo?.data?._id, shareInfo?.title, circleId, shareInfo?.data?.issueNumber.toString(), contextFrom)
            finish()
        }
        findViewById<LinearLayout>(R.id.layout_share_wechat_session).setOnClickListener {
            // Uses the same view as the timeline button; only the flag passed to shareToWeChat
            // differs.
            ShareCardUtils.shareToWeChat(this, findViewById(R.id.layout_show_card_with_qr), false)
            UsageEventUtils.logZineShare(shareInfo?.data?._id, shareInfo?.title, circleId, shareInfo?.data?.issueNumber.toString(), contextFrom)
            finish()
        }
        // 保存图片
        findViewById<LinearLayout>(R.id.layout_save_image).setOnClickListener {
            // The tip dialog is shown before the permission request and dismissed in both
            // outcomes.
            val fragment = RequestPermissionTipDialogFragment()
            fragment.show(supportFragmentManager, "request_permission")
            // The bitmap is captured right away, before the permission result arrives, so the
            // saved image shows the card as it was at tap time.
            val bitmap = BitmapUtils.createBitmapFromView(findViewById(R.id.layout_show_card_with_qr))
            // The share event below is logged as soon as this subscription is set up, whatever the
            // permission or save outcome.
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { granted ->
                if (granted) {
                    fragment.dismiss()
                    // Both callbacks post their toast through runOnUiThread, so it is shown on the
                    // main thread whichever thread invokes them.
                    FileUtils.saveBitmap(this@ShareManufactureActivity, bitmap, object : FileUtils.SaveResultCallback {
                        override fun onSuccess() {
                            run {
                                this@ShareManufactureActivity.runOnUiThread {
                                    Toast.makeText(this@ShareManufactureActivity, "保存成功", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }

                        override fun onFailure() {
                            this@ShareManufactureActivity.runOnUiThread {
                                Toast.makeText(this@ShareManufactureActivity, "保存失败", Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
                } else {
                    // A refused permission shows the same failure toast as a failed save.
                    fragment.dismiss()
                    this@ShareManufactureActivity.runOnUiThread {
                        Toast.makeText(this@ShareManufactureActivity, "保存失败", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            // 埋点
            UsageEventUtils.logZineShare(shareInfo?.data?._id, shareInfo?.title, circleId, shareInfo?.data?.issueNumber.toString(), contextFrom)
        }

        // 以结果码 123 返回调用方
        findViewById<LinearLayout>(R.id.layout_share_other).setOnClickListener {
            // Shares nothing here; it only hands a result code back to the caller before logging
            // and finishing.
            setResult(ShareArticlePostActivity.INTENT_BACK_FOR_POST)
            // 埋点
            UsageEventUtils.logZineShare(shareInfo?.data?._id, shareInfo?.title, circleId, shareInfo?.data?.issueNumber.toString(), contextFrom)
            finish()
        }
    }

    fun statusBarStyle(): Int = 0


    /**
     * Returning false keeps swipe-back off for this screen.
     */
    override fun isSwipeBackEnabled(): Boolean = false
}
