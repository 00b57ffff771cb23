/*
 * Shows a preview of a share card built from the SharePictureData passed in the intent, with a
 * blurred copy of the first image as the background. The user can send the QR-code card to a
 * WeChat chat or to the WeChat timeline, save it to the album, or go back to the caller. The same
 * data fills two card layouts, but only the one with a QR code is shared or saved. The WeChat
 * paths and a successful album save each log a post-share usage event tagged with their channel
 * name.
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
import flipboard.model.Image
import flipboard.toolbox.persist.FileUtils
import flipboard.util.BitmapUtils
import flipboard.util.ShareCardUtils
import flipboard.util.UsageEventUtils
import flipboard.util.hasItems
import flipboard.util.log
import jp.wasabeef.glide.transformations.BlurTransformation

class SharePictureActivity : FlipboardActivity() {
    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_share_picture)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            Tracker.onClick(it)
            finish()
        }

        // The extra may be missing. Every later use goes through safe calls, so with no data the
        // cards stay unfilled and the logged statusId and navFrom fall back to empty strings.
        val data = intent.getParcelableExtra<SharePictureData>("intent_share_picture_data")
        // The blur is loaded only when hasItems accepts the list, and only the first image is
        // used.
        if (hasItems(data?.imageUrlArray)) {
            loadBlurredImage(data?.imageUrlArray?.get(0))
        }
        data?.let {
            // The last argument picks the variant: false fills the plain display card, and true
            // fills the card carrying a QR code.
            ShareCardUtils.sharePageCardUISet(this, findViewById(R.id.layout_show_card), it, false)
        }
        data?.let {
            ShareCardUtils.sharePageCardUISet(this, findViewById(R.id.layout_show_card_with_qr), it, true)
        }
        findViewById<LinearLayout>(R.id.ll_wechat_session).setOnClickListener {
            Tracker.onClick(it)
            // The boolean picks the WeChat target: false here matches the "wechat_session" event,
            // and true below matches "wechat_timeline".
            ShareCardUtils.shareToWeChat(this, findViewById(R.id.layout_show_card_with_qr), false)
            UsageEventUtils.logPostShare(
                data?.statusId ?: "", data?.hashtag?.hashtagId, data?.hashtag?.displayName,
                "image", data?.title, data?.navFrom ?: "", "wechat_session", "image"
            )
            finish()
        }
        findViewById<LinearLayout>(R.id.ll_wechat_timeline).setOnClickListener {
            Tracker.onClick(it)
            ShareCardUtils.shareToWeChat(this, findViewById(R.id.layout_show_card_with_qr), true)
            UsageEventUtils.logPostShare(
                data?.statusId ?: "", data?.hashtag?.hashtagId, data?.hashtag?.displayName,
                "image", data?.title, data?.navFrom ?: "", "wechat_timeline", "image"
            )
            finish()
        }
        findViewById<LinearLayout>(R.id.ll_save_album).setOnClickListener {
            Tracker.onClick(it)
            // The tip dialog is shown before the permission request and is dismissed whether or
            // not permission is granted.
            val requestPermissionTipDialogFragment = RequestPermissionTipDialogFragment()
            requestPermissionTipDialogFragment.show(supportFragmentManager, "request_permission")
            // The bitmap is captured from the QR card at click time, before the permission result
            // arrives, so the saved image is the card as it was drawn at that moment.
            val bitmap = BitmapUtils.createBitmapFromView(findViewById(R.id.layout_show_card_with_qr))
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe {
                    if (it) {
                        requestPermissionTipDialogFragment.dismiss()
                        // Both callbacks post their toasts through runOnUiThread, so they work
                        // whichever thread FileUtils calls them on. The album usage event is
                        // logged only in onSuccess.
                        FileUtils.saveBitmap(this, bitmap, object : FileUtils.SaveResultCallback {
                            override fun onSuccess() {
                                runOnUiThread {
                                    Toast.makeText(this@SharePictureActivity, "保存成功", Toast.LENGTH_SHORT).show()
                                }
                                UsageEventUtils.logPostShare(
                                    data?.statusId ?: "", data?.hashtag?.hashtagId, data?.hashtag?.displayName,
                                    "image", data?.title, data?.navFrom ?: "", "album", "image"
                                )
                            }

                            override fun onFailure() {
                                runOnUiThread {
                                    Toast.makeText(this@SharePictureActivity, "保存失败", Toast.LENGTH_SHORT).show()
                                }
                            }
                        })
                    } else {
                        // When permission is denied, nothing is saved and the user sees the same
                        // toast as for a failed save.
                        requestPermissionTipDialogFragment.dismiss()
                        runOnUiThread {
                            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
        }
        findViewById<LinearLayout>(R.id.ll_share_other).setOnClickListener {
            Tracker.onClick(it)
            // This is the only path here that sets a result:
            // ShareArticlePostActivity.INTENT_BACK_FOR_POST is returned to the caller with no
            // usage event.
            setResult(ShareArticlePostActivity.INTENT_BACK_FOR_POST)
            finish()
        }
    }

    /**
     * Loads the image URL as a bitmap into the background view and shows a light gray placeholder
     * until it is ready. The bitmap is blurred with radius 20 and sampling 3, so it is downscaled
     * before blurring. A null image passes a null model to Glide.
     */
    fun loadBlurredImage(image: Image?) {
        log().d("图片url:" + image?.image)
        GlideApp.with(this)
            .asBitmap()
            .load(image?.image)
            .placeholder(flipboard.cn.R.color.lightgray_background)
            .apply(GlideOptions.bitmapTransform(BlurTransformation(20, 3)))
            .into(findViewById<ImageView>(R.id.iv_blur_background))
    }

    override fun getPageName(): String
        = "SharePictureActivity"
    /**
     * Returns theme id 0 to FlipboardActivity and turns swipe-back off for this screen.
     */
    override fun getThemeResId(): Int
        = 0
    override fun isSwipeBackEnabled(): Boolean
        = false
}
