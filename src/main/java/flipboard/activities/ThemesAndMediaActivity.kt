/*
 * Screen for followed themes and media. It embeds FollowSectionFragment, closes on the back
 * button, and opens CategoryActivity from the add button.
 */
package flipboard.activities

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.bytedance.applog.tracker.Tracker
import flipboard.app.R
import flipboard.gui.category.CategoryActivity
import flipboard.gui.followings.FollowSectionFragment

class ThemesAndMediaActivity : FlipboardActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_thems_and_media)
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            Tracker.onClick(it)
            finish()
        }
        findViewById<FrameLayout>(R.id.fl_add).setOnClickListener {
            Tracker.onClick(it)
            // Marks this launch with the source extra "toc_plus".
            this.startActivity(Intent(this,CategoryActivity::class.java).apply {
                putExtra("source","toc_plus")
            })
        }
        // Added only on a first create. After recreation the fragment manager restores the
        // existing fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(flipboard.cn.R.id.fragment_container, FollowSectionFragment())
                .commitAllowingStateLoss()
        }
    }

    override fun getPageName(): String {
        return "ThemesAndMediaActivity"
    }
}
