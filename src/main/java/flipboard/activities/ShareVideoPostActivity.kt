/*
 * Shows a share page for a video post. onCreate reads the parcelled ShareVideoPostData and a
 * "context_from" tag from the intent, blurs the post image into the background, and fills two card
 * views from the same data, the second one with the flag true. The WeChat and save actions all
 * work on layout_show_card_with_qr: they either hand it to ShareCardUtils for WeChat or render it
 * to a bitmap and save it once storage permission is granted. Each completed share logs a
 * post-share event of type "video" with contextFrom.
 */
package flipboard.activities

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import flipboard.app.R
import flipboard.gui.dialog.RequestPermissionTipDialogFragment
import flipboard.io.GlideApp
import flipboard.io.GlideOptions
import flipboard.toolbox.persist.FileUtils
import flipboard.util.BitmapUtils
import flipboard.util.ShareCardUtils
import flipboard.util.UsageEventUtils

import jp.wasabeef.glide.transformations.BlurTransformation

// 视频微头条分享页
class ShareVideoPostActivity : FlipboardActivity() {

    /**
     * Holds the "context_from" extra for the click handlers' log calls. It stays "" when the
     * intent lacks it, so logPostShare never gets null there.
     */
    private var contextFrom = ""

    override fun getPageName() = "ShareVideoPostActivity"
    fun getDefaultMode() = 0
    override fun isSwipeEnabled(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_share_video_post)

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            finish()
        }

        // shareData is null when the extra is missing. Every later use goes through ?., so the
        // page still opens: card setup is skipped and "" is logged as statusId.
        val shareData = intent.getParcelableExtra<ShareVideoPostData>("intent_share_video_post_data")
        val contextFromExtra = intent.getStringExtra("context_from")
        this.contextFrom = contextFromExtra ?: ""

        // A null imageUrl gives Glide a null model, and with no error or fallback drawable set,
        // the light gray placeholder stays as the background.
        GlideApp.with(this)
            .asBitmap()
            .load(shareData?.imageUrl)
            .placeholder(flipboard.cn.R.color.lightgray_background)
            .apply(
                GlideOptions.bitmapTransform(BlurTransformation(20, 3))
            )
            .into(findViewById<ImageView>(R.id.iv_background))

        // Both cards get the same data, but only the second, filled with the flag true, is ever
        // shared or saved. Changes to what users receive belong in that call.
        shareData?.let {
            ShareCardUtils.sharePageVideoPostCardUISet(
                this,
                findViewById(R.id.layout_show_card),
                it,
                false
            )

            ShareCardUtils.sharePageVideoPostCardUISet(
                this,
                findViewById(R.id.layout_show_card_with_qr),
                it,
                true
            )
        }

        findViewById<LinearLayout>(R.id.layout_share_wechat_session).setOnClickListener {
            // 分享至微信好友
            ShareCardUtils.shareToWeChat(this, findViewById(R.id.layout_show_card_with_qr), false)
            // The event is logged right after shareToWeChat returns, without looking at any share
            // result, and finish follows in the same click.
            UsageEventUtils.logPostShare(shareData?.statusId ?: "",
                shareData?.hashtag?.hashtagId,
                shareData?.hashtag?.displayName,
                "video",
                shareData?.title,
                contextFrom,
                targetId = "wechat_session",
                shareType = "image"
            )
            finish()
        }

        findViewById<LinearLayout>(R.id.layout_share_wechat_timeline).setOnClickListener {
            // 分享至微信朋友圈
            ShareCardUtils.shareToWeChat(this, findViewById(R.id.layout_show_card_with_qr), true)
            UsageEventUtils.logPostShare(
                shareData?.statusId ?: "",
                shareData?.hashtag?.hashtagId,
                shareData?.hashtag?.displayName,
                "video",
                shareData?.title,
                contextFrom,
                targetId = "wechat_timeline",
                shareType = "image"
            )
            finish()
        }

        findViewById<LinearLayout>(R.id.layout_save_image).setOnClickListener {
            // The tip dialog is shown and the bitmap captured before the permission answer
            // arrives. The saved image is the card as laid out at the click, and both branches
            // below dismiss the dialog.
            val dialog = RequestPermissionTipDialogFragment()
            dialog.show(supportFragmentManager,"request_permission")
            val bitmap = BitmapUtils.createBitmapFromView(findViewById<View>(R.id.layout_show_card_with_qr))

            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
                if (it) {
                    dialog.dismiss()
                    FileUtils.saveBitmap(this@ShareVideoPostActivity, bitmap, object: FileUtils.SaveResultCallback {
                        override fun onSuccess() {
                            // Toasts go through runOnUiThread so they show on the UI thread
                            // whichever thread saveBitmap calls back on. The album event is logged
                            // only on success, and the page stays open either way.
                            runOnUiThread {
                                Toast.makeText(this@ShareVideoPostActivity, "保存成功", Toast.LENGTH_SHORT).show()
                            }
                            UsageEventUtils.logPostShare(shareData?.statusId ?: "",
                                shareData?.hashtag?.hashtagId,
                                shareData?.hashtag?.displayName,
                                "video",
                                shareData?.title,
                                contextFrom,
                                targetId = "album",
                                shareType = "image"
                            )
                        }

                        override fun onFailure() {
                            runOnUiThread {
                                Toast.makeText(this@ShareVideoPostActivity, "保存失败", Toast.LENGTH_SHORT).show()
                            }
                        }
                    })

                } else {
                    // A denied permission shows the same failure toast as a failed save and logs
                    // no event.
                    dialog.dismiss()
                    runOnUiThread {
                        Toast.makeText(this@ShareVideoPostActivity, "保存失败", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }

        }

        findViewById<LinearLayout>(R.id.layout_share_other).setOnClickListener {
            // Returns result code 123 to the caller and closes without sharing anything from this
            // page.
            setResult(123)
            finish()
        }
    }
}
