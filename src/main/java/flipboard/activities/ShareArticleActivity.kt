/*
 * Shows a share screen for one article, built from a ShareArticleData passed in the intent. It
 * draws a blurred copy of the article image behind two card layouts filled from the same data.
 * Each action button then shares or saves the card that has the QR code. The WeChat and album
 * actions log a usage event through submitShareEvent. The last button hands control back to the
 * calling screen through a result code.
 */
package flipboard.activities

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bytedance.applog.tracker.Tracker
import flipboard.app.R
import flipboard.gui.dialog.RequestPermissionTipDialogFragment
import flipboard.io.GlideApp
import flipboard.io.GlideOptions
import flipboard.toolbox.persist.FileUtils
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.BitmapUtils
import flipboard.util.ShareCardUtils
import jp.wasabeef.glide.transformations.BlurTransformation

class ShareArticleActivity : FlipboardActivity() {

    companion object {}

    /**
     * Set from the "context_from" extra in onCreate; it is the empty string when the extra is
     * absent.
     */
    private var contextFrom: String = ""

    override fun getPageName(): String = "ShareArticleActivity"

    override fun getMenuId(): Int = 0

    fun hasActionBar(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_share_article_no_excerpt)

        findViewById<TextView>(R.id.text_cancel).setOnClickListener {
            Tracker.onClick(it)
            finish()
        }

        // Null when the extra is missing. Glide then gets a null URL, the cards stay unfilled, and
        // every share event is logged with null title, id and URL.
        val data = intent.getParcelableExtra<ShareArticleData>("intent_share_article_data")
        contextFrom = intent.getStringExtra("context_from").orEmpty()

        // BlurTransformation takes radius 20 and sampling 3. The light gray placeholder shows
        // until the bitmap loads, or stays if the URL is null or fails to load.
        GlideApp.with(this)
            .asBitmap()
            .load(data?.imageUrl)
            .placeholder(flipboard.cn.R.color.lightgray_background)
            .apply(GlideOptions.bitmapTransform(BlurTransformation(20, 3)))
            .into(findViewById<ImageView>(R.id.image_background))

        // 显示分享卡片
        if (data != null) {
            // Both layouts get the same data and differ only by the QR flag. Every share and save
            // action below uses the QR layout.
            ShareCardUtils.sharePageArticleCardUISet(this, findViewById<View>(R.id.layout_show_card), data, false)
            ShareCardUtils.sharePageArticleCardUISet(this, findViewById<View>(R.id.layout_show_card_with_qr), data, true)
        }

        // 分享到微信
        findViewById<LinearLayout>(R.id.layout_share_wechat_session).setOnClickListener {
            Tracker.onClick(it)
            // The false flag sends to a chat session, true sends to the timeline; the event is
            // submitted without waiting for a result.
            ShareCardUtils.shareToWeChat(this, findViewById<View>(R.id.layout_show_card_with_qr), false) // 分享图片到微信聊天
            submitShareEvent(data?.title, data?.itemId, data?.sourceUrl, "wechat_session", "image")
            finish()
        }

        // 分享到朋友圈
        findViewById<LinearLayout>(R.id.layout_share_wechat_timeline).setOnClickListener {
            Tracker.onClick(it)
            // The true flag targets the timeline. The event target is "wechat_timeline" rather
            // than "wechat_session".
            ShareCardUtils.shareToWeChat(this, findViewById<View>(R.id.layout_show_card_with_qr), true) // 分享图片到朋友圈
            submitShareEvent(data?.title, data?.itemId, data?.sourceUrl, "wechat_timeline", "image")
            finish()
        }

        // 保存到相册
        findViewById<LinearLayout>(R.id.layout_save_album).setOnClickListener {
            Tracker.onClick(it)
            // The tip dialog is shown before the permission request and dismissed in both the
            // granted and denied branches.
            val permissionDialog = RequestPermissionTipDialogFragment()
            permissionDialog.show(supportFragmentManager, "request_permission")
            // The bitmap is captured right away, before the permission result arrives. What gets
            // saved is the card as it looks at click time.
            val bitmap = BitmapUtils.createBitmapFromView(findViewById<View>(R.id.layout_show_card_with_qr))
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { granted ->
                if (granted) {
                    permissionDialog.dismiss()
                    // Unlike the WeChat actions, this one does not call finish(), so the screen
                    // stays open after saving.
                    FileUtils.saveBitmap(this, bitmap, object : FileUtils.SaveResultCallback {
                        override fun onSuccess() {
                            // Toasts are posted through runOnUiThread, so they work whichever
                            // thread runs the callback. The album event is logged only on success.
                            runOnUiThread { Toast.makeText(this@ShareArticleActivity, "保存成功", Toast.LENGTH_SHORT).show() }
                            submitShareEvent(data?.title, data?.itemId, data?.sourceUrl, "album", "image")
                        }

                        override fun onFailure() {
                            runOnUiThread { Toast.makeText(this@ShareArticleActivity, "保存失败", Toast.LENGTH_SHORT).show() }
                        }
                    })
                } else {
                    permissionDialog.dismiss()
                    runOnUiThread { Toast.makeText(this@ShareArticleActivity, "保存失败", Toast.LENGTH_SHORT).show() }
                }
            }
        }

        findViewById<LinearLayout>(R.id.layout_share_other).setOnClickListener {
            Tracker.onClick(it)
            // No usage event is logged here. The caller reads this result code after finish() to
            // decide what to do next.
            setResult(ShareArticlePostActivity.INTENT_BACK_FOR_POST)
            finish()
        }
    }

    /**
     * Builds a share event in the item category and sets five fields, passing nulls through
     * unchanged. In the calls shown, shareType is always "image" and shareTarget is
     * "wechat_session", "wechat_timeline" or "album".
     */
    private fun submitShareEvent(
        title: String?,
        contentSourceId: String?,
        itemUrl: String?,
        shareTarget: String?,
        shareType: String?,
    ) {
        val usageEvent = UsageEvent.create(UsageEvent.EventAction.share, UsageEvent.EventCategory.item)
        usageEvent.set(UsageEvent.CommonEventData.item_title, title)
        usageEvent.set(UsageEvent.CommonEventData.item_id, contentSourceId)
        usageEvent.set(UsageEvent.CommonEventData.url, itemUrl)
        usageEvent.set(UsageEvent.CommonEventData.target_id, shareTarget)
        usageEvent.set(UsageEvent.CommonEventData.share_type, shareType)
        usageEvent.submit()
    }
}
