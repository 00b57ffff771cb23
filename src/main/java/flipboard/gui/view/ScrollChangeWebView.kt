/*
 * A WebView that passes every scroll change to a single listener after the normal handling. The
 * listener is set through setOnCustomScrollChangeListener, and each call replaces the one before
 * it.
 */
package flipboard.gui.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class ScrollChangeWebView(context: Context, attrs: AttributeSet) :
    WebView(context, attrs) {
    var mScrollInterface: ScrollInterface? = null
    public override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        mScrollInterface!!.onScrolled(l, t, oldl, oldt)
    }

    fun setOnCustomScrollChangeListener(scrollInterface: ScrollInterface?) {
        this.mScrollInterface = scrollInterface
    }

    interface ScrollInterface {
        fun onScrolled(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int)
    }
}
