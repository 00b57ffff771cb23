/*
 * Renders a circle's HTML introduction in a WebView and keeps the scroll position across pauses.
 * newInstance stores the values in the arguments Bundle, and onCreateView copies them into fields.
 * onViewCreated loads the HTML and reads any saved offset back from the same Bundle, while onPause
 * writes the container's current offset into it. When the page finishes loading, the container
 * scrolls to that offset. Link taps open JsWebViewActivity instead of navigating inside the
 * WebView.
 */
package flipboard.gui.circle

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import com.bytedance.applog.tracker.Tracker

import flipboard.activities.FlipboardPageFragment
import flipboard.activities.JsWebViewActivity
import flipboard.cn.R

class PublicationIntroFragment : FlipboardPageFragment() {

    private var circleId: String = ""
    private var navFrom: String = ""
    private var introduction: String = ""
    private var scrollY = 0
    /**
     * Looked up on every access through requireView, so reading it before onCreateView or after
     * onDestroyView throws IllegalStateException.
     */
    private val container: View get() = requireView().findViewById(R.id.container)
    private val intro_webview: WebView get() = requireView().findViewById(R.id.intro_webview)

    companion object {
        fun newInstance(circleId: String, nav_from: String, introduction: String) =
                PublicationIntroFragment().apply {
                    arguments = Bundle().apply {
                        putString("intent_circle_id", circleId)
                        putString("intent_nav_from", nav_from)
                        putString("intent_introduction", introduction)
                    }
                }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        // Missing keys fall back to empty strings, so an empty introduction loads a blank page.
        arguments?.apply {
            circleId = getString("intent_circle_id", "")
            navFrom = getString("intent_nav_from", "")
            introduction = getString("intent_introduction", "")
        }
        // Inflated with a null parent, so the layout params on the XML root are not applied.
        val view = inflater.inflate(R.layout.publication_intro_fragment_layout, null)
        return view
    }

    override fun onPause() {
        super.onPause()
        // The offset is stored in the arguments Bundle itself, so it survives the view being
        // recreated within the same fragment instance. For example, scrolling to 300 px stores
        // 300, and the next onViewCreated restores it.
        arguments?.apply {
            val nestedScrollView = container
            val scrollY = nestedScrollView.scrollY
            putInt("web_view_scroll_y", scrollY)
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val mWebView = intro_webview
        mWebView.loadDataWithBaseURL(null, introduction, "text/html", "utf-8", null)
        arguments?.apply {
            scrollY = getInt("web_view_scroll_y", 0)
        }
        mWebView.setWebViewClient(object :WebViewClient(){
            override fun onPageFinished(view: WebView?, url: String?) {
                Tracker.onPageFinished(this, view, url)
                super.onPageFinished(view, url)
                // Zero, the default when nothing was saved, skips the scroll. Restoring waits for
                // the page to finish so the content has height to scroll into.
                if (scrollY > 0) {
                    this@PublicationIntroFragment.view?.findViewById<View>(R.id.container)?.scrollTo(0, scrollY)
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                Tracker.onPageStarted(this, view, url, favicon)
                super.onPageStarted(view, url, favicon)
            }

            // Returning true cancels the WebView's own navigation, so every link goes to
            // JsWebViewActivity. The cast requires the fragment to be attached.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val intent = JsWebViewActivity.createIntent(activity as Activity, url)
                activity?.startActivity(intent)
                return true
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
