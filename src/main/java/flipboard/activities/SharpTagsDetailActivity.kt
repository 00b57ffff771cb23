/*
 * Hosts SharpTagsDetailFragment for the tag named by the intent_sharp_tag extra, in a container
 * with a transparent status bar and no title bar. When this is the only open activity, it handles
 * the back press itself.
 */
package flipboard.activities

import android.graphics.Color
import android.os.Bundle
import flipboard.app.ActivityLifecycleMonitor
import flipboard.cn.R
import flipboard.gui.sharptags.SharpTagsDetailFragment

class SharpTagsDetailActivity : FlipboardActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatusBar(true)
        addBackPressedListener(backPressedListener)
        showTitleBar=false
        setContentView(R.layout.activity_fragment)
        val sharpTag = intent.getStringExtra("intent_sharp_tag")
        val nav_from = intent.getStringExtra("intent_nav_from")
        // Adds the fragment only on a fresh start with a non-blank tag. After recreation the
        // fragment manager restores the fragment it already has, and a blank tag leaves the
        // container empty.
        if (savedInstanceState == null && !sharpTag.isNullOrBlank()) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, SharpTagsDetailFragment.newInstance(sharpTag, nav_from)!!)
                .commitAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        removeBackPressedListener(backPressedListener)
    }

    override fun getPageName(): String {
        return "sharp_tags_detail"
    }

    fun shouldShowTitleBar(): Boolean {
        return false
    }

    override fun getBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    /**
     * A property initialised when the object is built, so it already exists when onCreate
     * registers it. When this is the only open activity it calls goBack and consumes the press;
     * otherwise it returns false and the default back handling runs.
     */
    private val backPressedListener= object : FlipboardActivity.OnBackPressedListener {
        override fun onBackPressed(): Boolean {
            var isHandle = false
            if(ActivityLifecycleMonitor.activityCount==1){
                goBack()
                isHandle = true
            }
            return isHandle
        }

    }
}
