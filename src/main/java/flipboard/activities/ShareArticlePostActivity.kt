/*
 * Shows an article post as a share card over a blurred copy of its image, and lets the user send
 * the card to WeChat, save it to the album or go back to posting. The parcelable intent data fills
 * two card layouts, and only the one with the QR code is shared or saved. Both WeChat actions log
 * a usage event with their target and then finish the activity. The post option finishes with
 * result code INTENT_BACK_FOR_POST instead. Saving first asks for storage permission, with a tip
 * dialog shown while the answer is pending.
 */
package flipboard.activities

import android.Manifest
import android.os.Bundle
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
import flipboard.util.BitmapUtils
import flipboard.util.ShareCardUtils
import flipboard.util.UsageEventUtils

import jp.wasabeef.glide.transformations.BlurTransformation

class ShareArticlePostActivity : FlipboardActivity() {
    override fun getPageName(): String = "ShareArticlePostActivity"
    /**
     * Read from the "context_from" extra, empty when absent, and passed into every share log
     * event.
     */
    private var contextFrom: String = ""

    companion object {
        const val INTENT_SHARE_ARTICLE_POST_DATA = "intent_share_article_post_data"
        /**
         * Result code for the post option, so the caller can tell that choice apart from a plain
         * cancel.
         */
        const val INTENT_BACK_FOR_POST = 123
    }

    val contentLayoutId: Int
        get() = 0

    override fun isImmersive(): Boolean = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_share_article_post)

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            Tracker.onClick(it)
            finish()
        }

        // The data may be null if the extra is missing: the cards are then left unfilled, and the
        // logs get an empty status id and null fields.
        val data = intent.getParcelableExtra<ShareArticlePostData>(INTENT_SHARE_ARTICLE_POST_DATA)
        contextFrom = intent.getStringExtra("context_from") ?: ""
        // The background shows the placeholder colour until the blurred image loads.
        GlideApp.with(this)
            .asDrawable()
            .load(data?.imageUrl)
            .placeholder(flipboard.cn.R.color.lightgray_background)
            .apply(GlideOptions.bitmapTransform(BlurTransformation(20, 3)))
            .into(findViewById<ImageView>(R.id.iv_background))

        data?.let {
            // The same data fills both layouts, and the flag adds the QR variant; only the second
            // layout is used by the share and save actions.
            ShareCardUtils.sharePageArticlePostCardUISet(this, findViewById(R.id.layout_show_card), it, false)
            ShareCardUtils.sharePageArticlePostCardUISet(this, findViewById(R.id.layout_show_card_with_qr), it, true)
        }

        findViewById<LinearLayout>(R.id.layout_wechat_session).setOnClickListener {
            Tracker.onClick(it)
            // False sends to a WeChat chat session; the timeline handler passes true.
            ShareCardUtils.shareToWeChat(this, findViewById(R.id.layout_show_card_with_qr), false)
            //  文章-分享-卡片类-点击分享类型
            UsageEventUtils.logPostShare(
                data?.statusId ?: "",
                data?.hashtag?.hashtagId,
                data?.hashtag?.displayName,
                "article",
                data?.title,
                contextFrom,
                "wechat_session",
                "image"
            )
            // Closes right after the hand-off and log, without waiting for any share outcome.
            finish()
        }

        findViewById<LinearLayout>(R.id.layout_wechat_timeline).setOnClickListener {
            Tracker.onClick(it)
            ShareCardUtils.shareToWeChat(this, findViewById(R.id.layout_show_card_with_qr), true)
            //  文章-分享-卡片类-点击分享类型
            UsageEventUtils.logPostShare(
                data?.statusId ?: "",
                data?.hashtag?.hashtagId,
                data?.hashtag?.displayName,
                "article",
                data?.title,
                contextFrom,
                "wechat_timeline",
                "image"
            )
            finish()
        }

        findViewById<LinearLayout>(R.id.layout_save_album).setOnClickListener {
            Tracker.onClick(it)
            val dialog = RequestPermissionTipDialogFragment()
            dialog.show(this.supportFragmentManager, "request_permission")
            // The bitmap is captured before the permission answer, so it holds the card as it was
            // when tapped, even if permission is then refused.
            val bitmap = BitmapUtils.createBitmapFromView(findViewById(R.id.layout_show_card_with_qr))
            // Each granted value either saves the bitmap or reports failure, and the tip dialog is
            // dismissed in both branches.
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { granted ->
                if (granted) {
                    dialog.dismiss()
                    // Toasts go through runOnUiThread because the callbacks need not run on the
                    // main thread. Only a successful save is logged, and the screen stays open in
                    // either case.
                    FileUtils.saveBitmap(this, bitmap, object : FileUtils.SaveResultCallback {
                        override fun onSuccess() {
                            runOnUiThread {
                                Toast.makeText(this@ShareArticlePostActivity, "保存成功", Toast.LENGTH_SHORT).show()
                            }
                            //  文章-分享-卡片类-点击分享类型
                            UsageEventUtils.logPostShare(
                                data?.statusId ?: "",
                                data?.hashtag?.hashtagId,
                                data?.hashtag?.displayName,
                                "article",
                                data?.title,
                                contextFrom,
                                "album",
                                "image"
                            )
                        }

                        override fun onFailure() {
                            runOnUiThread {
                                Toast.makeText(this@ShareArticlePostActivity, "保存失败", Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
                } else {
                    dialog.dismiss()
                    runOnUiThread {
                        Toast.makeText(this@ShareArticlePostActivity, "保存失败", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        findViewById<LinearLayout>(R.id.layout_share_to_post).setOnClickListener {
            Tracker.onClick(it)
            // Sets the custom code rather than RESULT_OK, so the caller can route back into
            // posting.
            setResult(INTENT_BACK_FOR_POST)
            finish()
        }
    }
}
