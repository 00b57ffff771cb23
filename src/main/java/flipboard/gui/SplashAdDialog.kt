/*
 * Shows a full-screen splash advertisement as a dialog over the launching activity. Depending on
 * the SplashAd's fields, it renders the ad as a muted local video, as a local HTML page in a
 * WebView, or as an image. The host must call setAdData and setAdUri before the view is created,
 * because onViewCreated passes the stored ad to setupAd. setupAd starts the countdown, styles the
 * logo and badge, and then calls showAdContent with the stored Uri. Clicks, the skip area and the
 * countdown all end in dismissSplash, and a click sets the clicked flag so the timer's finish
 * closes the activity instead.
 */
package flipboard.gui

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import butterknife.bindView

import com.airbnb.lottie.LottieAnimationView

import flipboard.activities.AgentWebViewActivity
import flipboard.activities.LaunchActivity
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.io.GlideApp
import flipboard.model.SplashAd
import flipboard.service.FLAdManager
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.FlipboardUtil
import flipboard.util.Log
import flipboard.util.gone
import flipboard.util.statusbar.StatusBarUtil
import flipboard.util.visible

import java.io.File


class SplashAdDialog : DialogFragment() {
    /**
     * Each of these getters looks its view up again on every access and throws through requireView
     * when no view exists, so they are usable only between onCreateView and onDestroyView.
     */
    private val iv_logo: ImageView get() = requireView().findViewById<ImageView>(R.id.iv_logo)!!
    private val splash_ad_video: com.dueeeke.videoplayer.player.VideoView<com.dueeeke.videoplayer.ijk.IjkPlayer> get() = requireView().findViewById<com.dueeeke.videoplayer.player.VideoView<com.dueeeke.videoplayer.ijk.IjkPlayer>>(R.id.splash_ad_video)!!
    private val splash_ad_webView: WebView get() = requireView().findViewById<WebView>(R.id.splash_ad_webView)!!
    private val fyt_go_text: View get() = requireView().findViewById<View>(R.id.fyt_go_text)!!
    private val tv_skip_btn: TextView get() = requireView().findViewById<TextView>(R.id.tv_skip_btn)!!
    private val log = Log.getLog("SplashAdDialog", FlipboardUtil.isDebug())
    private var splashAd: SplashAd? = null
    private var adUri: Uri? = null

    private val countdownText: TextView by bindView(R.id.splash_ad_countdown)
    private val textLayout: LinearLayout by bindView(R.id.splash_text_layout)
    private val adImage: ImageView by bindView(R.id.splash_ad_image)
    private val adMarkIcon: ImageView by bindView(R.id.iv_ad_icon)
    private val ivAudioPlaySwitch: ImageView by bindView(R.id.iv_audio_play_switch)
    private val lottieAnimationView: LottieAnimationView by bindView(R.id.lottie_animation_view)
    private val ivSplashClickDetailBg: ImageView by bindView(R.id.iv_splash_click_detail_bg)
    /**
     * Set by a tap on the go-text area or by a WebView navigation; once true, the countdown's
     * finish closes the host activity instead of advancing the launch flow.
     */
    private var clicked = false
    /**
     * Receives the result of findFirstHtmlPath and is never cleared, so a path found by one search
     * is still present for any later search.
     */
    private var firstHtmlPath = ""
    private var countDownTimer: CountDownTimer? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.layout_splash_ad_dialog, container)
    }


    fun setAdData(ad: SplashAd?) {
        splashAd = ad
    }

    /**
     * Find the first html file path, searching subdirectories as well
     *
     * @param directoryName path
     * @return the absolute path of the html file
     */
    private fun findFirstHtmlPath(directoryName: String?): String {
        val dir = File(directoryName)
        // A missing directory, or a listing that comes back null, yields an empty string, which
        // loadWebAd treats as nothing to load.
        if (!dir.exists()) return ""
        val files = dir.listFiles() ?: return ""
        for (file: File in files) {
            // Only the .html match is skipped for paths containing "MACOSX"; the directory check
            // below sits outside this test, so such directories are still descended into.
            if (!file.toString().contains("MACOSX")) {
                if (file.isFile && file.name.endsWith(".html")) {
                    val path = file.absolutePath
                    try {
                        firstHtmlPath = path
                        return firstHtmlPath
                    } catch (e: Exception) {
                        e.printStackTrace()
                        continue
                    }

                }
            }
            if (file.isDirectory) {
                // The return value is dropped; a deeper match is still seen because the recursion
                // writes firstHtmlPath, which the final return yields, unless a later .html file
                // in this directory overwrites it first.
                findFirstHtmlPath(file.absolutePath)
            }
        }
        return firstHtmlPath
    }

    private fun setupAd(ad: SplashAd) {
        ad.duration?.let {
            // Only ads with a duration get a timer; the duration is taken as milliseconds, with a
            // one-second tick.
            countDownTimer = object : CountDownTimer(it.toLong(), 1000) {
                override fun onFinish() {
                    if (clicked) {
                        log.info("user clicked just finish the current activity")
                        activity?.finish()
                    } else {
                        log.info("not clicked jumpOrOverdue")
                        dismissSplash()
                    }
                }

                override fun onTick(l: Long) {
                    // Adding 1000 before dividing rounds up, e.g. l = 4200 shows 5200/1000 = 5 and
                    // l = 300 shows 1, so the label never reads 0 while time remains.
                    countdownText.setText(((l + 1000) / 1000).toString())
                }
            }
            countDownTimer!!.start()
        }

        adMarkIcon.visibility = if (!TextUtils.isEmpty(ad.ad_icon_style)) View.VISIBLE else View.GONE
        if (ad.ad_logo_style != null) {
            // Only "light" and "dark" pick a logo drawable; any other value hides the logo, as
            // does null.
            when (ad.ad_logo_style) {
                "light" -> iv_logo.setImageResource(R.drawable.splash_logo_white_style)
                "dark" -> iv_logo.setImageResource(R.drawable.splash_logo_black_style)
                else -> iv_logo.visibility = View.GONE
            }
        } else {
            iv_logo.visibility = View.GONE
        }

        // Toggles the video's mute state and swaps the icon to match; playVideoAd starts the video
        // muted with the "off" icon.
        ivAudioPlaySwitch.setOnClickListener {
            if (splash_ad_video.isMute) {
                splash_ad_video.isMute = false
                ivAudioPlaySwitch.setImageResource(R.drawable.ic_audio_play_up)
            } else {
                splash_ad_video.isMute = true
                ivAudioPlaySwitch.setImageResource(R.drawable.ic_audio_play_off)
            }
        }

        // Tapping the countdown area skips the ad without setting clicked.
        textLayout.setOnClickListener { dismissSplash() }
        showAdContent(ad, adUri)
    }


    private fun dismissSplash() {
        // When hosted by LaunchActivity, its launchNextActivity decides the exit, and the dialog
        // dismisses itself only if that returns false or the host is another context. Allowing
        // state loss lets this run from timer and click callbacks after state is saved.
        val dismissed = context is LaunchActivity && ((context as? LaunchActivity)?.launchNextActivity() ?: false)
        if (!dismissed) {
            dismissAllowingStateLoss()
        }
    }

    private fun playVideoAd(dataSource: Uri, ad: SplashAd) {
        // The Uri is converted to a file path because the player takes a string. Mute is applied
        // after start, and the sound toggle appears only when video_info allows audio.
        splash_ad_video.setUrl(FlipboardUtil.getFilePathFromUri(context, dataSource))
        splash_ad_video.setScreenScaleType(5)
        splash_ad_video.start()
        splash_ad_video.isMute = true
        ivAudioPlaySwitch.visibility = if (ad.video_info?.audio_play == true) View.VISIBLE else View.GONE
        ivAudioPlaySwitch.setImageResource(R.drawable.ic_audio_play_off)
    }

    private fun loadWebAd(dataSource: Uri, ad: SplashAd) {
        splash_ad_webView.visible()
        splash_ad_webView.settings.javaScriptEnabled = true
        splash_ad_webView.webViewClient = object : WebViewClient() {
            // Any navigation the page triggers counts as an ad click: the click is recorded, the
            // tracking URLs are pinged and the URL opens in AgentWebViewActivity. Returning true
            // keeps the WebView from loading it itself.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                clicked = true
                dismissSplash()
                FLAdManager.notifyTrackingUrls(ad.click_tracking_urls)
                UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.ad)
                        .set(UsageEvent.CommonEventData.ad_id, ad.ad_id)
                        .set(UsageEvent.CommonEventData.item_id, ad.ad_id)
                        .set(UsageEvent.CommonEventData.impression_id, ad.impression_id)
                        .submit()
                val intent = AgentWebViewActivity.createIntent(requireContext(), url, "", true, false, false)
                (context as? Activity)?.startActivity(intent)
                return true
            }
        }
        // dataSource is treated as a local directory holding the unpacked page; if no .html file
        // is found, the WebView stays blank.
        val firstHtmlPath = findFirstHtmlPath(dataSource.path)
        log.info("firstHtmlPath = $firstHtmlPath")
        if (!TextUtils.isEmpty(firstHtmlPath)) {
            splash_ad_webView.loadUrl("file:///$firstHtmlPath")
        }
    }

    fun showAdContent(ad: SplashAd, dataSource: Uri?) {
        // The go area is hidden for web ads, whose page handles clicks itself, or when ad_go_text
        // is exactly "hidden".
        if (ad.isWebAd() || ad.ad_go_text.equals("hidden")) {
            fyt_go_text.gone()
        }
        // A missing asset throws in debug builds; otherwise the splash is skipped before any
        // impression is recorded.
        if (dataSource == null) {
            if (FlipboardUtil.isDebug()) {
                throw IllegalArgumentException("The asset can't be null")
            } else {
                dismissSplash()
                return
            }
        }
        // A video URL takes precedence over a web URL, which takes precedence over an image. In
        // every branch the local dataSource is what gets shown.
        if (!TextUtils.isEmpty(ad.video_info?.url)) {
            playVideoAd(dataSource, ad)
        } else if (!TextUtils.isEmpty(ad.web?.url)) {
            splash_ad_video.gone()
            loadWebAd(dataSource, ad)
        } else {
            splash_ad_video.gone()
            // Crop ads fill the frame on black and scale ads fit inside on white; other image ads
            // keep the layout's defaults.
            if (ad.isCropAd()) {
                adImage.setBackgroundColor(Color.BLACK)
                adImage.scaleType = ImageView.ScaleType.CENTER_CROP
            } else if (ad.isScaleAd()) {
                adImage.setBackgroundColor(Color.WHITE)
                adImage.scaleType = ImageView.ScaleType.FIT_CENTER
            }
            GlideApp.with(requireContext())
                    .load(dataSource).into(adImage)
        }
        // The impression is reported once per showAdContent call, after content setup, whichever
        // branch ran.
        FLAdManager.notifyTrackingUrls(ad.impression_tracking_urls)
        UsageEvent.create(UsageEvent.EventAction.impression, UsageEvent.EventCategory.ad)
                .set(UsageEvent.CommonEventData.ad_id, ad.ad_id)
                .set(UsageEvent.CommonEventData.item_id, ad.ad_id)
                .set(UsageEvent.CommonEventData.impression_id, ad.impression_id)
                .submit()
        // An empty ad_go_text falls back to a fixed default label, and " >" is appended in both
        // cases.
        if (!TextUtils.isEmpty(ad.ad_go_text)) {
            tv_skip_btn.text = ad.ad_go_text + " >"
        } else {
            tv_skip_btn.text = "点击跳转详情页 >"
        }
        // A tap marks the ad as clicked, advances past the splash, then opens the ad's actionURL
        // and reports the click.
        fyt_go_text?.setOnClickListener {
            clicked = true
            dismissSplash()
            DeepLinkRouter.openActionURL(ad.actionURL)
            FLAdManager.notifyTrackingUrls(ad.click_tracking_urls)
            UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.ad)
                    .set(UsageEvent.CommonEventData.ad_id, ad.ad_id)
                    .set(UsageEvent.CommonEventData.item_id, ad.ad_id)
                    .set(UsageEvent.CommonEventData.impression_id, ad.impression_id)
                    .submit()
        }
        if (ad.ad_go_animation == true) {
            // titleColor must be a string Color.parseColor accepts, such as "#FFFFFF", or
            // parseColor throws.
            if (!TextUtils.isEmpty(ad.ad_go_animation_dict?.titleColor)) {
                tv_skip_btn.setTextColor(Color.parseColor(ad.ad_go_animation_dict?.titleColor))
            }
            // "glassShinning" loops the Lottie animation forever, and "gooeyBubble" shows a GIF
            // behind the button, using a fixed default GIF when no image is given. Any other type
            // leaves both views as laid out.
            if (ad.ad_go_animation_dict?.type == "glassShinning") {
                ivSplashClickDetailBg.visibility = View.GONE
                lottieAnimationView.repeatCount = ValueAnimator.INFINITE
                lottieAnimationView.playAnimation()
            } else if (ad.ad_go_animation_dict?.type == "gooeyBubble") {
                ivSplashClickDetailBg.visibility = View.VISIBLE
                lottieAnimationView.visibility = View.GONE
                if (ad.ad_go_animation_dict.image.isNullOrBlank()) {
                    GlideApp.with(this)
                            .asGif()
                            .load("http://ad-assets.example/shuibo.gif")
                            .into(ivSplashClickDetailBg)
                } else {
                    GlideApp.with(this)
                            .asGif()
                            .load(ad.ad_go_animation_dict?.image)
                            .into(ivSplashClickDetailBg)
                }
            }
        } else {
            // Without the animation flag, a static background drawable is shown and the Lottie
            // view is hidden.
            ivSplashClickDetailBg.visibility = View.VISIBLE
            ivSplashClickDetailBg.setImageResource(R.drawable.splash_click_detail_bg)
            lottieAnimationView.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so that it is in effect before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FloydThemeFullScreen)
        StatusBarUtil.setColor(activity, Color.BLACK)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val decorView: View? = view
        // These immersive flags hide the status and navigation bars while the splash is up.
        // setupAd runs here because it needs the inflated views.
        decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        splashAd?.let { setupAd(it) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setWindowAnimations(R.style.SplashAdView) // 添加动画
    }

    override fun onStop() {
        // Hands the status bar back to the underlying activity. The view check is needed because
        // splash_ad_video goes through requireView.
        StatusBarUtil.setTransparent(activity)
        StatusBarUtil.setDarkMode(activity, true)
        if (view != null) {
            splash_ad_video.release()
        }
        super.onStop()
    }


    override fun onDestroyView() {
        if (view != null) {
            // The WebView is destroyed while the view still exists, since the getter throws
            // afterwards.
            splash_ad_webView.destroy()
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        if (countDownTimer != null) {
            // Cancelling keeps onFinish from firing after the fragment is gone.
            countDownTimer?.cancel()
        }
        super.onDestroy()
    }

    /**
     * Stores the asset Uri that setupAd passes to showAdContent; it must be set before the view is
     * created.
     */
    fun setAdUri(it: Uri?) {
        adUri = it
    }

    override fun onPause() {
        super.onPause()
        // 页面暂停时设置为静音
        splash_ad_video.isMute = true
    }

    companion object
}
