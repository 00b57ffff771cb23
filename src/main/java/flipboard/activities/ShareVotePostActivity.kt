/*
 * Shows a share page for a vote post, built like the video share page. It differs in its intent
 * key, its layout, its card setup call, the type "vote" in logs, and a background that uses the
 * preview's image or falls back to a bundled drawable. All share and save actions use the card
 * view layout_show_card_with_qr. Completed shares log a post-share event with contextFrom before
 * the page closes.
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

// 投票微头条分享页
class ShareVotePostActivity : FlipboardActivity() {

    /**
     * Defaults to "" when the intent has no "context_from" extra, so every log call below gets a
     * non-null value.
     */
    private var contextFrom = ""

    override fun getPageName() = "ShareVotePostActivity"

    fun getDefaultMode() = 0

    override fun isSwipeEnabled(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_share_vote_post)

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            finish()
        }

        // A missing extra leaves shareData null. The ?. chains below then skip card setup and log
        // "" as statusId rather than failing.
        val shareData = intent.getParcelableExtra<ShareVotePostData>("intent_share_vote_post_data")
        val contextFromExtra = intent.getStringExtra("context_from")
        this.contextFrom = contextFromExtra ?: ""

        // 如果没有图片，设置默认背景图
        val imageSource: Any = shareData?.preview?.backgroundImageDetails?.image ?: flipboard.cn.R.drawable.vote_post_share_default_bg

        // imageSource is typed Any because it is either the preview's image or the Int resource ID
        // of the default drawable, and Glide's load accepts both. The fallback applies when
        // shareData, preview, backgroundImageDetails or image is null.
        GlideApp.with(this)
            .asBitmap()
            .load(imageSource)
            .placeholder(flipboard.cn.R.color.lightgray_background)
            .apply(
                GlideOptions.bitmapTransform(BlurTransformation(20, 3))
            )
            .into(findViewById<ImageView>(R.id.iv_background))

        // The QR-flagged second card is the one passed to sharing and saving. The first is only
        // displayed.
        shareData?.let {
            ShareCardUtils.sharePageVotePostCardUISet(
                this,
                findViewById(R.id.layout_show_card),
                it,
                false
            )

            ShareCardUtils.sharePageVotePostCardUISet(
                this,
                findViewById(R.id.layout_show_card_with_qr),
                it,
                true
            )
        }

        findViewById<LinearLayout>(R.id.layout_share_wechat_session).setOnClickListener {
            // 分享至微信好友
            ShareCardUtils.shareToWeChat(this, findViewById(R.id.layout_show_card_with_qr), false)
            // Logged as soon as shareToWeChat returns, whether or not the user completes the share
            // in WeChat.
            UsageEventUtils.logPostShare(shareData?.statusId ?: "",
                shareData?.hashtag?.hashtagId,
                shareData?.hashtag?.displayName,
                "vote",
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
            // Same as the session handler, except that true is passed to shareToWeChat and the
            // target is "wechat_timeline".
            UsageEventUtils.logPostShare(shareData?.statusId ?: "",
                shareData?.hashtag?.hashtagId,
                shareData?.hashtag?.displayName,
                "vote",
                shareData?.title,
                contextFrom,
                targetId = "wechat_timeline",
                shareType = "image"
            )
            finish()
        }

        findViewById<LinearLayout>(R.id.layout_save_image).setOnClickListener {
            // The dialog appears before the permission prompt, and the bitmap is taken from the QR
            // card at click time. The permission callback dismisses the dialog on both outcomes.
            val dialog = RequestPermissionTipDialogFragment()
            dialog.show(supportFragmentManager,"request_permission")
            val bitmap = BitmapUtils.createBitmapFromView(findViewById<View>(R.id.layout_show_card_with_qr))
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
                if (it) {
                    dialog.dismiss()
                    FileUtils.saveBitmap(this@ShareVotePostActivity, bitmap, object: FileUtils.SaveResultCallback {
                        override fun onSuccess() {
                            // runOnUiThread keeps the toast on the UI thread whatever thread
                            // saveBitmap reports from. Only a successful save logs the "album"
                            // event.
                            runOnUiThread {
                                Toast.makeText(this@ShareVotePostActivity, "保存成功", Toast.LENGTH_SHORT).show()
                            }
                            UsageEventUtils.logPostShare(shareData?.statusId ?: "",
                                shareData?.hashtag?.hashtagId,
                                shareData?.hashtag?.displayName,
                                "vote",
                                shareData?.title,
                                contextFrom,
                                targetId = "album",
                                shareType = "image"
                            )
                        }

                        override fun onFailure() {
                            runOnUiThread {
                                Toast.makeText(this@ShareVotePostActivity, "保存失败", Toast.LENGTH_SHORT).show()
                            }
                        }
                    })

                } else {
                    // A refused permission leaves nothing saved and nothing logged, only the
                    // failure toast.
                    dialog.dismiss()
                    runOnUiThread {
                        Toast.makeText(this@ShareVotePostActivity, "保存失败", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }

        }

        findViewById<LinearLayout>(R.id.layout_share_other).setOnClickListener {
            // Result code 123 goes back to the caller as the activity closes, with no share
            // started here.
            setResult(123)
            finish()
        }
    }
}
