/*
 * Shows a contract text in a web view and keeps the agree button unusable until the user has
 * scrolled to the bottom of it. The scroll listener compares the scaled content height with the
 * bottom edge of the visible area. Once the gap drops below 10 pixels, it enables and blackens the
 * agree button and hides the tip and the gradient overlay. Tapping agree sends the signing request
 * and handles the result on the main thread. A successful response closes this screen and opens
 * the publisher info screen, while a failed response or an error shows a failure toast.
 */
package flipboard.activities

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import flipboard.app.R
import flipboard.gui.FLToast
import flipboard.gui.view.ScrollChangeWebView
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.service.FlapClient
import flipboard.util.ActivityUtil
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class PublisherSignContractActivity: FlipboardActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.publisher_sign_contract_view)
        findViewById<ScrollChangeWebView>(R.id.webView).loadUrl("https://static.example/assets/contract/20170323.txt")

        findViewById<ScrollChangeWebView>(R.id.webView).setOnCustomScrollChangeListener(object: ScrollChangeWebView.ScrollInterface{
            override fun onScrolled(l: Int, t: Int, oldl: Int, oldt: Int) {
                // contentHeight is in CSS pixels, so it is multiplied by scale before being
                // compared with view pixels; e.g. content 2000 at scale 1.5 gives 3000, and with
                // height 1200 and scrollY 1795 the gap is 5, which counts as reaching the bottom.
                if (findViewById<ScrollChangeWebView>(R.id.webView).contentHeight.toFloat() * findViewById<ScrollChangeWebView>(R.id.webView).scale -
                        (findViewById<ScrollChangeWebView>(R.id.webView).height + findViewById<ScrollChangeWebView>(R.id.webView).scrollY) < 10
                ) {
                    //webview就是滑到底了
                    findViewById<TextView>(R.id.tv_agree).setBackgroundColor(Color.BLACK)
                    // The button is only ever enabled here; scrolling back up leaves it enabled.
                    findViewById<TextView>(R.id.tv_agree).isEnabled = true
                    findViewById<TextView>(R.id.tv_tip).visibility = View.INVISIBLE
                    findViewById<View>(R.id.view_gradient).visibility = View.GONE
                }
            }
        })
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            Tracker.onClick(it)
            finish()
        }
        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            Tracker.onClick(it)
            // When signContract2 returns null, the let block is skipped and the tap has no further
            // effect.
            val flipSignResponseValueObservable = FlapClient.signContract2()
            flipSignResponseValueObservable?.let {
                // Switching to the main thread lets the callbacks below show toasts and start
                // activities.
                val flipSignResponseValueObservable2 = flipSignResponseValueObservable.observeOn(AndroidSchedulers.mainThread())
                flipSignResponseValueObservable2?.subscribe(object :Action1<FlipboardBaseResponse>{
                    override fun call(t: FlipboardBaseResponse?) {
                        if (t!!.success) {
                            finish()
                            ActivityUtil.openPublisherUpdateInfo(this@PublisherSignContractActivity)
                        }else {
                            FLToast.showFailureToast(this@PublisherSignContractActivity, "失败，请稍后重试")
                        }
                    }
                }, object : Action1<Throwable>{
                    override fun call(t: Throwable) {
                        FLToast.showFailureToast(this@PublisherSignContractActivity, "失败，请稍后重试")
                        t.printStackTrace()
                    }
                })
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (findViewById<ScrollChangeWebView>(R.id.webView) != null) {
            // The web view is destroyed together with the activity so it does not outlive the
            // screen.
            findViewById<ScrollChangeWebView>(R.id.webView).destroy()
        }
    }

    override fun getPageName(): String {
        return "PublisherSignContractActivity"
    }

}
