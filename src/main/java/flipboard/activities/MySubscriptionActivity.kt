/*
 * Shows the user's subscription feed. onCreate lays out the screen, wires the back and add-more
 * buttons, syncs audio for the current user and hosts a SectionFragment for the subfeed. onResume
 * and onPause bracket TCAgent page tracking under "subfeed".
 */
package flipboard.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.tendcloud.tenddata.TCAgent
import flipboard.cn.R
import flipboard.gui.category.CategoryActivity
import flipboard.gui.section.SectionFragment
import flipboard.service.FlipboardManager
import flipboard.service.audio.syncAudio

/**
 * 我的订阅
 */
class MySubscriptionActivity : FlipboardActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupStatusBar()
        setContentView(R.layout.activity_my_subscription)
        findViewById<FrameLayout>(flipboard.app.R.id.btn_back_click_wrapper).setOnClickListener { finish() }
        // Opens the category picker and tags the launch with source "toc_plus".
        findViewById<FrameLayout>(flipboard.app.R.id.view_them_media_more).setOnClickListener(View.OnClickListener { startActivity(Intent(this, CategoryActivity::class.java).apply { putExtra("source", "toc_plus") }) })

        val user = FlipboardManager.instance.user
        syncAudio(user)

        val sectionFragment: SectionFragment = SectionFragment.newInstance("auth/flipboard/subfeed", false,
                false, -1, "startup", null, true)
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, so adding again would stack a duplicate.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.fragment_container, sectionFragment).commitAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPageEnd in onPause, so each visible stretch is timed once.
        TCAgent.onPageStart(this, "subfeed")
    }

    override fun onPause() {
        super.onPause()
        TCAgent.onPageEnd(this, "subfeed")
    }

    override fun getPageName(): String {
        return "MySubscriptionActivity"
    }
}
