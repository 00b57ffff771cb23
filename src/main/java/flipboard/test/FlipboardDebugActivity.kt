/*
 * Debug screen with one text view whose tap opens the splash ad dialog.
 */
package flipboard.test

import android.os.Bundle
import android.widget.TextView

import butterknife.bindView
import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.gui.SplashAdDialog

class FlipboardDebugActivity : FlipboardActivity() {
    override fun getPageKey(): String? {
        return "debug"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flipboard_test)
        // debugSplash resolves lazily through bindView, so it is only touched after setContentView
        // has inflated the layout.
        debugSplash.setOnClickListener { showSplashAd() }
    }

    fun showSplashAd() {
        SplashAdDialog().show(supportFragmentManager, "ad")
    }

    /**
     * Declared after onCreate, but the delegate resolves on first access, not at construction.
     */
    val debugSplash: TextView by bindView(R.id.debug_splash)
}
