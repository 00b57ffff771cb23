/*
 * Plays a video page in a WebView, with a title bar, a like button, an optional link to the
 * related article and a button that switches between portrait and landscape full screen. onCreate
 * reads the video URL, video id, title, article URL and auto-play flag from the intent extras. It
 * loads the page and starts two requests: one records the view, the other fetches the like status.
 * The same intent id is reused for later like and unlike calls, while the liked field mirrors the
 * button tint. Orientation is set through requestedOrientation together with enterFullScreen and
 * exitFullScreen, from the full-screen button, the back key and onResume.
 */
package flipboard.activities

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import butterknife.bindView

import com.bytedance.applog.tracker.Tracker

import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.FLToast
import flipboard.model.DailyVideoResponse
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.getVideoLikeStatus
import flipboard.service.likeVideo
import flipboard.service.networkManager
import flipboard.service.recordVideoView
import flipboard.service.unlikeVideo
import flipboard.usage.UsageHelper
import flipboard.util.ColorFilterUtil
import flipboard.util.gone
import flipboard.util.hide
import flipboard.util.onClick
import flipboard.util.setPivot
import flipboard.util.show


import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import flipboard.util.Log
import flipboard.util.FlipboardUtil

class WebVideoActivity : FlipboardActivity() {
    private val log: Log = Log.create("WebVideoActivity", FlipboardUtil.isCdnLogEnabled())
    /**
     * fl_title, view_article and fullscreen are getters that call findViewById on every access, so
     * they work only after setContentView in onCreate; view_article is the same view that
     * viewArticleView binds.
     */
    private val fl_title: android.view.View get() = findViewById(R.id.fl_title)
    private val view_article: android.view.View get() = findViewById(R.id.view_article)
    private val fullscreen: android.view.View get() = findViewById(R.id.fullscreen)
    /**
     * Set from the intent in onCreate after loadUrl has already been called; onPageFinished still
     * sees the value because WebView delivers it on the main thread, which cannot run until
     * onCreate has returned.
     */
    private var autoPlay = false
    /**
     * Set to true only by the like-status response, then flipped by each tap on likeButton; it
     * decides whether the next tap calls likeVideo or unlikeVideo.
     */
    private var liked = false

    override fun getPageName(): String {
        return "web_activity"
    }

    /**
     * Builds a FeedItem carrying only id, URL, type and title, used solely as the item of an enter
     * usage event; the title is also attached separately as event data.
     */
    fun logEnterEvent(url: String?, id: String?, type: String?, title: String?) {
        val action: FeedItem = FeedItem()
        action.id = id
        action.sourceURL = url
        action.type = type
        action.title = title
        UsageHelper.createItemEvent(flipboard.toolbox.usage.UsageEvent.EventCategory.item, flipboard.toolbox.usage.UsageEvent.EventAction.enter, null, action, null).set(flipboard.toolbox.usage.UsageEvent.CommonEventData.title, title).submit()
    }

    /**
     * Hides the title bar and article link; it is always paired with a request for landscape.
     */
    private fun enterFullScreen() {
        fl_title.hide()
        view_article.hide()
        // The full-screen flag is also the mask, so no other flag changes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    private fun exitFullScreen() {
        fl_title.show()
        view_article.show()
        val window = getWindow()
        val attrs = window.attributes
        // Clears the full-screen bit directly on the attributes, then also clears
        // FLAG_LAYOUT_NO_LIMITS, so leaving full screen undoes both.
        attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
        window.attributes = attrs
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

    private val viewArticleView: View by bindView(R.id.view_article)

    private val videoWebView: WebView by bindView(R.id.video_webview)

    private val likeButton: ImageView by bindView(R.id.like)

    private val titleView: TextView by bindView(R.id.title)

    fun setupWebView() {
        videoWebView.getSettings().setJavaScriptEnabled(true)
        videoWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)
        // Lets the page start media playback without a user tap.
        videoWebView.getSettings().setMediaPlaybackRequiresUserGesture(false)
        videoWebView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(webView: WebView?, s: String?) {
                Tracker.onPageFinished(this, webView, s)
                super.onPageFinished(webView, s)
                if (autoPlay) {
                    // Posted so the pivot is computed from the view's width and height when the
                    // queued runnable runs, not inside the callback; the pivot is the centre, so a
                    // 1080 by 600 view gives 540, 300.
                    videoWebView.post(Runnable {
                        videoWebView.setPivot(videoWebView.getWidth() / 2.0f, videoWebView.getHeight() / 2.0f)
                    })
                }
            }

            override fun onPageStarted(webView: WebView?, s: String?, bitmap: Bitmap?) {
                Tracker.onPageStarted(this, webView, s, bitmap)
                super.onPageStarted(webView, s, bitmap)
            }
        })
    }

    fun showMobileDataWarning() {
        // The toast appears only when consumeOfflineNotice returns true, and this check runs on
        // every onResume.
        if (networkManager.consumeOfflineNotice()) {
            Toast.makeText(
                this,
                "当前处于非Wi-Fi网络下 播放将消耗流量", Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onBackPressed() {
        // In landscape, back switches to portrait and restores the title bar and article link
        // instead of closing the activity.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            exitFullScreen()
        } else {
            super.onBackPressed()
        }
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Portrait shows the article link and landscape hides it; likeButton is made gone in both
        // branches.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            viewArticleView.show()
            likeButton.gone()
        } else {
            viewArticleView.gone()
            likeButton.gone()
        }
    }

    override fun getStatusBarColor(): Int {
        return Color.BLACK
    }

    fun isTranslucentStatusBar(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webvideo_activity)
        // Starts locked to portrait; onResume later replaces this with SCREEN_ORIENTATION_USER.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        videoWebView.setBackgroundColor(Color.TRANSPARENT)
        setupWebView()
        val videoUrl = getIntent().getStringExtra("extra.video.url")
        // With no URL extra nothing is loaded, but the rest of the screen is still set up.
        if (videoUrl != null) {
            videoWebView.loadUrl(videoUrl)
        }
        autoPlay = getIntent().getBooleanExtra("extra.auto.play", false)
        val title = getIntent().getStringExtra("extra.article.title")
        titleView.setText(title)
        findViewById<View>(R.id.back).onClick {
            finish()
        }
        fullscreen.setOnClickListener(View.OnClickListener { v: View? ->
            Tracker.onClick(v)
            // Orientations other than portrait or landscape match neither branch, so the tap is
            // only tracked.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                enterFullScreen()
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                exitFullScreen()
            }
        })
        val id = getIntent().getStringExtra("extra.video.id")
        // recordVideoView may return null, in which case the safe calls skip subscribing and no
        // request is observed; a response is only logged.
        recordVideoView(id, FlipboardManager.instance.user.uid)?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : Action1<DailyVideoResponse?> {
            override fun call(ignored: DailyVideoResponse?) {
                log.info("videoResult=" + ignored)
            }
        }, object : Action1<kotlin.Throwable?> {
            override fun call(t: kotlin.Throwable?) {
                t!!.printStackTrace()
            }
        })
        // Only a non-null response with liked true changes state, by setting liked and tinting the
        // button; otherwise liked stays false.
        getVideoLikeStatus(id, FlipboardManager.instance.user.uid)?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : Action1<DailyVideoResponse?> {
            override fun call(likeStatusResult: DailyVideoResponse?) {
                if (likeStatusResult != null) {
                    if (likeStatusResult.liked) {
                        liked = true
                        likeButton.setColorFilter(ColorFilterUtil.getColorFilter(Color.parseColor("#0099CC")))
                    }
                }
            }
        }, object : Action1<kotlin.Throwable?> {
            override fun call(t: kotlin.Throwable?) {
                t!!.printStackTrace()
            }
        })
        isSwipeBackEnabled = false
        // The tint, the toast and the flip of liked happen at once, before the server answers, and
        // are not reverted if the request fails.
        likeButton.onClick {
            if (liked) {
                likeButton.clearColorFilter()
                unlikeVideo(id, FlipboardManager.instance.user.uid)?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : Action1<DailyVideoResponse?> {
                    override fun call(ignored: DailyVideoResponse?) {
                        log.info("videoResult=" + ignored)
                    }
                }, object : Action1<kotlin.Throwable?> {
                    override fun call(t: kotlin.Throwable?) {
                        t!!.printStackTrace()
                    }
                })
            } else {
                likeVideo(id, FlipboardManager.instance.user.uid)?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : Action1<DailyVideoResponse?> {
                    override fun call(ignored: DailyVideoResponse?) {
                        log.info("videoResult=" + ignored)
                    }
                }, object : Action1<kotlin.Throwable?> {
                    override fun call(t: kotlin.Throwable?) {
                        t!!.printStackTrace()
                    }
                })
                FLToast.showSuccessToast(this@WebVideoActivity, "点赞成功")
                likeButton.setColorFilter(ColorFilterUtil.getColorFilter(Color.parseColor("#0099CC")))
            }
            // Flipped after the branch, so the branch above reads the state from before this tap.
            liked = !liked
        }
        val viewArticleUrl = getIntent().getStringExtra("extra.article.url")
        // A null or blank URL hides the article link. Otherwise tapping the link opens the URL
        // through DeepLinkRouter with the source daily_video, forwarding the extra.id extra.
        if (viewArticleUrl != null && !viewArticleUrl.isBlank()) {
            viewArticleView.show()
            viewArticleView.onClick {
                val args = Bundle()
                args.putString("extra.id", getIntent().getStringExtra("extra.id"))
                DeepLinkRouter.openSharedUrl(viewArticleUrl, "daily_video", args)
            }
        } else {
            viewArticleView.gone()
        }
        // Logged with type vpost and the raw intent values, any of which may be null.
        logEnterEvent(videoUrl, id, "vpost", title)
    }

    override fun onPause() {
        super.onPause()
        // Forwarding pause and resume to the WebView pauses and resumes its page along with the
        // activity.
        videoWebView.onPause()
    }

    override fun onResume() {
        super.onResume()
        videoWebView.onResume()
        // Each resume replaces any earlier orientation request, from onCreate or from the
        // full-screen toggle, with the user's rotation preference.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        showMobileDataWarning()
    }

    companion object
}
